/*
 * Shows news items through DiscoNewsHolder and opens the detail screen for a tapped item, passing
 * its id, content and the list's type id.
 */
package com.quatelix.ihealthkeeper.adapter;

import android.widget.ListView;

import com.quatelix.ihealthkeeper.activitys.DiscoNewsDetailActivity;
import com.quatelix.ihealthkeeper.base.BaseHolder;
import com.quatelix.ihealthkeeper.base.BaseRsAdapter;
import com.quatelix.ihealthkeeper.model.InfoBean;

import java.util.List;

public class DiscoNewsAdapter extends BaseRsAdapter<InfoBean.InfoListBean> {
	
	private String mTypeId;
	
	public DiscoNewsAdapter(ListView mListView, List<InfoBean.InfoListBean> mList,String mTypeId) {
		super(mListView, mList);
		this.mTypeId = mTypeId;
	}
	@Override
	public BaseHolder<InfoBean.InfoListBean> getHolder() {
		// Each holder gets the adapter's type id and its shared image loader.
		return new DiscoNewsHolder(mTypeId,mImageLoaderUtil);
	}

	@Override
	public void onItemClickInner(int position) {
		DiscoNewsDetailActivity.startA(mList.get(position).newid,mList.get(position).content,mTypeId);
	}
}
