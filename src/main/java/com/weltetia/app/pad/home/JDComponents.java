/*
 * Sets out the contract each home component follows. The host supplies a context and a container
 * view, and createComponent starts loading. Progress is shown and hidden around loads, and
 * onResume resumes or reloads. It extends Serializable.
 */
package com.weltetia.app.pad.home;

import android.view.View;

import com.weltetia.app.pad.frame.MyActivity;

import java.io.Serializable;

public interface JDComponents extends Serializable {
    
    public void setContext(MyActivity mainActivity);
    
    public void setView(View view);
    
    public void createComponent();
    
    public void showProgress();
    
    public void hideProgress();
    
    public void setProgressView(View view);
    
    public void onResume();
}
