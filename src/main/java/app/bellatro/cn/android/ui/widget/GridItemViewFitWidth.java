/*
 * LinearLayout that, on every measure pass, resizes its goods_icon_iv child to a square as wide as
 * the width it is offered, and then measures normally.
 */
package app.bellatro.cn.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.bellatro.cn.R;

public class GridItemViewFitWidth extends LinearLayout {

	public GridItemViewFitWidth(Context context) {
		super(context);
		init();
	}

	public GridItemViewFitWidth(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GridItemViewFitWidth(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);
		// A goods_icon_iv descendant is required; without one, findViewById returns null and the
		// next line throws.
		View child = findViewById(R.id.goods_icon_iv);
		// A width of 180 gives a 180 x 180 icon. New params are set on every pass, before the
		// children are measured.
		child.setLayoutParams(new LinearLayout.LayoutParams(specWidth, specWidth));

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
