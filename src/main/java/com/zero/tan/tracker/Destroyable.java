/*
 * Contract for objects that release or flush what they hold when destroyed.
 */
package com.zero.tan.tracker;

public interface Destroyable {
    void destroy();
}
