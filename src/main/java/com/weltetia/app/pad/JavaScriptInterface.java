/*
 * Exposes methods to page script in a WebView and holds the per-page state that the page and
 * native code share through them. Most members are get/set pairs or flag setters over back
 * handling, checkbox focus, scroll direction and height, element type and a focus-move counter, so
 * one side writes a value and the other reads it later. The rest forward to app-wide helpers for
 * the version check, exit dialog, cart sync and keyboard status. orderFinish closes the shopping
 * flow on the main activity.
 */
package com.weltetia.app.pad;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.shopping.ShoppingController;
import com.weltetia.app.pad.shopping.ShoppingNewCarPopupWindow;
import com.weltetia.common.MyApplication;
import com.weltetia.common.utils.GlobalInitialization;

public class JavaScriptInterface {

		private Context mContext;
		private boolean allowBack = true;//作用于当前web页，是否允许回退
		private boolean isActive = false;    
		private static final String TAG = "JavaScriptInterface";
		private boolean checkboxFocus = false;
		private String scrollDirection = "";
		private int scrollHeight;
		private String elementType;
		private boolean isBackPage;
		private boolean isDisableBack ;//是否禁用返回事件
		/**
		 * Counts onFocusOver calls; it only grows until setFocusMoveCount writes a new value, such
		 * as 0 to restart the count.
		 */
		private int focusMoveCount;
		private WebDialog webDialog;
		
		@JavascriptInterface
		public int getScrollHeight() {
			return scrollHeight;
		}

		@JavascriptInterface
		public void setScrollHeight(int scrollHeight) {
			this.scrollHeight = scrollHeight;
		}

		@JavascriptInterface
		public String getElementType() {
			return elementType;
		}

		@JavascriptInterface
		public void setElementType(String elementType) {
			this.elementType = elementType;
		}


		public JavaScriptInterface() {
		}

		public JavaScriptInterface(Context c) {
			mContext = c;
		}
		
		/**
		 * Used when the bridge belongs to a WebDialog; orderFinish dismisses this dialog, so it
		 * must be set here or through setWebDialog before the page calls orderFinish.
		 */
		public JavaScriptInterface(WebDialog dialpg) {
			this.webDialog = dialpg;
		}
		
		
		@JavascriptInterface
		public void checkVersion(){
			GlobalInitialization.checkVersion();
		}
		

	  /**
	   * web调用本地方法，退出
	   */
	  @JavascriptInterface
	  public void exit(){
		  MyApplication.exitDialog();
	  }
	
	  /**
	   * 调用本地方法
	   */
		@JavascriptInterface
		public void orderFinish(){
			final MainActivity mainActivity = PadApplication.getInstance_2().getMainActivity();
			// Bridge calls arrive on a WebView background thread, so the tab switch, popup
			// handling and dialog dismissal are posted to the main activity's handler instead of
			// run here.
			mainActivity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                	mainActivity.getNavigationFragment().setCurrentTab(6);
                	// Resume and dismiss both act on the instance returned by getInstances for the
                	// main activity, in that order.
                	ShoppingNewCarPopupWindow.getInstances(mainActivity).onResume();
                	ShoppingNewCarPopupWindow.getInstances(mainActivity).dismiss();
                	webDialog.dismiss();
                }
            });
		}
		
	
		/**
     * web调用本地方法，禁用返回键
     */
	  @JavascriptInterface
	  public void disableBack(){
	  	// The page can only set this flag; clearing it again takes a native or script call to
	  	// setDisableBack(false).
	  	this.isDisableBack = true;
	  }

	  
	  /**
	   * web调用本地方法，清空购物车
	   */
	  @JavascriptInterface
	  public void clearShoppingCart(){
		  // Clears the cart by syncing it through the current activity, without handling a reply.
		  ShoppingController.syncCartNoResponse(MyActivity.getCurrentMyActivity());
	  }
	 
	
	  @JavascriptInterface
	  public void onFocusOver(){
			this.focusMoveCount++;
		}
	  
	  @JavascriptInterface
	  public void setCheckboxFocus(boolean isFocus){
			this.checkboxFocus = isFocus;
		}
	  
	  @JavascriptInterface
	  public boolean isCheckboxFocus(){
			return checkboxFocus;
		}
	  
	  @JavascriptInterface
	  public boolean isBackPage(){
			return this.isBackPage;
		}
	  
	  @JavascriptInterface
	  public void backPressed(){
			// Marks that back was pressed; the flag stays true until setBackPage(false) is called.
			this.isBackPage = true;
		}
	  
	  @JavascriptInterface
	  public boolean isSoftKeyBoardActive(){
			 // Answers from the application's input method service rather than from a view of this
			 // page.
			 InputMethodManager imm = (InputMethodManager)MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		        return imm.isActive();
	  }
	  
	  @JavascriptInterface
	  public void setScrollDirection(String direction){
			this.scrollDirection = direction;	
		}
	  
	  @JavascriptInterface
	  public String getScrollDirection(){
			return scrollDirection;
		}
	
	  @JavascriptInterface
	  public void setBackPage(boolean isBack){
			this.isBackPage = isBack;
		}

		@JavascriptInterface
		public boolean isDisableBack() {
			return isDisableBack;
		}

		@JavascriptInterface
		public void setDisableBack(boolean isDisableBack) {
			this.isDisableBack = isDisableBack;
		}

		@JavascriptInterface
		public int getFocusMoveCount() {
			return focusMoveCount;
		}

		@JavascriptInterface
		public void setFocusMoveCount(int focusMoveCount) {
			this.focusMoveCount = focusMoveCount;
		}
		
		
		public WebDialog getWebDialog() {
			return webDialog;
		}

		public void setWebDialog(WebDialog webDialog) {
			this.webDialog = webDialog;
		}

		@JavascriptInterface
		public boolean isAllowBack() {
			return allowBack;
		}

		@JavascriptInterface
		public void setAllowBack(boolean allowBack) {
			this.allowBack = allowBack;
		}
}
