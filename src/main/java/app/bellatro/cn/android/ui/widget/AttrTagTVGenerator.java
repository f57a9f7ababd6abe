/*
 * Inflates a TextView for a tag and labels it with the tag's name. The tag object is stored as the
 * view's tag, so one shared click listener can recover the clicked tag through getTag.
 */
package app.bellatro.cn.android.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.services.model.entity.BaseTag;

public class AttrTagTVGenerator {

    public static View generateView(LayoutInflater layoutInflater, BaseTag attrTag, View.OnClickListener clickListener) {
        TextView textView = (TextView) layoutInflater.inflate(R.layout.widget_attrtag_textview, null);
        textView.setText(attrTag.name);
        textView.setTag(attrTag);
        textView.setOnClickListener(clickListener);
        return textView;
    }
}
