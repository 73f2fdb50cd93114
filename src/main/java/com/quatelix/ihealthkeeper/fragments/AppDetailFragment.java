/*
 * Shows one app's details from an AppDetailBean. initView finds the text views, the label tag
 * cloud, the classify row and the horizontal screenshot list, and initData fills them from the
 * bean. Labels and screenshot URLs are copied into local lists first. Each label becomes a white
 * TextView on a randomly picked background, and the type name becomes an underlined blue TextView
 * added to the classify row. Screenshots go to ShowImagesAdapter, whose items open
 * ImageBrowseActivity at the tapped index with the whole URL list.
 */
package com.quatelix.ihealthkeeper.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.ImageBrowseActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.model.AppDetailBean;
import com.quatelix.ihealthkeeper.utils.DisplayUtil;
import com.quatelix.ihealthkeeper.utils.ImageLoaderUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.view.HorizontalListView;
import com.quatelix.ihealthkeeper.view.TagCloudView;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用详情
 */
@SuppressLint("ValidFragment")
public class AppDetailFragment extends RsBaseFragment {

	private TextView mDeveloperTv,mSafeCheckTv,mVersionTv,mUpdateTime,mExplainTv,mLabelTv;
	private LinearLayout mClassifyContainer;
	private TagCloudView mLabelContainer;
	/**
	 * Static, so the bean given to the most recent one-argument constructor is seen by every
	 * instance, including ones made with the no-argument constructor.
	 */
	private static AppDetailBean mAppDetailBean;
	private HorizontalListView mHorizListView;
	private TextView mUnderLineTv;
	private String typeid,typename;
	private static final String CLASSIFY = "classify";
	//随机产生的标签颜色
	private int[] labelColors = new int[] {0xff8b77f0,0xfff8a058,0xff56cbae};
	//标签
	private List<String> labelList = new ArrayList<String>();
	//应用图片地址
	private List<String> imageUrlList = new ArrayList<String>();

	public AppDetailFragment (){
		
	}
	/**
	 * Keeps the bean in the static field rather than in fragment arguments, and initData reads it
	 * from there.
	 */
	public AppDetailFragment (AppDetailBean mAppDetailBean ){
		AppDetailFragment.mAppDetailBean = mAppDetailBean;
	}
	
