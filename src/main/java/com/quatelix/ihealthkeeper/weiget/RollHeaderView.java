/*
 * Shows a looping image banner with one indicator dot per image and an optional title. setImgUrl
 * stores the urls, rebuilds the dots and attaches or refreshes a ViewPager adapter whose page
 * count is practically endless. Every pager position is folded back to a data index with position
 * % size, both for the image it loads and for the index handed to the click listener. Page changes
 * arrive in onPageSelected, which moves the highlighted dot and, when titles are on, shows the
 * title for the same index. setTitle must have supplied the titles before a page is selected with
 * titles on.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.utils.DisplayUtil;
import com.quatelix.ihealthkeeper.utils.ImageLoaderUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义轮滑页面效果
 */
public class RollHeaderView extends FrameLayout implements ViewPager.OnPageChangeListener{
	
	private LinearLayout mDotLl;// 轮播条目指示器
	private ViewPager mViewPager;// 轮播视图
	private TextView mTitleTv;// 轮播标题
	private RelativeLayout mTitleRl;
	private List<ImageView> dotList = null;// 轮播条目指示器容器
	private MyAdapter mAdapter = null;// 轮播适配器
	private ImageLoaderUtil mImageLoaderUtil = null;// 图片加载器
	private int prePosition = 0;// 上一位置
	private List<String> mTitleList;// 标题集合
	private List<String> mUrlList;// url集合
	private boolean isShowTitle;// 是否展示标题
	private Context mContext;// 与控件绑定的activity
	private HeaderViewClickListener headerViewClickListener;// 对外暴露的eventListener

	public RollHeaderView(Context context) {
		this(context,null);
	}

	public RollHeaderView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public RollHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		// initView must run before initListener, because mViewPager only exists once the layout is
		// inflated and looked up.
		initView();
		initData();
		initListener();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// Inflating with this view as the root attaches the layout under this FrameLayout, so the
		// findViewById calls below search it.
		View.inflate(mContext, R.layout.disco_base_header, this);
		mViewPager = (ViewPager) findViewById(R.id.vp_base_disco);
		mDotLl = (LinearLayout) findViewById(R.id.ll_dot_base_disco);
		mTitleTv = (TextView) findViewById(R.id.tv_base_disco);
		mTitleRl = (RelativeLayout) findViewById(R.id.rl_base_disco);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		if (dotList == null) {
			dotList = new ArrayList<ImageView>();
		}
		if (mImageLoaderUtil == null) {
			mImageLoaderUtil = new ImageLoaderUtil();
		}
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		// This view listens to its own pager; only page selection does work, and the two scroll
		// callbacks are empty.
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * 设置标题集合
	 * @param list
	 */
	public void setTitle(List<String> list) {
		this.mTitleList = list;
		// The list must not be null, since it is logged through toString.
		LogUtil.d(" gyw mTitleList >>> " + list.toString());
	}
	
	/**
	 * 设置图片url集合
	 * @param list
	 */
	public void setImgUrl(List<String> list,HeaderViewClickListener headerViewClickListener) {
		this.mUrlList = list;
		this.headerViewClickListener = headerViewClickListener;
		// A null or empty list keeps the old dots, but the adapter is still refreshed below, so
		// the pager then has no pages. The list itself must not be null, because its size is read
		// when the start item is chosen.
		if(mUrlList != null && !mUrlList.isEmpty()) {
			dotList.clear();
			mDotLl.removeAllViews();
			// prePosition is reset together with the dots, so it stays a valid index into the new
			// dotList.
			prePosition = 0;
			// 添加点
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < mUrlList.size(); i++) {
				ImageView dotIv = new ImageView(mContext);
				// The first dot starts with tip02, the drawable onPageSelected gives the current
				// page; all other dots get tip01.
				if (i == 0) {
					dotIv.setBackgroundResource(R.drawable.discover_banner_tip02);
				} else {
					dotIv.setBackgroundResource(R.drawable.discover_banner_tip01);
				}
				params.setMargins(0, 0, DisplayUtil.dip2px(mContext, 5), 0);
				dotIv.setLayoutParams(params);
				mDotLl.addView(dotIv);
				dotList.add(dotIv);
			}
		}
		
