/*
 * Base for popups: subclasses implement dismiss, and show logs an event named after the runtime
 * subclass.
 */
package com.weltetia.app.pad.jinterface;

import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.utils.JLogUtil;

public abstract class JDPopupWindowInterface {

	public abstract void dismiss();

	public void show(){
		JLogUtil.onJMAEvent(PadApplication.getInstance().getMainActivity(), this.getClass().getName(), "");
	}
}
