/*
 * Inflates the text_tag layout without a parent, sets its text and returns it for the caller to
 * add to a container.
 */
package app.bellatro.cn.android.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.bellatro.cn.R;

public class PurchaserTagTVGenerator {

	public static View generateView(LayoutInflater inflater, String text) {
		TextView textView = (TextView) inflater.inflate(R.layout.text_tag, null);
		textView.setText(text);
		return textView;
	}
}
