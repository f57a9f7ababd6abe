/*
 * Shows a full-width dialog that lists attribute tags, grouped under the children of a type tag,
 * and lets the user toggle each tag on or off. The constructor first inflates the layout and wires
 * the buttons. It then builds one titled, wrapping row of tag views per group, and every tag view
 * edits the same working selection map, which starts as a copy of the caller's map. Confirm posts
 * that map on the default EventBus and closes the dialog. Cancel and outside touches close it
 * without posting, so the caller's own map is not touched here.
 */
package app.bellatro.cn.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.widget.AttrTagTVGenerator;
import app.bellatro.cn.services.model.entity.BaseTag;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.hm.aloha.android.ui.util.ViewHolder;
import org.hm.aloha.android.ui.widget.AutoWrapViewGroup;

public class AttrTagListDialog extends Dialog implements android.view.View.OnClickListener {

    private Context mContext;

    private View cancel, confirm;

    private LinearLayout dialog_tags_ll;

    private TextView dialog_title_tv;

    /**
     * Working selection keyed by tag id. initDialog replaces it with a copy of the caller's map,
     * so toggles stay local until confirm.
     */
    private HashMap<String, BaseTag> mSelectedTags;

    public AttrTagListDialog(Context context, BaseTag tag, HashMap<String, BaseTag> selectedTags) {
        super(context, R.style.UpdateDialogTheme);
        mContext = context;
        mSelectedTags = new HashMap<String, BaseTag>();
        init();
        // Runs after init because the group rows are added to dialog_tags_ll, which init looks up.
        initDialog(context, tag, selectedTags);
    }

    private void init() {
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_attrtag);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width equals the screen width in pixels, e.g. 1080 on a 1080-pixel-wide display, and
        // the height follows the content.
        lp.width = dm.widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        cancel = findViewById(R.id.cancel);
        confirm = findViewById(R.id.confirm);
        dialog_title_tv = (TextView)findViewById(R.id.dialog_title_tv);

        dialog_title_tv.setText(R.string.attr);
        dialog_tags_ll = (LinearLayout)findViewById(R.id.dialog_tags_ll);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);

        setCanceledOnTouchOutside(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                cancel();
                break;
            case R.id.confirm:
                // Posts the map object itself, so it holds both the pre-selected tags passed in
                // and any tags toggled while the dialog was open.
                EventBus.getDefault().post(mSelectedTags);
                dismiss();
                break;
            default:
                break;
        }

    }


    /**
     * Appends rows without clearing earlier ones, so a second call adds the groups again. A null
     * typeTag adds nothing, and a null selectedTags keeps the current map, which starts empty.
     */
    public void initDialog(Context context, BaseTag typeTag, HashMap<String, BaseTag> selectedTags) {
        if (typeTag != null) {
            if(selectedTags != null) {
                mSelectedTags = new HashMap<String, BaseTag>(selectedTags);
            }
            for (BaseTag grouptag : typeTag.childs) {
                // Groups whose name equals this literal are left out of the dialog entirely.
                if(grouptag.name.equals("采购模式")) {
                    continue;
                }
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.widget_grouptags, null);
                final TextView group_tag_tv = ViewHolder.get(view, R.id.group_tag_tv);
                group_tag_tv.setText(grouptag.name);
                AutoWrapViewGroup attr_tags_vg = ViewHolder.get(view, R.id.attr_tags_vg);
                attr_tags_vg.setView_h_margin(mContext.getResources().getDimensionPixelSize(R.dimen.padding_horizontal_content));
                attr_tags_vg.setView_v_margin(mContext.getResources().getDimensionPixelSize(R.dimen.margin_view_vertical));
                for(BaseTag attrTag : grouptag.childs) {
                    View attrView = AttrTagTVGenerator.generateView(inflater, attrTag, new AttrTagOnClickListener());
                    // Pre-selects tags whose id is already a key in the map, e.g. a tag with id
                    // "12" shows as selected if the caller passed a map holding key "12".
                    if(mSelectedTags.get(attrTag.id) != null) {
                        attrView.setSelected(true);
                    }
                    attr_tags_vg.addView(attrView);
                }
                dialog_tags_ll.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private class AttrTagOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Toggles first and then reads the new state: selecting adds the tag under its id, and
            // deselecting removes that id. The view's tag must be the BaseTag, as the cast
            // expects.
            v.setSelected(!v.isSelected());
            BaseTag attrTag = (BaseTag) v.getTag();
            if(v.isSelected()) {
                mSelectedTags.put(attrTag.id, attrTag);
            } else {
                mSelectedTags.remove(attrTag.id);
            }
        }
    }
}
