/*
 * List adapter that reuses row holders: getView takes the holder from a recycled view's tag or
 * makes one with getHolder, binds the item, and records it as displayed until the ListView moves
 * the row to its scrap heap. It also turns item clicks into data positions for onItemClickInner.
 */
package com.quatelix.ihealthkeeper.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quatelix.ihealthkeeper.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以自动复用Holder的adapter
 */
public abstract class BaseRsAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener, AbsListView.RecyclerListener {
	public List<T> mList ;
	/**
	 * Guarded by its own lock in the recycler callback and in getDisplayHolder.
	 */
	public List<BaseHolder> mDisplayHolderList;
	public ImageLoaderUtil mImageLoaderUtil;
	protected ListView mListView;


	public BaseRsAdapter(ListView listView,List<T> list){
		this.mList = list;
		this.mListView = listView;
		this.mDisplayHolderList = new ArrayList<>();
		this.mImageLoaderUtil = new ImageLoaderUtil();
		// With a null ListView no listeners are set, so clicks and recycling are not reported.
		if(listView != null){
			listView.setOnItemClickListener(this);
			listView.setRecyclerListener(this);
		}
	}
	
	/**
	 * Replaces the list only; the caller must call notifyDataSetChanged.
	 */
	public void setData(List<T> list){
		this.mList = list;
	}
	
	public List<T> getData(){
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		BaseHolder<T> holder;
		if(convertView != null && convertView.getTag() instanceof  BaseHolder){
			holder = (BaseHolder<T>) convertView.getTag();
		}else{
			holder = getHolder();
		}
		holder.setPositon(position);
		holder.setT(mList.get(position));
		mDisplayHolderList.add(holder);
		return holder.getRootView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts header rows: with one header, a tap at list position 3 is item 2.
		onItemClickInner(position - mListView.getHeaderViewsCount());
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		if(view != null ){
			Object tag = view.getTag();
			if(tag instanceof  BaseHolder){
				BaseHolder holder = (BaseHolder) tag;
				synchronized (mDisplayHolderList) {
					mDisplayHolderList.remove(holder);
				}
			}
		}
	}

	public abstract BaseHolder<T> getHolder();

	public abstract void onItemClickInner(int position);

	public List<BaseHolder> getDisplayHolder() {
		synchronized (mDisplayHolderList) {
			// Returns a copy, so callers can iterate while rows are recycled.
			return new ArrayList<BaseHolder>(mDisplayHolderList);
		}
	}
}
