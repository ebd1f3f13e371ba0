/*
 * Bridge object for WebView JavaScript; takeCouponCallBack closes the owning WebDialog by posting
 * the dismiss through the current MyActivity, since bridge calls arrive on a background thread.
 */
package com.weltetia.app.pad.jinterface;

import android.webkit.JavascriptInterface;

import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.WebDialog;
import com.weltetia.app.pad.frame.MyActivity;

public class WebJavaScript {

	private static final String TAG = "WebJavaScript";
	
	private WebDialog webDialog;
	
	public WebJavaScript(WebDialog webDialog)
	{
		this.webDialog = webDialog;
	}
	
	@JavascriptInterface
	public void voiceCallBack() {

	}
	
	@JavascriptInterface
	public void barcodeCallBack() {

	}
	
	@JavascriptInterface
	public void takeCouponCallBack(){
		MyActivity activity = PadApplication.getInstance_2().getMainActivity().getCurrentMyActivity();
		// With no current activity the call does nothing and the dialog stays open.
		if(activity != null){
			activity.post(new Runnable() {
				public void run() {
					webDialog.dismiss();
				}
			});
		}
	}
	
}
