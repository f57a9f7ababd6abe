package org.hm.aloha.android.ui.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Row view cache for adapters: the child views found in a row are kept in a SparseArray stored as
 * the row's tag, so each id is looked up with findViewById only once per row.
 */
public class ViewHolder {

    private ViewHolder() {
    }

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
