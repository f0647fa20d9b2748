/*
 * Callback pair for a dialog: one method runs on confirm, the other on cancel.
 */
package com.tt.love_agriculture.callback;

/**
 * 对话框的点击事件监听
 *
 */
public interface DialogClickListener {
	
	void onOkClick();
	
	void onCancelClick();
}
