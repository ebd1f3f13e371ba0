/*
 * Builds a dialog with an optional row of title tabs, a content area and up to three buttons (left
 * is positive, center is neutral, right is negative). The size, button texts, gravity and
 * keyboard-adjust settings are read once in onCreate, so they must be set before the dialog is
 * first shown. show registers resume and keyboard listeners with the main activity and focuses the
 * first visible button. dismiss removes those listeners and sets the activity's soft-input mode
 * back.
 */
package com.weltetia.app.pad.utils.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.utils.KeyboardListener;
import com.weltetia.common.utils.DPIUtil;

public class JDDialog extends Dialog implements android.view.View.OnClickListener { 

	//传递过来的控件集合
	private View[] contentViews;
	/**
	 * When null, the buttons get no click handler at all.
	 */
	private DialogInterface.OnClickListener listener;
	//屏幕大小控件大小
	private int dialogWidth=(int) (DPIUtil.getWidth()*0.7);
	/**
	 * FILL_PARENT acts as the marker for "height not set"; onCreate then keeps the layout's own
	 * height.
	 */
	private int dialogHeight=FrameLayout.LayoutParams.FILL_PARENT;
	//-1表示未设置gravity
	private int contentViewLayoutGravity=-1;
	
	//初始化的控件
	private RelativeLayout mainView;
	private LinearLayout titleContent;
	private View titleScrollView;
	private LinearLayout contentView;
	private LinearLayout buttonLinear;
	private Button leftButton;
	private Button rightButton;
	private Button centerButton;
	//记录当前显示说明
	private int currentSelectIndex;
	private String[] titleTabs;
	//按钮显示的文本
	private CharSequence initPositiveButton;
	private CharSequence initNeutralButton;
	private CharSequence initNegativeButton;
	
	//是否自行调整对应的宽高对应
	private Boolean isNeedAdjust=false; 
	//通过键盘输入事件监听高度变化
	private KeyboardListener.OnKeyBoardStateChangeListener keyListener;
			
