/*
 * Callback with one method, cancelCompleted, taking no arguments.
 */
package com.weltetia.app.pad.personal;

public interface OnCancelCompletedListener {
    void cancelCompleted();
}
