/*
 * Binds one news item to a list row: refreshView picks the title color from the read state stored
 * by NewsIsReadDao, shows the video badge for the video type, fills title, source and time, and
 * loads the picture. Tapping the delete panel posts a collection request for the item; on success
 * the item is marked, broadcast on EventBus and written back to the DAO.
 */
package com.quatelix.ihealthkeeper.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.BaseHolder;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.dao.NewsIsReadDao;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.model.InfoBean;
import com.quatelix.ihealthkeeper.utils.ImageLoaderUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.weiget.SwipeLayout;

import de.greenrobot.event.EventBus;

public class DiscoNewsHolder extends BaseHolder<InfoBean.InfoListBean> {

	private ImageView mNewsIv;
	private ImageView mVideoIcon;
	private FrameLayout mDeleteFl;
	private TextView mTitleTv;
	private String mTypeId;
	private TextView mAddTv;
	private TextView mAddDateTv;

	private ImageLoaderUtil mImageLoaderUtil;
	private SwipeLayout mSwipeLayout;
	/**
	 * The item currently bound; replaced on each refresh as the row is reused.
	 */
	private InfoBean.InfoListBean infoListBean;

	public DiscoNewsHolder(String typeId, ImageLoaderUtil imageLoaderUtil) {
		mTypeId = typeId;
		mImageLoaderUtil = imageLoaderUtil;
	}

	@Override
	public View initView() {
		View view = View.inflate(UiUtil.getContext(), R.layout.disco_base_list_item, null);
		mNewsIv = (ImageView) view.findViewById(R.id.iv_news_img);
		mVideoIcon = (ImageView) view.findViewById(R.id.iv_video_icon);
		mTitleTv = (TextView) view.findViewById(R.id.tv_news_title);
		mAddTv = (TextView) view.findViewById(R.id.tv_news_add);
		mAddDateTv = (TextView) view.findViewById(R.id.tv_news_add_date);
		mDeleteFl = (FrameLayout) view.findViewById(R.id.fl_delete);
		mSwipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
		return view;
	}

	@Override
	public void refreshView() {
		infoListBean = getT();
		
		InfoBean.InfoListBean bean = NewsIsReadDao.findById(infoListBean.newid);
		// Items stored with isRead "1" get the date color; items with any other value, or absent
		// from the DAO, keep the title color.
		if (bean != null && "1".equals(bean.isRead)) {
			mTitleTv.setTextColor(UiUtil.getColor(R.color.disco_news_date));
		} else {
			mTitleTv.setTextColor(UiUtil.getColor(R.color.disco_news_title));
		}

		if (!"video".equals(mTypeId)) {
			// INVISIBLE rather than GONE keeps the badge's space in the row layout.
			mVideoIcon.setVisibility(View.INVISIBLE);
		} else {
			mVideoIcon.setVisibility(View.VISIBLE);
		}
		mTitleTv.setText(infoListBean.title);
		mAddDateTv.setText(String.format(UiUtil.getString(R.string.disco_news_add_date), infoListBean.source,
				infoListBean.posttime));
		mImageLoaderUtil.display(mNewsIv,infoListBean.pic_url);
		
		// Only a list built with the empty type id keeps its drag edge, so only there can the
		// delete panel be swiped out.
		if(!"".equals(mTypeId)){
			mSwipeLayout.clearDragEdge();
		}
		
		// The listener is set again on every refresh because the row view is reused for other
		// items.
		mDeleteFl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item tapped, kept for the reply: the holder may show another item by then.
				final InfoBean.InfoListBean item = infoListBean;
				RsHealthApi.postDiscoNewsDetailCollection(item.newid, new BaseRequestCallBack() {
					@Override
					public void onSuccess(String result) {
						// isCollection "0" is set on the same object the list shows, before
						// subscribers receive it.
						item.isCollection = "0";
						EventBus.getDefault().post(item);
						
						NewsIsReadDao.update(item);
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						super.onFailure(e, msg);
						ToastUtil.showShortToast(UiUtil.getContext(), UiUtil.getContext().getString(R.string.net_connect_outtime));
					}
					
				});
			}
		});
	}
}
