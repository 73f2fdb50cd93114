package com.quatelix.ihealthkeeper.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Adapter row helper: child views found once per row are kept in a SparseArray stored as the
 * row view's tag, so later getView calls on a recycled row skip findViewById.
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = convertView.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
