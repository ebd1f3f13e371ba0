/*
 * Launch screen that registers itself with the application, opens MainActivity, and clears that
 * registration when it finishes.
 */
package com.weltetia.app.pad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toMyApplication(this);
		
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void finish() {
		// Cleared before finishing so the application holds no reference to this closed activity.
		toMyApplication(null);
		super.finish();
	}
	
	private void toMyApplication(Activity context){
		PadApplication.getInstance_2().setStartActivity(context);
	}
}
