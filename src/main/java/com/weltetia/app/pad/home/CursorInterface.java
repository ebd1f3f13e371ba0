/*
 * Shares the page-indicator colors and the cursor-strip methods implemented by home components
 * that draw page cursors.
 */
package com.weltetia.app.pad.home;

import android.view.ViewGroup;

public interface CursorInterface {

    /**
     * Background of the highlighted cursor bar.
     */
    public final int SELECTED_COLOR = 0xffed0000;

    /**
     * Background of every other bar.
     */
    public final int NORMOL_COLOR = 0xffe6e6e6;

    public final int NORMOL_COLOR_2 = 0xff999999;

    public void setCursorLayout(ViewGroup layout);

    public void createCursor(int currentPage);
}
