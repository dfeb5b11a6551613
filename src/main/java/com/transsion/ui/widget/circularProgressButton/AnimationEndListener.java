/*
 * Callback through which the morph animator reports that its animation has finished.
 */
package com.transsion.ui.widget.circularProgressButton;

interface AnimationEndListener {
    void onAnimationEnd();
}
