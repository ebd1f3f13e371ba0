/*
 * Pad build of the shared application class: it names the main and error activities, supplies this
 * build's constants, and gives typed access to the single instance and its main activity.
 */
package com.weltetia.app.pad;

import com.weltetia.app.pad.constant.Constants;
import com.weltetia.common.MyApplication;
import com.weltetia.common.constant.IConstants;

public class PadApplication extends MyApplication {

	private Constants mConstants = new Constants();
	
	public static MyApplication getInstance(){
		
		return PadApplication.getInstance_2();
	}
	
	@Override
	public Class<?> getErrorActivityClass() {
		return ErrorActivity.class;
	}

	@Override
	public Class<?> getMainActivityClass() {
		return MainActivity.class;
	}
	
	@Override
	public MainActivity getMainActivity() {
		// Returns null when no main activity is stored or it is not this build's MainActivity, so
		// callers must check.
		if (mainActivity != null && mainActivity instanceof MainActivity)
			return (MainActivity) mainActivity;
		
		return null;
	}
	
	public static PadApplication getInstance_2() {
		return (PadApplication) instance;
	}

	@Override
	public IConstants getConstants() {
		
		return mConstants;
	}
}
