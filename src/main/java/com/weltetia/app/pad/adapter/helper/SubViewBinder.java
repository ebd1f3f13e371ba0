package com.weltetia.app.pad.adapter.helper;

import com.weltetia.app.pad.adapter.SimpleBeanAdapter;

/**
 * Puts one value of a bean into one view of a list row.
 */
public interface SubViewBinder {

	void bind(SimpleBeanAdapter.SubViewHolder subViewHolder);

}
