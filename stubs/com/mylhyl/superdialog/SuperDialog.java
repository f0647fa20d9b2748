// Stand-in for SuperDialog (com.mylhyl.superdialog): a small working replacement with only the
// members the app calls. Builder.build() shows a platform AlertDialog with the message, the items
// and the buttons, and calls the listeners the app gives.
package com.mylhyl.superdialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SuperDialog {

    private SuperDialog() {
    }

    public interface OnClickPositiveListener {
        void onClick(View v);
    }

    public interface OnClickNegativeListener {
        void onClick(View v);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class Builder {
        private final FragmentActivity mActivity;
        private String mMessage;
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;
        private boolean mHasLocation;
        private int mGravity;
        private int mX;
        private int mY;
        private String mNegativeText;
        private OnClickNegativeListener mNegativeListener;
        private String mPositiveText;
        private OnClickPositiveListener mPositiveListener;
        private List<String> mItems;
        private int mItemTextColor;
        private int mItemTextSize;
        private int mItemHeight;
        private OnItemClickListener mItemClickListener;

        public Builder(FragmentActivity activity) {
            mActivity = activity;
        }

        /** Corner radius of the library's own dialog; the platform dialog keeps its own shape. */
        public Builder setRadius(int radius) {
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return this;
        }

        /** Window gravity and offsets (px); with no horizontal gravity the dialog stays centred. */
        public Builder setShowAtLocation(int gravity, int x, int y) {
            mHasLocation = true;
            mGravity = gravity;
            mX = x;
            mY = y;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickNegativeListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickPositiveListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        /** A list of items, each textColor, textSize (px) and at least itemHeight (px) high. */
        public Builder setItems(List<String> items, int textColor, int textSize, int itemHeight,
                                OnItemClickListener listener) {
            mItems = items;
            mItemTextColor = textColor;
            mItemTextSize = textSize;
            mItemHeight = itemHeight;
            mItemClickListener = listener;
            return this;
        }

        /** Makes and shows the dialog. */
        public AlertDialog build() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            if (mMessage != null) {
                builder.setMessage(mMessage);
            }
            if (mItems != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
                        android.R.layout.simple_list_item_1, mItems) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView item = (TextView) super.getView(position, convertView, parent);
                        item.setTextColor(mItemTextColor);
                        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemTextSize);
                        item.setMinHeight(mItemHeight);
                        item.setGravity(Gravity.CENTER);
                        return item;
                    }
                };
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick(which);
                        }
                    }
                });
            }
            if (mNegativeText != null) {
                builder.setNegativeButton(mNegativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mNegativeListener != null) {
                            mNegativeListener.onClick(((AlertDialog) dialog).getButton(which));
                        }
                    }
                });
            }
            if (mPositiveText != null) {
                builder.setPositiveButton(mPositiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPositiveListener != null) {
                            mPositiveListener.onClick(((AlertDialog) dialog).getButton(which));
                        }
                    }
                });
            }
            builder.setCancelable(mCancelable);
            AlertDialog dialog = builder.create();
            if (!mCanceledOnTouchOutside) {
                // Only set when false: setting true would make a non-cancelable dialog cancelable.
                dialog.setCanceledOnTouchOutside(false);
            }
            if (mHasLocation) {
                Window window = dialog.getWindow();
                int gravity = mGravity;
                if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
                    gravity |= Gravity.CENTER_HORIZONTAL;
                }
                window.setGravity(gravity);
                WindowManager.LayoutParams params = window.getAttributes();
                params.x = mX;
                params.y = mY;
                window.setAttributes(params);
            }
            dialog.show();
            return dialog;
        }
    }
}
