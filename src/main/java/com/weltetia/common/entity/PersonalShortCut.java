/*
 * Plain holder for a shortcut's label, image view id string, background drawable and click
 * listener, with no logic beyond the constructors and accessors.
 */
package com.weltetia.common.entity;

import android.graphics.drawable.Drawable;
import android.view.View;

public class PersonalShortCut{ 

	private String name;
	private String imageViewId;
	private  Drawable  bgDrawable;
	/**
	 * Read and written through getOnClickListener and setOnClickListener; this class only stores
	 * the listener and never calls it.
	 */
	private View.OnClickListener listener;
	public PersonalShortCut(){
		
	}
	
	public PersonalShortCut(String name,String imageViewId,Drawable  bgDrawable,View.OnClickListener listener){
		this.name=name;
		this.imageViewId=imageViewId;
		this.bgDrawable=bgDrawable;
		this.listener=listener;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageViewId() {
		return imageViewId;
	}

	public void setImageViewId(String imageViewId) {
		this.imageViewId = imageViewId;
	}

	public Drawable getBgDrawable() {
		return bgDrawable;
	}

	public void setBgDrawable(Drawable bgDrawable) {
		this.bgDrawable = bgDrawable;
	}

	public View.OnClickListener getOnClickListener() {
		return listener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.listener = onClickListener;
	}

	

}
