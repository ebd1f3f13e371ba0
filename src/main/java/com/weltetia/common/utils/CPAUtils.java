/*
 * Declares a device-registration Processor and its callback interface; loadLibrary and the
 * Processor constructor have empty bodies, and beforeRegisterDevice returns false.
 */
package com.weltetia.common.utils;

import android.os.Handler;

import com.weltetia.common.http.HttpGroup;

public class CPAUtils {
	

	public static void loadLibrary() {

	}
	

	interface GlobalInitializationInterface {
		void registerDevice(boolean status);
		void exit();
	}


	
	public static class Processor {

			public Processor(Handler handler, HttpGroup mHttpGroup,GlobalInitializationInterface gii) {

			}
			
			public boolean beforeRegisterDevice() {
				return false;
			}
	}
	

}
