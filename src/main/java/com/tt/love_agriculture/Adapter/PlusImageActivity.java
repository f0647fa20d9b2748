/*
 * Shows the picked images in a ViewPager, with a "current/total" label that the page listener
 * keeps in step. mPosition tracks the page on screen and is the index that gets deleted. Each
 * deletion edits the local list, sets the result again so the caller gets the latest list, and
 * rebuilds the pager. Deleting the last image closes the page.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tt.love_agriculture.R;

import java.util.ArrayList;

/**
 * Full-size preview of the picked images ("img_list", opened at "position"). Deleting a picture
 * sets result code 11 with the remaining list under "img_list"; deleting the last one closes the
 * page.
 */
public class PlusImageActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TextView positionTv;
    private Button deleteBtn;
    private ArrayList<String> imgList;
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plus_image);

        imgList = getIntent().getStringArrayListExtra("img_list");
        // A missing extra becomes an empty list, so the pager has no pages and the bounds check
        // turns delete into a no-op.
        if (imgList == null) {
            imgList = new ArrayList<String>();
        }
        mPosition = getIntent().getIntExtra("position", 0);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        positionTv = (TextView) findViewById(R.id.position_tv);
        deleteBtn = (Button) findViewById(R.id.delete_btn);
        deleteBtn.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);

        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                showPosition();
            }
        });
        // onPageSelected does not fire when the requested page is already current, such as
        // position 0, so the label is set directly here.
        viewPager.setCurrentItem(mPosition);
        showPosition();
    }

    private void showPosition() {
        // For mPosition 1 of four images the label reads "2/4".
        positionTv.setText((mPosition + 1) + "/" + imgList.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.delete_btn:
                deletePic();
                break;
        }
    }

    private void deletePic() {
        // Guards against an empty list or a stale index.
        if (mPosition >= imgList.size()) {
            return;
        }
        imgList.remove(mPosition);
        Intent intent = new Intent();
        intent.putStringArrayListExtra("img_list", imgList);
        // Set on every deletion, so the last call wins. Leaving without deleting sets no result,
        // and the caller gets the default canceled result.
        setResult(11, intent);
        if (imgList.size() == 0) {
            finish();
            return;
        }
        // Deleting the last page moves back by one. With three images and mPosition 2, the list
        // drops to two and mPosition becomes 1.
        if (mPosition >= imgList.size()) {
            mPosition = imgList.size() - 1;
        }
        // A fresh adapter makes the pager recreate every page. The default PagerAdapter
        // item-position behaviour would keep stale pages after notifyDataSetChanged.
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setCurrentItem(mPosition);
        showPosition();
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new ImageView with no recycling; destroyItem removes it from the
            // container.
            ImageView imageView = new ImageView(PlusImageActivity.this);
            Glide.with(PlusImageActivity.this).load(imgList.get(position)).into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
