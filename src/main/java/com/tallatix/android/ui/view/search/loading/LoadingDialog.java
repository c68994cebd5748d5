/*
 * Transparent dialog that shows a message and animates a title from one to three dots while it is
 * up. The constructor stores the message and back-key cancelability, and can show the dialog at
 * once. onCreate then inflates the layout, applies cancelability and starts the dot loop on
 * dotsHandler. Views are looked up only in onCreate, so setCancelListener and setMessage need the
 * dialog to have been created first. dismiss and onDetachedFromWindow stop the loop.
 */
package com.tallatix.android.ui.view.search.loading;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.ui.theme.dialog.TransparentBaseDialog;

/**
 * LoadingDialog
 * 
 */
public class LoadingDialog extends TransparentBaseDialog {
	private Activity activity;
	private boolean cancelable = false;
	private Button cancelButton;
	private TextView messageView;
	private TextView titleView;
	private String message = null;

	private int dotCount = 0;
	/**
	 * Each tick picks the dot count from msg.what mod 3: what 4 gives 4 % 3 = 1 and shows "..". It
	 * then reposts itself 700 ms later with the next counter value.
	 */
	Handler dotsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what % 3) {
			case 0:
				titleView.setText(".");
				break;
			case 1:
				titleView.setText("..");
				break;
			case 2:
				titleView.setText("...");
				break;

			default:
				break;
			}
			dotCount++;
			// The pending message's what always equals the current dotCount, and dismiss relies on
			// that to remove it.
			this.sendEmptyMessageDelayed(dotCount, 700);
		}
	};

	/**
	 * @param activity
	 *            context
	 * @param message
	 *            message show in the center of this Dialog
	 * @param cancelable
	 *            If true, this dialog is cancelable when click ‘Back’ key
	 * @param cancelble2web
	 *            If true, the dialog is shown right away
	 */
	public LoadingDialog(Activity activity, String message, boolean cancelable, boolean cancelble2web) {
		super(activity);
		this.activity = activity;
		this.message = message;
		this.cancelable = cancelable;
		if (cancelble2web){
			show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(cancelable);
		initView();
	}

	private void initView() {
		setContentView(R.layout.bookshelf_dialog);
		messageView = (TextView) findViewById(R.id.dialog_progress_layout_tv_message);
		cancelButton=(Button)findViewById(R.id.bookshelf_search_cancel);
		titleView = (TextView) findViewById(R.id.tv_title);
		dotsHandler.sendEmptyMessage(0);
		if (message != null || !"".equals(message)) {
			messageView.setText(message);
		}
	}
	
	public void setCancelListener(View.OnClickListener clickListener){
		cancelButton.setOnClickListener(clickListener);
	}
	
	public void setMessage(String message){
		messageView.setText(message);
	}

	@Override
	public void dismiss() {
		dotsHandler.removeMessages(dotCount);
		super.dismiss();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (dotsHandler != null) {
			dotsHandler.removeCallbacksAndMessages(null);
		}
	}
}
