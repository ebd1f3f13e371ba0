/*
 * A dialog that pages through a list of pushed message summaries one at a time. When created it
 * sizes its box to 40% of the screen, marks all messages as read and shows the first entry. A next
 * button, shown only for more than one message, advances a shared index until the last message is
 * reached and then hides itself. The list reference is dropped when the dialog is dismissed.
 */
package com.weltetia.app.pad.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.common.entity.MessageSummary;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.PushMessageUtils;

import java.util.ArrayList;

public class MessageDialog extends Dialog {
	
	private static final String TAG = MessageDialog.class.getSimpleName();
	private static final String APP_NAME = "Demo Shop";
	
	private Context context;
	private ArrayList<MessageSummary> messageDetails;
	private TextView titleTextView;
	private TextView contentTextView;
	private TextView closeButton;
	private TextView nextButton;
	/**
	 * Position of the next message to show; it starts at 1 because onCreate shows entry 0
	 * directly.
	 */
	private int index = 1;
	/**
	 * Taken from the list in onCreate and used as the bound for paging.
	 */
	private int size;
	
	public MessageDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MessageDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public MessageDialog(Context context,ArrayList<MessageSummary> messageDetails){
		this(context, R.style.messageDialogTheme);
		this.messageDetails = messageDetails;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The list must have been supplied through the list constructor before the dialog is
	    // shown.
	    size = messageDetails.size();
		// With an empty list none of the layout, listeners or read marking is set up.
		if(size > 0){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.dialog_message_layout);
	        View linearLayout = findViewById(R.id.dialog_message_layout);
	        // On a 1280×800 screen the box becomes 320 px tall and 512 px wide.
	        linearLayout.getLayoutParams().height = (int) (DPIUtil.getHeight() * 0.4);
	        linearLayout.getLayoutParams().width = (int) (DPIUtil.getWidth() * 0.4);
	        this.titleTextView = (TextView) findViewById(R.id.message_item_title);
	        this.closeButton = (TextView) findViewById(R.id.message_dialog_close);
	        this.nextButton = (TextView) findViewById(R.id.message_dialog_next);
	        this.contentTextView = (TextView) findViewById(R.id.message_item_content);
	        this.closeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MessageDialog.this.dismiss();
				}
			});
	        if(messageDetails != null && messageDetails.size() > 1){
	        	nextButton.setVisibility(View.VISIBLE);
	        	nextButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// With 3 messages, the first tap shows entry 1 and sets index to 2, and
						// the second shows entry 2, sets index to 3 and hides the button.
						if(index < size){
							setMessage(index);
							index ++;
							if(index >= size){
								nextButton.setVisibility(View.GONE);
							}
						}
					}
				});
	        }
	        PushMessageUtils.setAllMessageReaded(null);
	        setMessage(0);
	        setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					messageDetails = null;
				}
			});
		}
	}
	
	private void setMessage(int index){
		MessageSummary messageSummary = messageDetails.get(index);
		// The title text is the fixed app name, two spaces, then the message title.
		titleTextView.setText(APP_NAME + "  " + messageSummary.getTitle());
		contentTextView.setText(messageSummary.getContent());
	}
	
	private int getWidth() {
		return (int) (DPIUtil.getWidth() * 0.5);
	}
}
