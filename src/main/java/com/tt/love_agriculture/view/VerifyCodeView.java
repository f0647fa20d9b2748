/*
 * Wraps one inflated EditText as a verification-code field and, after every edit, tells the
 * listener set through setInputCompleteListener whether the text has exactly CODE_LENGTH
 * characters. That length gives inputComplete and any other length gives invalidContent.
 * getEditContent reads the current text whenever it is asked.
 */
package com.tt.love_agriculture.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tt.love_agriculture.R;

/**
 * 短信验证码输入框：输满 6 位时回调 inputComplete，未满时回调 invalidContent
 */
public class VerifyCodeView extends LinearLayout {
    /**
     * The check is equality, so a longer text is reported as invalid just like a shorter one.
     */
    private static final int CODE_LENGTH = 6;
    private EditText codeEt;
    private InputCompleteListener inputCompleteListener;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_verify_code, this);
        // The cast assumes the view with this id in the inflated layout is an EditText.
        codeEt = (EditText) findViewById(R.id.verify_code_et);
        codeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made before a listener is set are dropped and are not replayed once one is
                // set.
                if (inputCompleteListener == null) {
                    return;
                }
                // Example: typing the sixth digit gives length 6 and inputComplete; deleting one
                // gives 5 and invalidContent.
                if (s.length() == CODE_LENGTH) {
                    inputCompleteListener.inputComplete();
                } else {
                    inputCompleteListener.invalidContent();
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public String getEditContent() {
        return codeEt.getText().toString();
    }

    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }
}
