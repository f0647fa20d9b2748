/*
 * Base fragment that gives subclasses a progress dialog, a two-button confirm dialog and image
 * loading through xUtils BitmapUtils. The progress dialog is built once and reused, with only its
 * text changing on each call. The two-button dialog is dropped on dismiss, so the next call builds
 * a fresh one. Both show paths skip showing when the host activity is finishing. The progress
 * variants also hop onto the UI thread, so they can be called from background callbacks.
 */
package com.tt.love_agriculture.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.callback.DialogClickListener;
import com.tt.love_agriculture.view.ProgressDialog;
import com.tt.love_agriculture.view.TwoButtonDialog;

public class BasicFragment extends Fragment {

    /**
     * Created lazily, either in onCreateView or on the first loadImage call, so subclasses that
     * override onCreateView without calling super still get one.
     */
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;
    protected TwoButtonDialog mDialog;	//两个按钮对话框
    protected ProgressDialog mProgressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(getActivity());
            config = new BitmapDisplayConfig();
        }
        // The support Fragment default returns null here, so this class adds no layout of its own.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 显示正在加载...的进度条对话框
     */
    protected void showProgressDialog() {
        Log.v("loadtag","正在加载...");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built on first use and kept after dismiss, so later calls only change the title
                // text.
                if(mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog.Builder(getActivity())
                            .setCancelable(false)
                            .create();
                }
                mProgressDialog.setTitleText("正在加载...");
                // Showing is skipped for a finishing activity, but the text is still updated.
                if(!(getActivity()).isFinishing()){
                    mProgressDialog.show();
                }
            }
        });

    }

    /**
     * 显示自定义文本的进度条对话框
     * @param str - 提示内容
     */
    protected void showProgressDialog(final String str) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog.Builder(getActivity())
                            .setCancelable(false)
                            .create();
                }
                mProgressDialog.setTitleText(str);
                if(!(getActivity()).isFinishing()){
                    mProgressDialog.show();
                }
            }
        });


    }

    /**
     * 隐藏进度条对话框
     */
    protected void dismissPgDialog() {
        // Only dismisses; the instance stays in mProgressDialog for reuse. This runs on the
        // caller's thread, unlike the show methods.
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    protected void loadImage(String headpic, ImageView iv){
        if(bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(getActivity());
            config = new BitmapDisplayConfig();
        }
        // headpic is comma-separated and only its first entry is displayed. For example,
        // "a.jpg,b.jpg" becomes the base URL plus "files/a.jpg", while a first entry starting with
        // "http" is used unchanged.
        String[] pics = headpic.split(",");
        String urlStr = getString(R.string.http_url_required).toString() + "files/" + pics[0];
        if(pics.length > 0){
            if(pics[0]!=null && pics[0].startsWith("http")) urlStr = pics[0];
            bitmapUtils.display(iv, urlStr, config);
        }
    }

    /**
     * 显示两个按钮的对话框
     * @param title - 标题
     * @param msg - 提示内容
     * @param mlistener - 按钮的点击事件回调接口
     */
    protected void showTwoButtonDialog(String title, String msg, final DialogClickListener mlistener) {
        // If a dialog is still held from an earlier call, it is shown again with its old title,
        // message and listener, and this call's arguments are not applied.
        if(mDialog == null) {
            mDialog = new TwoButtonDialog.Builder(getActivity())
                    .setCancelable(true)
                    .setTitle(title)
                    .setMessage(msg)
                    .setOnConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Dismissing first clears mDialog, so the callback may open a new
                            // two-button dialog.
                            dismissTwoButtonDialog();
                            if(mlistener != null) {
                                mlistener.onOkClick();
                            }
                        }
                    })
                    .setOnCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissTwoButtonDialog();
                            if(mlistener != null) {
                                mlistener.onCancelClick();
                            }
                        }
                    })
                    .create();
        }
        if(!(getActivity()).isFinishing()){
            mDialog.show();
        }

    }

    /**
     * 取消显示两个按钮的对话框
     */
    protected void dismissTwoButtonDialog(){
        if(mDialog != null) {
            mDialog.dismiss();
            // Clearing the reference makes the next showTwoButtonDialog build a dialog with its
            // new title and message.
            mDialog = null;
        }
    }
}
