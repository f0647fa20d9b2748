/*
 * A dialog that shows the dialog_progress layout with an optional title. It is built through its
 * Builder, which copies the title, width, cancelable flag and listener into a new instance.
 * onCreate inflates the layout and finds the title view, and onStart sets the title text if one
 * was given. The setters only store values, so the dialog should be configured before show.
 */
package com.tt.love_agriculture.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tt.love_agriculture.R;

public class ProgressDialog extends Dialog {

	private TextView mTitleTv;
	private String mTitle;
	private int mWidth;
	private View.OnClickListener mListener;

	/**
	 * Builder.create goes through this constructor and so gets the CustomDialog style.
	 */
	private ProgressDialog(Context context) {
		this(context, R.style.CustomDialog);
	}
	
	public ProgressDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
	
	private void initView(){
		mTitleTv = (TextView) findViewById(R.id.dialog_title_tv);
		// A non-zero mWidth is taken as dp; zero skips the window-size change.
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
        setContentView(R.layout.dialog_progress);
        // Runs after setContentView so the title view exists when it is looked up.
        initView();
    }
    
    private int dp2px(int dp){
    	DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
    	int px = (int) (dp * dm.density + 0.5);
    	return px;
    }
    
    /**
     * Only stored here; it is applied to the TextView in onStart.
     */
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
    	// A null title keeps the text from the layout.
    	if(mTitle!=null)
    		mTitleTv.setText(mTitle);
    }
    
	/**
	 * Collects settings before the dialog exists; mCancelable starts true.
	 */
	public static class Builder {
		private Context mContext;
		private String mTititle;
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
		
		/**
		 * Each call returns a new dialog built from the builder's current values.
		 */
		public ProgressDialog create() {
			ProgressDialog dialog = new ProgressDialog(mContext);
			dialog.setCancelable(mCancelable);
			dialog.setTitleText(mTititle);
			dialog.setWidth(mWidth);
			dialog.setOnButtonClickListener(mListener);
			return dialog;
		}
	}
}
