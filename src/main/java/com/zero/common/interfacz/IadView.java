/*
 * Ad contract extending Iad that shows itself inside a WrapTadView.
 */
package com.zero.common.interfacz;

import com.zero.common.widget.WrapTadView;

public interface IadView extends Iad {
    void show(WrapTadView wrapTadView);
}
