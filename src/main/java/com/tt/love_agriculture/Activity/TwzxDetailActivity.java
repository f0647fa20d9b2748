/*
 * Shows an article detail page in the inherited web view and lets the user share it with a cover
 * image. initView sets the parent's title, page URL, back behaviour and right-button icon from the
 * intent's "id" and "flag", then hands off to the parent. It also fetches the article's title and
 * head-picture path, and downloads that picture on a background thread into bitmaps. The right
 * button toggles a bottom share popup whose two targets send the URL, title and a scaled copy of
 * the picture.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.TwzxBean;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.wxapi.WeChatShareUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class TwzxDetailActivity extends WebActivity {
    private int flag;
    private Intent intent;
    private String urlStr;
    private View shareView;
    private PopupWindow sharePW;
    private WeChatShareUtil weChatShareUtil;

    /**
     * Article title from the info request; it is empty until that response arrives and is separate
     * from the inherited super.title used for the toolbar.
     */
    private String title = "";
    private String photo = "";
    /**
     * Scaled share thumbnail, 120 by 100 pixels, made from bitmaps when the popup opens; it stays
     * null until a download has finished.
     */
    private Bitmap bitmap = null;
    /**
     * Full-size cover downloaded in the background; it may still be null when the user opens the
     * share popup.
     */
    private Bitmap bitmaps = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weChatShareUtil = WeChatShareUtil.getInstance(this);
    }


    @Override
    public void initView() {
        intent = getIntent();
        // Without an "id" extra the parent's initView is never called, and the info request below
        // is still sent with "null" in its path.
        if (intent.getStringExtra("id") != null) {
            // flag defaults to 100, and any value outside 0 to 4 leaves the parent's title
            // untouched.
            flag = intent.getIntExtra("flag", 100);
            if (flag == 0) {
                super.title = "热点资讯";
            } else if (flag == 1) {
                super.title = "今日要闻";
            } else if (flag == 2) {
                super.title = "农业资讯";
            } else if (flag == 3) {
                super.title = "农业政策";
            } else if (flag == 4) {
                super.title = "图文农技";
            }

            urlStr = getString(R.string.h5_url) + "newsDetail.html?id=" + intent.getStringExtra("id");
            // These parent fields have to be set before super.initView, which reads them to load
            // the page and set up the toolbar.
            super.url = urlStr;
            super.allowGoBack = true;
            super.rightIvRes = R.mipmap.fenxiang_bai;
            super.initView();
        }

        //获取文章标题和内部图片
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString() + "cms/info/" + intent.getStringExtra("id"), this, new OkHttpClientManager.ResultCallback<TwzxBean>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(TwzxBean response) {
                if (response.getCmsArticle() != null) {
                    title = response.getCmsArticle().getTitle();
                    // The picture URL is the API base plus "files/" plus the head-picture path
                    // from the response.
                    photo = getString(R.string.http_url_required).toString() + "files/" + response.getCmsArticle().getHeadpic();

                    // The download runs on a new thread because network access on the main thread
                    // is not allowed; its result is simply stored in the field.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            bitmaps = GetLocalOrNetBitmap(photo);
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * 将图片的URL，转成Bitmap
     *
     * @param url 图片url
     * @return bitmap
     */
    public static Bitmap GetLocalOrNetBitmap(String url) {
        // Reads the whole response into memory in 1 KB chunks, then decodes it. It returns null on
        // an I/O error, or when BitmapFactory cannot decode the bytes.
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            URL imageUrl = new URL(url);
            in = new BufferedInputStream(imageUrl.openStream(),
                    1024);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            BufferedOutputStream out = new BufferedOutputStream(dataStream, 1024);
            copy(in, out);
            // Flushing pushes any bytes still held in the buffered stream into dataStream before
            // its array is taken.
            out.flush();
            byte[] data = dataStream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out)
            throws IOException {
        byte[] b = new byte[1024];
        int read;
        // read returns -1 only at end of stream, so this copies everything, however many chunks
        // that takes.
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    @Override
    public void rightBtnClick() {
        popupWindow();
    }

    private void popupWindow() {
        // A second tap while the popup is showing closes it, so the right button works as a
        // toggle.
        if (sharePW != null && sharePW.isShowing()) {
            sharePW.dismiss();
            return;
        } else {
            shareView = getLayoutInflater().inflate(R.layout.pop_shareview,
                    null);
            ImageView sharePYImage = (ImageView) shareView.findViewById(R.id.sharePYImage);
            // 封面图可能尚未下载完成
            if (bitmaps != null) {
                bitmap = Bitmap.createScaledBitmap(bitmaps, 120, 100,
                        true);
            }

            sharePYImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both share buttons send the same URL and thumbnail. This one passes a fixed
                    // string as the title and 0 as the last argument, while the other passes the
                    // article title and 1.
                    weChatShareUtil.shareUrl(urlStr, "亿心爱农", bitmap, title, 0);
                    sharePW.dismiss();
                }
            });
            ImageView sharePYQImage = (ImageView) shareView.findViewById(R.id.sharePYQImage);
            sharePYQImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    weChatShareUtil.shareUrl(urlStr, title, bitmap, title, 1);
                    sharePW.dismiss();
                }
            });

            sharePW = new PopupWindow(shareView,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // 白色背景
            ColorDrawable cd = new ColorDrawable(0xffffffff);

            // A background drawable is set so the outside-touch and focus settings below take
            // effect and let a tap outside dismiss the popup.
            sharePW.setBackgroundDrawable(cd);
            sharePW.update();
            // 设置弹出窗体可点击
            sharePW.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            sharePW.setTouchable(true);
            sharePW.setOutsideTouchable(true);
            sharePW.setFocusable(true);

            sharePW.showAtLocation((View) findViewById(R.id.webview), Gravity.BOTTOM,
                    0, 0);
            sharePW.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches outside the popup close it and are consumed, and all other touches
                    // go on to the popup's own views.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        sharePW.dismiss();
                        return true;
                    }

                    return false;
                }
            });

            TextView cancelBtn = (TextView) shareView
                    .findViewById(R.id.cancelBtn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (sharePW != null
                            && sharePW.isShowing()) {
                        sharePW.dismiss();
                    }

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
