/*
 * Holds a dialog's title, message, buttons, view, cancel rules and dismiss listener in fields
 * until show. On its first call, show builds the AlertDialog from the context given to init and
 * applies all of the fields. Setters called after that also write straight to the built dialog, so
 * the fields and the dialog stay in step. Every button sends its clicks to this object's onClick,
 * and key events go to onKey; subclasses override these.
 */
package com.weltetia.common.utils.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;
import android.view.View;

/**
 * 对话框的控制器。<br>
 * 设置标题、内容和按钮，init 给出所在的界面，show 时（在UI线程）才生成对话框，所以 init 可以在任何线程调用。
 * 对话框生成以后的设置直接作用在它上面。按钮点击都交给 onClick，子类覆盖它来处理。
 */
public class DialogController implements OnClickListener, OnKeyListener {

	/**
	 * Null until the first show. It is protected so subclasses can reach the built dialog.
	 */
	protected AlertDialog alertDialog;

	private CharSequence title;

	private CharSequence message;

	private CharSequence positiveButton;

	private CharSequence neutralButton;

	private CharSequence negativeButton;

	private View view;

	/**
	 * By default, neither the back key nor a touch outside closes the dialog.
	 */
	private boolean canBack = false;

	private boolean canceledOnTouchOutside = false;

	private DialogInterface.OnDismissListener onDismissListener;

	private Context context;

	private String[] items;

	private int checkedItem;

	private OnClickListener itemListener;

	/**
	 * 单选列表的对话框，已经 init 过
	 */
	public static DialogController getSimpleDialogController(Activity activity, String[] items, int checkedItem,
			OnClickListener listener) {
		// Selections in the list go to the given listener, not to onClick. The back key is allowed
		// to close this dialog.
		DialogController dialogController = new DialogController();
		dialogController.items = items;
		dialogController.checkedItem = checkedItem;
		dialogController.itemListener = listener;
		dialogController.canBack = true;
		dialogController.init(activity);
		return dialogController;
	}

	public void init(Context context) {
		this.context = context;
	}

	private void create() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (items != null) {
			// The list must be given to the builder before create, unlike the other settings,
			// which apply sets on the built dialog.
			builder.setSingleChoiceItems(items, checkedItem, itemListener);
		}
		alertDialog = builder.create();
		// Copies the fields set before the first show onto the new dialog.
		apply();
	}

	private void apply() {
		if (title != null) {
			alertDialog.setTitle(title);
		}
		if (message != null) {
			alertDialog.setMessage(message);
		}
		if (view != null) {
			alertDialog.setView(view);
		}
		if (positiveButton != null) {
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButton, this);
		}
		if (neutralButton != null) {
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButton, this);
		}
		if (negativeButton != null) {
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButton, this);
		}
		// Always applied, so the false defaults take effect even if the setters were never called.
		alertDialog.setCancelable(canBack);
		alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		// Key events reach onKey, which returns false by default, so the dialog keeps its normal
		// key handling.
		alertDialog.setOnKeyListener(this);
		if (onDismissListener != null) {
			alertDialog.setOnDismissListener(onDismissListener);
		}
	}

	public void show() {
		// Only the first show builds the dialog; later calls reuse it, including any changes the
		// setters made.
		if (alertDialog == null) {
			create();
		}
		alertDialog.show();
	}

	public void setTitle(CharSequence title) {
		this.title = title;
		if (alertDialog != null) {
			alertDialog.setTitle(title);
		}
	}

	public void setMessage(CharSequence message) {
		this.message = message;
		if (alertDialog != null) {
			alertDialog.setMessage(message);
		}
	}

	public void setPositiveButton(CharSequence text) {
		this.positiveButton = text;
		setButton(DialogInterface.BUTTON_POSITIVE, text);
	}

	public void setNeutralButton(CharSequence text) {
		this.neutralButton = text;
		setButton(DialogInterface.BUTTON_NEUTRAL, text);
	}

	public void setNegativeButton(CharSequence text) {
		this.negativeButton = text;
		setButton(DialogInterface.BUTTON_NEGATIVE, text);
	}

	/**
	 * 对话框已经显示时按钮已经建好，只改它的文字
	 */
	private void setButton(int which, CharSequence text) {
		if (alertDialog != null) {
			alertDialog.setButton(which, text, this);
			// getButton is null until the dialog has built its buttons. Once they exist, the
			// visible button's text is set directly as well.
			if (alertDialog.getButton(which) != null) {
				alertDialog.getButton(which).setText(text);
			}
		}
	}

	public void setView(View view) {
		this.view = view;
		if (alertDialog != null) {
			alertDialog.setView(view);
		}
	}

	/**
	 * 返回键能否关闭对话框
	 */
	public void setCanBack(boolean canBack) {
		this.canBack = canBack;
		if (alertDialog != null) {
			alertDialog.setCancelable(canBack);
		}
	}

	public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		if (alertDialog != null) {
			alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		}
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
		if (alertDialog != null) {
			alertDialog.setOnDismissListener(onDismissListener);
		}
	}

	public void onClick(DialogInterface dialog, int which) {
		// By default every button just closes the dialog; subclasses override this to act on
		// which.
		dialog.dismiss();
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning false leaves the key, such as back, to the dialog's own handling.
		return false;
	}

}