		// The adapter is created only once. Later calls notify it, and because getItemPosition
		// returns POSITION_NONE, the pager builds its pages again.
		if (mAdapter == null) {
			mAdapter = new MyAdapter();
			mViewPager.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		// Starting far from position 0 lets the user swipe backwards as well. For example, 3 urls
		// start at item 10003, which is data index 10003 % 3 = 2.
		mViewPager.setCurrentItem(list.size() + 10000);
	}

	@Override
	public void onPageSelected(int index) {
		if(isShowTitle) {
			// The title list needs at least as many entries as there are dots, because the index
			// is taken modulo the dot count.
			mTitleTv.setText(mTitleList.get(index % dotList.size()));
		}
		// prePosition holds a data index, not a pager position; setImgUrl resets it with the dots,
		// so it stays inside dotList.
		dotList.get(prePosition).setBackgroundResource(R.drawable.discover_banner_tip01);
		// dotList is not empty here: with an empty url list the adapter has no pages, so no page
		// is selected.
		dotList.get(index % dotList.size()).setBackgroundResource(R.drawable.discover_banner_tip02);
		prePosition = index % dotList.size();
	}
	
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	/**
	 * 适配器类
	 */
	private class MyAdapter extends PagerAdapter {
		/**
		 * Views removed in destroyItem are kept here and reused by instantiateItem, so new
		 * ImageViews are made only when the cache is empty.
		 */
		private List<ImageView> imgCache = new ArrayList<ImageView>();
		@Override
		public int getCount() {
			// A near-endless count makes the banner loop. Every position is mapped back to real
			// data with position % size; an empty url list has no pages.
			return mUrlList == null || mUrlList.isEmpty() ? 0 : Integer.MAX_VALUE;
		}

		/**
		 * Pages built before a refresh are built again, so they show the new urls.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		/**
		 * 复用缓存中的ImageView，按position取模加载对应图片
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView iv = null;
			if (imgCache.size() > 0) {
				iv = imgCache.remove(0);
			} else {
				iv = new ImageView(mContext);
			}
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// A new listener is set each time a view is used, so a reused view reports the index
			// of its current page. For example, position 10004 with 3 urls reports 2.
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					headerViewClickListener.HeaderViewClick(position % mUrlList.size());
				}
			});
			mImageLoaderUtil.display(iv, mUrlList.get(position % mUrlList.size()));
			container.addView(iv);
			return iv;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only ImageViews are put back in the cache; instantiateItem returns nothing else.
			if (object != null && (object instanceof ImageView)) {
				ImageView iv = (ImageView) object;
				container.removeView(iv);
				imgCache.add(iv);
			}
		}
	}

	/**
	 * 图片点击事件监听器
	 */
	public interface HeaderViewClickListener {
		public void HeaderViewClick(int position);
	}
	
	/**
	 * 是否显示标题
	 * @param showTitle
	 */
	public void isShowTitle(boolean showTitle) {
		// The pager height follows the screen height. Hidden titles give a quarter of it (1920px
		// gives 480), and shown titles divide it by 3.2 (1920px gives 600). The title bar
		// background also switches between transparent and the bottom color.
		this.isShowTitle = showTitle;
		ViewGroup.LayoutParams vParams = mViewPager.getLayoutParams();
		if(!showTitle) {
			mTitleRl.setBackgroundColor(UiUtil.getColor(android.R.color.transparent));
			vParams.height = DisplayUtil.getMobileHeight(mContext) / 4;
		} else {
			mTitleRl.setBackgroundColor(UiUtil.getColor(R.color.disco_bottom_bg_color));
			vParams.height = (int) (DisplayUtil.getMobileHeight(mContext) / 3.2);
		}
		mViewPager.setLayoutParams(vParams);
	}
}
