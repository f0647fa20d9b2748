package com.tt.love_agriculture.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.tt.love_agriculture.R;

/**
 * A plain "loading" dialog (spinner and text) in the CustomDialog style.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
    }
}