	//上下文事件
	private Context context;
	/**
	 * 
	 * @param context 上下文信息
	 * @param titleTabs 如果titleTabs为空及默认buttonview个数为一个则不要titleTabs 
	 * @param contentViews
	 * @param listener 对于监听事件
	 */
	public JDDialog(Context context,String[] titleTabs, View[] contentViews,
			DialogInterface.OnClickListener listener) {
		super(context, android.R.style.Theme_Dialog);
		this.context=context;
		this.contentViews=contentViews;
		this.titleTabs=titleTabs;
		this.listener = listener;
		// Window features must be requested before content is set, and onCreate sets it later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	/**
	 * 
	 * @param context
	 * @param contentView
	 * @param listener
	 */
	public JDDialog(Context context,View contentView,
			DialogInterface.OnClickListener listener) {
		// A single content view with no tabs.
		this(context, null, new View[]{contentView}, listener);
	}
	/**
	 *
	 * @param context
	 * @param content
	 */
	public JDDialog(Context context,View content) {
		// With a null listener, button clicks do nothing.
		this(context, content, null);
	}
	
	/**
	 * 通过给出对应的宽高决定当前大小
	 * @param width
	 * @param height
	 */
	public void initDialogSize(int width,int height){
		// Only applied in onCreate, so later calls have no effect on a dialog that was already
		// created.
		dialogWidth=width;
		dialogHeight=height;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.jd_dialog);
		
		setCanceledOnTouchOutside(true);
		mainView=(RelativeLayout) findViewById(R.id.jd_dialog_main);
		mainView.getLayoutParams().width=dialogWidth;
		if(dialogHeight!=FrameLayout.LayoutParams.FILL_PARENT){
			mainView.getLayoutParams().height=dialogHeight;
		}
		
		titleScrollView=findViewById(R.id.jd_dialog_title_view);
		titleContent=(LinearLayout) findViewById(R.id.jd_dialog_title_view_content);
		
		leftButton=(Button) findViewById(R.id.jd_dialog_left_button);
		rightButton=(Button) findViewById(R.id.jd_dialog_right_button);
		centerButton=(Button) findViewById(R.id.jd_dialog_center_button);
		
		contentView=(LinearLayout) findViewById(R.id.jd_dialog_view_content);
		buttonLinear=(LinearLayout) findViewById(R.id.jd_dialog_view_bottom_button_linear);
		
		// All three buttons share this class as their handler; onClick tells them apart by id.
		if(listener!=null){
			leftButton.setOnClickListener(this);
			rightButton.setOnClickListener(this);
			centerButton.setOnClickListener(this);
		}
		//设置过gravity时让contentView在父布局中居中
		if(contentViewLayoutGravity!=-1){
			((RelativeLayout.LayoutParams)contentView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		//监听键盘，当键盘弹起的时候，改变整个对话框的大小
		if(isNeedAdjust && keyListener==null){
			// Created only once, in onCreate. State -3 lets the dialog shrink to fit its content,
			// and state -2 restores the configured height.
			keyListener=new KeyboardListener.OnKeyBoardStateChangeListener() {
				@Override
				public void onKeyBoardStateChange(int keyBoardState) {
					switch(keyBoardState){
					case -3:{
						mainView.getLayoutParams().height=FrameLayout.LayoutParams.WRAP_CONTENT;
						mainView.requestLayout();
						break;
					}
					case -2:{
						if(dialogHeight==FrameLayout.LayoutParams.FILL_PARENT){
							mainView.getLayoutParams().height=FrameLayout.LayoutParams.FILL_PARENT;
						}else{
							mainView.getLayoutParams().height=dialogHeight;
						}
						mainView.requestLayout();
						break;
					}
					
					}
				}
			};
		}
		//导航初始化
		init();
	}

	/**
	 * Content must come first: the tab sizes depend on mainView's width, set above in onCreate.
	 */
	private void init() {
		initContent();
		initButton();
	}

	private void initButton() {
		initNegativeButton();
		initNeutralButton();
		initPositiveButton();
	}
	private void initContent(){
		// A null array leaves the content area as the layout defines it.
		if(contentViews==null){
			return;
		}
		//如果没有标签页
		if(titleTabs==null){
			// With no tabs, only a one-element array is shown; longer arrays add nothing.
			if(contentViews.length==1){
				titleContent.setVisibility(View.GONE);
				titleScrollView.setVisibility(View.GONE);
				contentView.removeAllViews();
				contentView.addView(contentViews[0]);
				//重新标定现在显示的导航ID
				currentSelectIndex=0;
			}
		}else{
			// Tabs are built only when the view and title counts match exactly. For example, 3
			// views and 2 titles give 1, and nothing is added.
			final int id=contentViews.length-titleTabs.length;
			if(id==0){
				for(int i=0;i<contentViews.length;i++){
					RelativeLayout tabLayout=generatorTilteTabView(i, titleTabs[i], contentViews[i]);
					titleContent.addView(tabLayout);
					//如果是第一次显示出来
					if(i==0){
						// The first tab starts checked and its view is shown.
						tabLayout.setBackgroundResource(R.drawable.more_tab_radiobutton_checked);
						contentView.removeAllViews();
						contentView.addView(contentViews[0]);
						//重新标定现在显示的导航ID
						currentSelectIndex=0;
					}
					
				}
			}
		}
	}
	/**
	 * 产生每一个titiel
	 * @param index
	 * @param title
	 * @param content
	 * @return
	 */
	private RelativeLayout generatorTilteTabView(final int index,String title,final View content){
		final RelativeLayout layout=new RelativeLayout(context);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		// Example: a dialog width of 700 px gives tabs 161 px wide and 77 px high.
		layoutParams.width=(int) (mainView.getLayoutParams().width*0.23);
		layoutParams.height=(int) (mainView.getLayoutParams().width*0.11);
		layout.setLayoutParams(layoutParams);
		layout.setBackgroundResource(R.drawable.more_tab_radiobutton_normal);
		
		TextView text=new TextView(context);
		text.setText(title);
		text.setTextColor(0xFF000000);
		text.setTextSize(18f);
		
		RelativeLayout.LayoutParams par= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		par.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		text.setLayoutParams(par);
		layout.addView(text);
		
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already selected does nothing.
				if(currentSelectIndex-index!=0){
					//强制控件取消获得的焦点
					contentView.post(new Runnable() {
						@Override
						public void run() {
							contentView.getChildAt(0).clearFocus();
						}
					});
					contentView.removeAllViews();
					contentView.addView(content);
					//强制每一个控件中的第一项选中
					contentView.post(new Runnable() {
						@Override
						public void run() {
							content.requestFocus();
						}
					});
					// Marks this tab checked and every other tab normal.
					initSelectTitleView(layout);
					//重新标定现在显示的导航ID
					currentSelectIndex=index;
				}
			}
		});
		return layout;
	}
	
	/**
	 * 设置所有titleview状态
	 */
	private void initSelectTitleView(RelativeLayout selectView){
		for(int i=0;i<titleContent.getChildCount();i++){
			View tabView= titleContent.getChildAt(i);
			if(tabView!=null){
				if(tabView==selectView){
					tabView.setBackgroundResource(R.drawable.more_tab_radiobutton_checked);
				}else{
					tabView.setBackgroundResource(R.drawable.more_tab_radiobutton_normal);
				}
			}
		}
	}
	private MainActivity.OnResumeListener resumeListener;
	@Override
	public void show() {
		super.show();
		// Whenever the main activity resumes, the dialog is stretched back to full height.
		resumeListener=new MainActivity.OnResumeListener() {
			@SuppressLint("InlinedApi") @Override
			public void onDialogResume() {
				InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				mainView.getLayoutParams().height=FrameLayout.LayoutParams.FILL_PARENT;
				mainView.requestLayout();
			}
		};
		// Registered on each show; dismiss removes it again.
		PadApplication.getInstance_2().getMainActivity().addOnResumeListeners(resumeListener);
		mainView.post(new Runnable() {
			@SuppressLint("InlinedApi") @Override
			public void run() {
				// The main activity's window resizes for the keyboard while the dialog is up;
				// dismiss switches it to ADJUST_NOTHING.
				PadApplication.getInstance_2().getMainActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		});
		// Only registered if isNeedAdjust was true when onCreate ran, since only then does
		// keyListener exist.
		if(isNeedAdjust && keyListener!=null){
			PadApplication.getInstance_2().getMainActivity().addKeyBoardStateChangeListener(keyListener);
		}
		// Focus goes to the first visible button in the order left, center, right.
		if(leftButton.isShown()){
			leftButton.requestFocus();
		}else if(centerButton.isShown()){
			centerButton.requestFocus();
		}else if(rightButton.isShown()){
			rightButton.requestFocus();
		}
	}
	
	/**
	 * 按钮初始化
	 */
	private void initPositiveButton() {
		// Empty or null text leaves the button as the layout sets it. Any button with text also
		// reveals the button row.
		if(!TextUtils.isEmpty(initPositiveButton)){
			if(leftButton!=null){
				leftButton.setText(initPositiveButton);
				leftButton.setVisibility(View.VISIBLE);
				buttonLinear.setVisibility(View.VISIBLE);
			}
		}
	}
	private void initNeutralButton() {
		if(!TextUtils.isEmpty(initNeutralButton)){
			if(centerButton!=null){
				centerButton.setText(initNeutralButton);
				centerButton.setVisibility(View.VISIBLE);
				buttonLinear.setVisibility(View.VISIBLE);
			}
		}
	}
	private void initNegativeButton() {
		if(!TextUtils.isEmpty(initNegativeButton)){
			if(rightButton!=null){
				rightButton.setText(initNegativeButton);
				rightButton.setVisibility(View.VISIBLE);
				buttonLinear.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Read only when onCreate runs, so call before the first show.
	 */
	public void setPositiveButtonText(CharSequence text){
		initPositiveButton=text;
	}
	
	public void setNeutralButtonText(CharSequence text){
		initNeutralButton=text;
	}
	public void setNegativeButtonText(CharSequence text){
		initNegativeButton=text;
	}

	@Override
	public void onClick(View v) {
		// Maps each button id to its DialogInterface constant. Any other id returns early without
		// dismissing.
		switch (v.getId()) {
		case R.id.jd_dialog_left_button: {
			listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
			break;
		}
		case R.id.jd_dialog_center_button: {
			listener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
			break;
		}
		case R.id.jd_dialog_right_button: {
			listener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
			break;
		}
		default:
			return;
		}
		// The listener may already have closed the dialog, so dismiss only if it is still showing.
		if(isShowing()){
			dismiss();
		}
	}
	/**
	 * 获取对应的对象
	 * @param whichButton
	 * @return
	 */
	public View getButton(int whichButton){
		// Returns null for any other constant, and for all three before onCreate has found the
		// buttons.
		switch (whichButton) {
			case DialogInterface.BUTTON_NEGATIVE:
				return rightButton;
			case DialogInterface.BUTTON_NEUTRAL:
				return centerButton;
			case DialogInterface.BUTTON_POSITIVE:
				return leftButton;
			default:
				return null;
		}
	}
	
	/**
	 * 设置内容控件使用顶部gravity
	 */
	public void contentViewUseTopLayoutGravity(){
		setContentViewLayoutGravity(Gravity.TOP);
	}
	
	/**
	 * 设置centergravity
	 */
	public void setContentViewLayoutGravity(int gravity){
		// onCreate only checks whether this differs from -1; if so, it centers the content view in
		// its parent.
		contentViewLayoutGravity=gravity;
	}
	@Override
	public void dismiss(){
		super.dismiss();	
		// Each listener is removed only if it was registered; the removals rely on PadApplication
		// still returning the main activity.
		if(isNeedAdjust && keyListener!=null){
			PadApplication.getInstance_2().getMainActivity().removeKeyBoardStateChangeListener(keyListener);
		}
		if(mainView!=null){
			mainView.post(new Runnable() {
				@SuppressLint("InlinedApi") @Override
				public void run() {
					PadApplication.getInstance_2().getMainActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
				}
			});
		}
		if(resumeListener!=null){
			PadApplication.getInstance_2().getMainActivity().removeOnResumeListener(resumeListener);
		}
	}
	public Boolean getIsNeedAdjust() {
		return isNeedAdjust;
	}
	/**
	 * Must be set before onCreate for the keyboard listener to be created.
	 */
	public void setIsNeedAdjust(Boolean isNeedAdjust) {
		this.isNeedAdjust = isNeedAdjust;
	}
}
