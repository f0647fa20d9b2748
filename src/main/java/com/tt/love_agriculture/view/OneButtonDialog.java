/*
 * A single-button dialog configured through its Builder. create copies the title, message,
 * sub-message, width, cancelable flag and click listener into a new dialog. The setters only store
 * values. onCreate inflates the layout and finds the views, and onStart pushes any non-null text
 * and the listener onto them each time the dialog starts. Values should therefore be set before
 * show, because later changes to the fields appear only when onStart runs again.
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

public class OneButtonDialog extends Dialog {

	private Button mConfirmBtn;
	private TextView mMsgTv,mTitleTv,mSubMsgTv;
	private String mMsg,mTitle,mSubMsg;
	private int mWidth;
	private View.OnClickListener mListener;

	/**
	 * Builder.create goes through this constructor and so gets the CustomDialog style; the public
	 * constructor takes any theme.
	 */
	private OneButtonDialog(Context context) {
		this(context,R.style.CustomDialog);
	}
	
	public OneButtonDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
	
	private void initView(){
		mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
		mMsgTv = (TextView) findViewById(R.id.dialog_message_tv);
		mTitleTv = (TextView) findViewById(R.id.dialog_title_tv);
		mSubMsgTv = (TextView) findViewById(R.id.dialog_sub_message_tv);
		// mWidth is taken as dp; zero, the default when the Builder's width is unset, skips the
		// window-size change.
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
        setContentView(R.layout.dialog_one_button);
        // Views are looked up only after setContentView has inflated the layout, since
        // findViewById finds none of them before that.
        initView();
    }
    
    private int dp2px(int dp){
    	DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
    	int px = (int) (dp * dm.density + 0.5);
    	return px;
    }
    
    /**
     * Only stores the text; it reaches the TextView in onStart.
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
    
    public void setOnButtonClickListener(View.OnClickListener clickListener){
    	this.mListener = clickListener;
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
    	// A null value leaves the text from the layout in place.
    	if(mTitle!=null)
    		mTitleTv.setText(mTitle);
    	if(mMsg!=null)
    		mMsgTv.setText(mMsg);
    	if(mSubMsg!=null)
    		mSubMsgTv.setText(mSubMsg);
    	if(mListener!=null)
    		mConfirmBtn.setOnClickListener(mListener);
    }
    
	/**
	 * Gathers settings before the dialog exists; mCancelable starts true, so back and outside
	 * touches can dismiss the dialog unless this is turned off.
	 */
	public static class Builder {
		private Context mContext;
		private String mTititle,mMessage,mSubMessage;
		private int mWidth;
		private boolean mCancelable = true;
		private View.OnClickListener mListener;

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
		
		public Builder setOnButtonClickListener(View.OnClickListener listener){
			this.mListener = listener;
			return this;
		}
		
		public OneButtonDialog create() {
			// Each call builds a fresh dialog from the current builder values, so one builder can
			// produce several dialogs.
			OneButtonDialog dialog = new OneButtonDialog(mContext);
			dialog.setCancelable(mCancelable);
			dialog.setTitleText(mTititle);
			dialog.setMsgText(mMessage);
			dialog.setSubMsgText(mSubMessage);
			dialog.setWidth(mWidth);
			dialog.setOnButtonClickListener(mListener);
			return dialog;
		}
	}
}
