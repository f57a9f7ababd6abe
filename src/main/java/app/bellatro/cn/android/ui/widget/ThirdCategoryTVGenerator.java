/*
 * Inflates a category name label from widget_green_textview and wires its click either to a
 * ThirdCategoryClickListener built from the category and search type, or to a listener the caller
 * supplies.
 */
package app.bellatro.cn.android.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.listener.ThirdCategoryClickListener;
import app.bellatro.cn.services.model.entity.CategoryEntity;

public class ThirdCategoryTVGenerator {
	public static View generateView(LayoutInflater inflater, CategoryEntity category, int search_type) {

		TextView textView = (TextView) inflater.inflate(R.layout.widget_green_textview, null);
		// The listener is built from the inflater's context, the category and search_type; the
		// overload below skips this and accepts any listener.
		textView.setOnClickListener(new ThirdCategoryClickListener(inflater.getContext(), category,search_type));
		textView.setText(category.name);
		return textView;
	}
	
	public static View generateView(LayoutInflater inflater, CategoryEntity category, View.OnClickListener l) {
		TextView textView = (TextView) inflater.inflate(R.layout.widget_green_textview, null);
		textView.setOnClickListener(l);
		textView.setText(category.name);
		return textView;
	}
	
}
