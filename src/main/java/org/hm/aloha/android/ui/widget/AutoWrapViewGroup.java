/*
 * Places children left to right like a flow layout, wrapping to a new row when the next child
 * would pass the group's width. onMeasure measures each child at its natural size and adds up row
 * heights, with view_v_margin between rows. onLayout repeats the same walk with the measured
 * sizes, so both must keep the same wrapping rule or children will fall outside the measured
 * height. Each row is as tall as its tallest child. Once row_num rows are filled, the remaining
 * children are not placed. The setters only store values, which take effect on the next measure
 * and layout pass.
 */
package org.hm.aloha.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.bellatro.cn.R;

/**
 * 自动换行，横向平铺。
 *
 */
public class AutoWrapViewGroup extends ViewGroup {
    /**
     * 左右边距。
     */
    private int side_margin = 0;

    /**
     * View之间的上下边距。
     */
    private int view_v_margin = 40;

    /**
     * View之间的左右边距。
     */
    private int view_h_margin = 30;

    /**
     * 最多显示的行数。
     */
    private int row_num = Integer.MAX_VALUE;

    public AutoWrapViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AutoWrapViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoWrapViewGroup(Context context) {
        super(context);
        init(context);
    }

    /**
     * Maximum number of rows; children that would need another row are not laid out.
     */
    public void setRow_num(int row_num) {
        this.row_num = row_num;
    }

    public void setView_v_margin(int view_v_margin) {
        this.view_v_margin = view_v_margin;
    }

    public void setSide_margin(int side_margin) {
        this.side_margin = side_margin;
    }

    public void setView_h_margin(int view_h_margin) {
        this.view_h_margin = view_h_margin;
    }

    /**
     * Replaces the field defaults with dimension resources; every constructor calls this, so the
     * initial 40 and 30 never apply.
     */
    private void init(Context context) {
        side_margin = 0;
        view_v_margin = context.getResources().getDimensionPixelSize(R.dimen.margin_view_vertical);
        view_h_margin = context.getResources().getDimensionPixelSize(R.dimen.padding_horizontal_content);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int child_num = getChildCount();
        // Width available for rows, in the group's own coordinates.
        int w = r - l;
        int xx = side_margin;
        int yy = 0;
        int rowNum = 1;
        int row_h = 0;
        int i = 0;

        while (i < child_num) {
            View view = getChildAt(i);
            int child_w = view.getMeasuredWidth();
            int child_h = view.getMeasuredHeight();
            // xx is now the right edge this child would have if placed on the current row.
            xx += child_w;

            // 只有当前行已有View时才换行，避免过宽的View反复换行
            if (xx > w && xx - child_w != side_margin) {
                // The row advances by the height of the tallest child in the row.
                xx = side_margin;
                yy += row_h;
                row_h = 0;
                rowNum++;
                // Children from here on are not laid out in this pass.
                if (rowNum > row_num) {
                    break;
                } else {
                    yy += view_v_margin;
                }
                // Step back so the same child is retried at the start of the new row.
                --i;
            } else {
                // Example with side_margin 0, view_h_margin 30 and a child 100 wide: xx goes 0 to
                // 100 to 130, so the child spans 0 to 100 and the next one starts at 130.
                xx += view_h_margin;
                row_h = Math.max(row_h, child_h);
                view.layout(xx - child_w - view_h_margin, yy, xx - view_h_margin, yy + child_h);
            }
            ++i;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int xx = side_margin;
        int yy = 0;
        int child_num = getChildCount();
        int rowNum = 1;
        int row_h = 0;
        int w = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
        int i = 0;
        while (i < child_num) {
            View view = getChildAt(i);
            // UNSPECIFIED lets each child take its natural size, so a child is not clamped to w.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int child_w = view.getMeasuredWidth();
            int child_h = view.getMeasuredHeight();
            xx += child_w;

            // 只有当前行已有View时才换行，避免过宽的View反复换行
            if (xx > w && xx - child_w != side_margin) {
                // Example with w 300, side_margin 0, gap 30 and widths 200 and 150: after the
                // first child xx is 230, and the second pushes it to 380 > 300 on a non-empty row,
                // so xx resets and that child is retried on row 2.
                xx = side_margin;
                yy += row_h;
                row_h = 0;
                rowNum++;
                if (rowNum > row_num) {
                    break;
                } else {
                    yy += view_v_margin;
                }
                // Same retry as in onLayout; the finished row's height is already in yy.
                i--;
            } else {
                xx += view_h_margin;
                row_h = Math.max(row_h, child_h);
            }

            // The last row's height is added once, on the final child. A break at row_num has
            // already added the previous row's height.
            if (i >= child_num - 1) {
                yy += row_h;
            }
            i++;
        }

        // The reported width is always the full spec size, whatever the widest row needs.
        xx = w;
        setMeasuredDimension(xx, yy);
    }

}
