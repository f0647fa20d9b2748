/*
 * A confirm/cancel dialog configured through its Builder. create copies the title, message,
 * sub-message, width, cancelable flag and one listener per button into a new instance. onCreate
 * inflates dialog_two_button and looks up both buttons and the three text views. onStart then
 * applies every non-null text and listener. The setters only store fields, so everything should be
 * set before show; otherwise it appears only on the next onStart.
 */
package com.tt.love_agriculture.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tt.love_agriculture.R;

public class TwoButtonDialog extends Dialog {

	private Button mConfirmBtn,mCancelBtn;
	private TextView mMsgTv,mTitleTv,mSubMsgTv;
	private String mMsg,mTitle,mSubMsg;
	private int mWidth;
	private View.OnClickListener confirmListener;
	private View.OnClickListener cancelListener;

	/**
	 * Builder.create goes through this constructor and so gets the CustomDialog style; the public
	 * constructor takes any theme.
	 */
	private TwoButtonDialog(Context context) {
		this(context,R.style.CustomDialog);
	}
	
	public TwoButtonDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
	
	private void initView(){
		mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
		mCancelBtn = (Button) findViewById(R.id.cancel_btn);
		mMsgTv = (TextView) findViewById(R.id.dialog_message_tv);
		mTitleTv = (TextView) findViewById(R.id.dialog_title_tv);
		mSubMsgTv = (TextView) findViewById(R.id.dialog_sub_message_tv);
		// mWidth is taken as dp; zero, the Builder default, skips the window-size change.
		if(mWidth!=0){
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			getWindow().setAttributes(params);
			params.width = dp2px(mWidth);
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_two_button);
        // The lookups need the inflated layout, so initView follows setContentView.
        initView();
    }
    
    private int dp2px(int dp){
    	DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
    	int px = (int) (dp * dm.density + 0.5);
    	return px;
    }
    
    /**
     * Stores the text only; onStart applies it.
     */
    public void setMsgText(String msg){
    	mMsg = msg;
    }
    
    public void setSubMsgText(String msg){
    	mSubMsg = msg;
    }
    
    public void setTitleText(String msg){
    	mTitle = msg;
    }
    
    public void setWidth(int width){
    	mWidth = width;
    }
    
    /**
     * Confirm and cancel listeners are kept apart, and onStart attaches each to its own button.
     */
    public void setOnConfirmClickListener(View.OnClickListener clickListener){
    	this.confirmListener = clickListener;
    }
    
    public void setOnCancelClickListener(View.OnClickListener clickListener){
    	this.cancelListener = clickListener;
    }
    
    @Override
    public void show() {
    	super.show();
    }
    
    @Override
	public void dismiss() {
    	super.dismiss();
	}
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// Null texts leave the layout's own text in place.
    	if(mTitle!=null)
    		mTitleTv.setText(mTitle);
    	if(mMsg!=null)
    		mMsgTv.setText(mMsg);
    	if(mSubMsg!=null)
    		mSubMsgTv.setText(mSubMsg);
    	// A null listener is skipped, so this class sets no click handler on that button.
    	if(confirmListener!=null)
    		mConfirmBtn.setOnClickListener(confirmListener);
    	if(cancelListener!=null)
    		mCancelBtn.setOnClickListener(cancelListener);
    }
    
	/**
	 * Holds settings before the dialog exists; mCancelable starts true, so the dialog is
	 * cancelable unless turned off.
	 */
	public static class Builder {
		private Context mContext;
		private String mTititle,mMessage,mSubMessage;
		private int mWidth;
		private boolean mCancelable = true;
		private View.OnClickListener okListener,cancelListener;

		public Builder(Context context) {
			this.mContext = context;
		}
		
		public Builder setTitle(String title){
			this.mTititle = title;
			return this;
		}
		
		public Builder setMessage(String message){
			this.mMessage = message;
			return this;
		}
		
		public Builder setSubMessage(String message){
			this.mSubMessage = message;
			return this;
		}
		
		public Builder setWidth(int dp){
			this.mWidth = dp;
			return this;
		}
		
		public Builder setCancelable(boolean cancleable){
			this.mCancelable = cancleable;
			return this;
		}
		
		public Builder setOnConfirmClickListener(View.OnClickListener listener){
			this.okListener = listener;
			return this;
		}
		
		public Builder setOnCancelClickListener(View.OnClickListener listener){
			this.cancelListener = listener;
			return this;
		}
		
		/**
		 * Builds a fresh dialog on each call; both listeners are passed on even when null, because
		 * onStart skips null ones.
		 */
		public TwoButtonDialog create() {
			TwoButtonDialog dialog = new TwoButtonDialog(mContext);
			dialog.setCancelable(mCancelable);
			dialog.setTitleText(mTititle);
			dialog.setMsgText(mMessage);
			dialog.setSubMsgText(mSubMessage);
			dialog.setWidth(mWidth);
			dialog.setOnConfirmClickListener(okListener);
			dialog.setOnCancelClickListener(cancelListener);
			return dialog;
		}
	}
}
