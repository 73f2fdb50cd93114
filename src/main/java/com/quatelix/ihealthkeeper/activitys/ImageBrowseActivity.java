/*
 * Pages through a set of images passed as a URL array extra, starting at a given index, with a row
 * of dots marking the current page. initData builds one dot per URL and attaches the adapter,
 * which creates an image view per page and loads it through ImageLoaderUtil. Page changes enable
 * only the matching dot, and tapping any image closes the screen.
 */
package com.quatelix.ihealthkeeper.activitys;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.utils.DisplayUtil;
import com.quatelix.ihealthkeeper.utils.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * 图片浏览页面
 */
public class ImageBrowseActivity extends RsBaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Extras read by initData: a String array of image URLs and the start index.
     */
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    private ArrayList<String> imageUrlList = new ArrayList<>();
    private ArrayList<ImageView> dotList = new ArrayList<>();

    private ViewPager mViewPager;
    private LinearLayout mDotContainer;
    private int pagerPosition;
    private ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();


    @Override
    public void initContentView() {
        setContentView(R.layout.activity_image_browse);
    }

    @Override
    public void initView() {
        mViewPager = (ViewPager) findViewById(R.id.vp_browse);
        mDotContainer = (LinearLayout) findViewById(R.id.ll_dot);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String[] urls = null;
        if (intent != null) {
            // The start index defaults to 0 when the extra is absent.
            pagerPosition = intent.getIntExtra(EXTRA_IMAGE_INDEX, 0);
            urls = intent.getStringArrayExtra(EXTRA_IMAGE_URLS);
        }
        imageUrlList.clear();
        dotList.clear();
        // imageUrlList and dotList are filled in the same loop, so index i of each always refers
        // to the same image.
        for (int i = 0; i < urls.length; i++) {
            imageUrlList.add(urls[i]);
            //初始化小点点
            ImageView imageDot = new ImageView(mActivity);
            imageDot.setBackgroundResource(R.drawable.dot_selector);
            // Only the first dot starts enabled; a different start index is corrected when
            // setCurrentItem fires onPageSelected.
            if (i == 0)
                imageDot.setEnabled(true);
            else
                imageDot.setEnabled(false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Leaves a 3dp gap, converted to pixels, to the right of each dot.
            params.setMargins(0, 0, DisplayUtil.dip2px(mActivity, 3), 0);
            imageDot.setLayoutParams(params);

            mDotContainer.addView(imageDot);
            dotList.add(imageDot);
        }

        ImageBrowseAdapter mImageBrowseAdapter = new ImageBrowseAdapter();
        mViewPager.setAdapter(mImageBrowseAdapter);

    }

    @Override
    public void initListener() {
        // The listener is registered before setCurrentItem so a start index of, say, 2 triggers
        // onPageSelected(2) and moves the enabled dot there.
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(pagerPosition);
    }

    /**
     * Every page's image view uses this activity as its click listener, so tapping any image
     * closes the browser.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Each page is a fresh ImageView used as its own key object, which is why isViewFromObject
     * compares by identity and destroyItem removes the view itself.
     */
    private class ImageBrowseAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageUrlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(mActivity);
            iv.setOnClickListener(ImageBrowseActivity.this);
            imageLoaderUtil.display(iv, imageUrlList.get(position));
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Leaves exactly one dot enabled, e.g. with 4 images and page 2 selected, dots 0, 1 and 3
        // are disabled.
        for (int i = 0; i < dotList.size(); i++) {
            if (i == position)
                dotList.get(i).setEnabled(true);
            else
                dotList.get(i).setEnabled(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
