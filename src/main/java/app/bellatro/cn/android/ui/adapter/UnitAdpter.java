/*
 * Offers a fixed set of Chinese unit names as list rows and passes the tapped unit to the
 * UnitChangeListener given at construction, with a second argument of 0. It reuses the
 * three-category row layout and its category_name_tv text view for each unit.
 */
package app.bellatro.cn.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.listener.UnitChangeListener;

import org.hm.aloha.android.ui.util.ViewHolder;

/**
 * 单位的listAdapter
 */
public class UnitAdpter extends BaseAdapter {
    private Context mContext ;
    /**
     * The order of this array sets each unit's row position and item id; getItem returns the
     * string at that index.
     */
    private String[] unitList = {"斤", "吨", "个", "支", "包", "箱", "升", "米",
            "袋", "公斤", "条", "棵", "头", "盒", "厅", "毫升", "克", "只", "台", "颗", "千克", "株",
            "尾", "匹", "枚", "对", "把", "盆", "组", "件", "打", "瓶", "辆", "平方", "桶", "罐",
            "扎", "本", "期", "坛", "饼", "苗", "片","块"};

    private boolean isDialog = false;
    private UnitChangeListener unitChangeListener = null;

    public UnitAdpter(Context context,
                      UnitChangeListener unitChangeListener) {
        this.mContext = context;
        this.unitChangeListener = unitChangeListener;
    }

    @Override
    public int getCount() {
        return unitList != null ? unitList.length : 0;
    }

    @Override
    public String getItem(int position) {
        return unitList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // On reuse only the text and the click listener change, which is enough for a recycled row
        // to show and report the right unit.
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.listitem_three_category, null);
        }
        TextView category_name_tv = (TextView) ViewHolder.get(convertView,
                R.id.category_name_tv);
        final String unit = getItem(position);
        category_name_tv.setText(unit);
        //点击后，改变单位
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the listener passed to the constructor being non-null; the second
                // argument is always 0.
                unitChangeListener.unitChange(unit, 0);
            }
        });
        return convertView;
    }

    public boolean isDialog() {
        return isDialog;
    }

    public void setDialog(boolean isDialog) {
        this.isDialog = isDialog;
    }

}
