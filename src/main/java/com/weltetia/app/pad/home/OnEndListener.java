/*
 * Callback a component fires when handling of its data response has ended.
 */
package com.weltetia.app.pad.home;

public interface OnEndListener {
    public void onEnd();
}
