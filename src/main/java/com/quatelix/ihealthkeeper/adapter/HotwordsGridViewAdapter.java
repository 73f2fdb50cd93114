/*
 * Fills a grid with hot search words, at most nine, shortening long ones.
 */
package com.quatelix.ihealthkeeper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.model.HotWordsBean;
import com.quatelix.ihealthkeeper.utils.ViewHolder;

public class HotwordsGridViewAdapter extends BaseAdapter {
	private Context context;
	private HotWordsBean hotWordsBean;

	public HotwordsGridViewAdapter(Context context, HotWordsBean hotWordsBean) {
		this.context = context;
		this.hotWordsBean = hotWordsBean;
	}
	@Override
	public int getCount() {
		 // Caps the count at 9: with 12 keywords only the first 9 are shown; with 4, all 4.
		 return hotWordsBean.keylist.size()<9?hotWordsBean.keylist.size():9;
	}

	@Override
	public Object getItem(int position) {
		return hotWordsBean.keylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled cell is reused and only its text is reset.
			convertView = LayoutInflater.from(context).inflate(R.layout.hot_words, null);
		}
		TextView bt_hotword = ViewHolder.get(convertView, R.id.bt_hotword);

		// Words longer than five characters become their first four plus "...": a seven-character
		// word shows as four characters and the ellipsis, while a five-character word is shown
		// whole.
		if (hotWordsBean.keylist.get(position).length() > 5) {
			bt_hotword.setText(hotWordsBean.keylist.get(position).substring(0, 4) + "...");
		} else {
			bt_hotword.setText(hotWordsBean.keylist.get(position));
		}
		return convertView;
	}
}