	@Override
	protected View initContentView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_app_detail, null);
		return view;
	}

	@Override
	protected void initView() {
		mDeveloperTv = (TextView)view.findViewById(R.id.tv_app_detail_developer);//开发商
		mSafeCheckTv = (TextView)view.findViewById(R.id.tv_app_detail_safe_check);//安全检测
		mVersionTv = (TextView)view.findViewById(R.id.tv_app_detail_version);//版本
		mUpdateTime = (TextView)view.findViewById(R.id.tv_app_detail_update_time);//更新时间
		mExplainTv = (TextView)view.findViewById(R.id.tv_app_detail_explain);//应用说明
		mClassifyContainer = (LinearLayout)view.findViewById(R.id.ll_classify);//分类
		mLabelContainer = (TagCloudView)view.findViewById(R.id.ll_label);//标签
		mLabelTv = (TextView)view.findViewById(R.id.tv_app_detail_label);//如果没有标签,显示应用没有标签
		mHorizListView = (HorizontalListView)view.findViewById(R.id.hlv_app_detail_show_images);//图片展示
		// Built in code rather than found in the layout; initData styles it and appends it to
		// mClassifyContainer.
		mUnderLineTv = new TextView(mContext);//分类
	}

	@Override
	protected void initListener() {
		mUnderLineTv.setOnClickListener(this);
		mUnderLineTv.setTag(CLASSIFY);
	}

	@Override
	protected void initData() {
		// Clearing the tag cloud and both lists first means a repeated initData starts from empty
		// instead of appending duplicates.
		mLabelContainer.removeAllViews();
		labelList.clear();
		imageUrlList.clear();
		//没有获取到相关数据
		if(mAppDetailBean == null ){
			ToastUtil.showShortToast(mContext, "没有获取到相关数据");
			return;
		}
		for(int i = 0 ;i<mAppDetailBean.app_label.size();i++){
			labelList.add(mAppDetailBean.app_label.get(i));
		}
		for(int i = 0 ;i<mAppDetailBean.pic_list.size();i++){
			imageUrlList.add(mAppDetailBean.pic_list.get(i));
		}
		
		
		mDeveloperTv.setText(String.format(getString(R.string.app_detail_developer), mAppDetailBean.author_name));
		// "1".equals(...) also works when istest is null: "1" shows the passed text, while "0",
		// any other text or null shows the failed text.
		mSafeCheckTv.setText(String.format(getString(R.string.app_detail_safe_check), "1".equals(mAppDetailBean.istest)?"通过":"未通过"));
		mVersionTv.setText(String.format(getString(R.string.app_detail_version), mAppDetailBean.app_version));
		mUpdateTime.setText(String.format(getString(R.string.app_detail_update_time), mAppDetailBean.update_time));
		mExplainTv.setText(mAppDetailBean.app_detail);

		//图片展示
		if(!imageUrlList.isEmpty()){
			// The adapter receives imageUrlList itself, not a copy, so a later clear of that list
			// also empties what the adapter holds.
			ShowImagesAdapter mShowImagesAdapter = new ShowImagesAdapter(imageUrlList);
			mHorizListView.setAdapter(mShowImagesAdapter);
		}else{
			// With no screenshots the whole strip is hidden, and nothing here makes it visible
			// again if a later call has images.
			mHorizListView.setVisibility(View.GONE);
		}
		
		// One LayoutParams object with 5 dp right and bottom margins is shared by every label view
		// and by mUnderLineTv, so changing it changes all of them.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, DisplayUtil.dip2px(mContext, 5),DisplayUtil.dip2px(mContext, 5));
		
		//标签
		if(!labelList.isEmpty()){
			for(int i = 0;i<labelList.size();i++){
				TextView labelTv = new TextView(mContext);
				labelTv.setText(labelList.get(i));
				labelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				labelTv.setTextColor(getResources().getColor(R.color.white));
				// Math.random() is in [0,1), so multiplying by 3 and casting to int gives 0, 1 or
				// 2, a valid index into the three labelColors. For example, 0.72 gives 2.
				labelTv.setBackgroundColor(labelColors[(int)(Math.random()*3)]);
				labelTv.setPadding(DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 2), DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 2));
				labelTv.setLayoutParams(params);
				mLabelContainer.addView(labelTv);
			}
		}else{
			// Only the caption is hidden when there are no labels; the empty tag cloud stays in
			// place.
			mLabelTv.setVisibility(View.GONE);
		}
		
		//分类
		mUnderLineTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mUnderLineTv.setTextColor(getResources().getColor(R.color.blue_13));
		// setFlags replaces all paint flags with UNDERLINE_TEXT_FLAG, so anti-aliasing has to be
		// switched back on in the next line.
		mUnderLineTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mUnderLineTv.getPaint().setAntiAlias(true);//抗锯齿
		mUnderLineTv.setText(mAppDetailBean.type_name);
		mUnderLineTv.setLayoutParams(params);
		mClassifyContainer.addView(mUnderLineTv);
		
		typeid = mAppDetailBean.type_id;
		typename = mAppDetailBean.type_name;
	}

	@Override
	public void onClick(View v) {
		
	}
	/**
	 * 适配器基类
	 *
	 * @param <T>
	 */
	public abstract class BaseMyAdapter<T> extends BaseAdapter {
		/**
		 * Holds the caller's list by reference, and getCount, getItem and getView read it live, so
		 * notifyDataSetChanged is needed after the list changes.
		 */
		public List<T> list;

		public BaseMyAdapter(List<T> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public T getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an item's id changes if items move.
			return position;
		}

		@Override
		public abstract View getView(int position, View convertView,	ViewGroup parent);
	}
	
	/**
	 * Binds each screenshot URL to a fixed-size ImageView inside lv_app_detail_image_item and
	 * turns a single tap into a launch of the image browser.
	 */
	private class ShowImagesAdapter extends BaseMyAdapter<String> {
		private ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();

		public ShowImagesAdapter(List<String> list) {
			super(list);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its ImageView cached in a ViewHolder tag. A recycled row
			// gets its holder back from the tag.
			if (convertView == null) {
				convertView = View.inflate(mContext,R.layout.lv_app_detail_image_item, null);
				holder = new ViewHolder();
				holder.mShowIv = (ImageView)convertView.findViewById(R.id.iv_app_detail_show_image);
				
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each image is 160 by 280 dp. Only items after the first get a 10 dp left margin, so
			// the gap sits between images and not before the first; the params are rebuilt on
			// every bind.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(mContext, 160), DisplayUtil.dip2px(mContext, 280));
			if(position == 0){
				params.setMargins(0, 0, 0, 0);
			}else{
				params.setMargins(DisplayUtil.dip2px(mContext, 10), 0, 0, 0);
			}
			
			holder.mShowIv.setLayoutParams(params);
			
			imageLoaderUtil.display(holder.mShowIv, list.get(position));
			
			// A new detector is built on every bind so its tap handler captures the current
			// position, even when the row view was recycled from another index.
			final GestureDetector mGesture = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					Intent intent = new Intent(mContext,ImageBrowseActivity.class);
					// Passes the whole URL list as an array plus the tapped position, so the
					// browser opens at the same image and can page through the rest.
					intent.putExtra(ImageBrowseActivity.EXTRA_IMAGE_URLS, list.toArray(new String[list.size()]));
					intent.putExtra(ImageBrowseActivity.EXTRA_IMAGE_INDEX, position);
					mContext.startActivity(intent);
					return true;
				}
				
			});
			
			holder.mShowIv.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mGesture.onTouchEvent(event);
					// Returning true consumes every event, so the detector sees the full
					// down-to-up sequence it needs to recognise a single tap.
					return true;
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Caches the row's ImageView so recycled rows skip findViewById.
	 */
	class ViewHolder{
		ImageView mShowIv;
	}

}
