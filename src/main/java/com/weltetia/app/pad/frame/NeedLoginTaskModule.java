/*
 * A TaskModule whose premise holds only for a logged-in user. When the user is logged out, it
 * starts the login task with the stored success runnable, posts the navigation reset and the login
 * dialog, and returns false.
 */
package com.weltetia.app.pad.frame;

import android.content.Context;
import android.os.Handler;

import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.login.LoginAndRegister;
import com.weltetia.app.pad.navigation.NavigationFragment;
import com.weltetia.common.controller.LoginControl;

public abstract class NeedLoginTaskModule extends TaskModule {


    private Context mContext;
    
    private Runnable loginSuccessBackRunnable; //登录成功后回传方法

    private MyActivity myActivity;
    /**
     * This is the only place mContext is set, so call it before premise can run while logged out.
     */
    public void setLoginSuccessBackRunnable(Context context,Runnable runnable){
    	this.mContext=context;
        this.loginSuccessBackRunnable=runnable;
    }

    Handler handler = new Handler();
    @Override
    public boolean premise() {
        if(LoginControl.isLogin()) {
            return true;
        } else {

        	final NavigationFragment navigationFragment = PadApplication.getInstance_2().getMainActivity().getNavigationFragment();
        	// Skipped while a login is already in progress or when no runnable was set.
        	if(loginSuccessBackRunnable!=null && !LoginAndRegister.inLogin)
        	LoginControl.startLoginTask(loginSuccessBackRunnable);
        	// The in-login flag is checked again when the post runs.
        	handler.post(new Runnable() {
				@Override
				public void run() {
					navigationFragment.setCheckToOldWithNoEvent();
					if(!LoginAndRegister.inLogin){
                        LoginAndRegister login = new LoginAndRegister(mContext);
						login.showDialog();
					}
				}
			});

            return false;

        }

    }


}
