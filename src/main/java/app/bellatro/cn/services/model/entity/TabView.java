package app.bellatro.cn.services.model.entity;

import android.view.View;

/**
 * One tab of a view pager built from plain views: the tab's title view and its page view.
 */
public class TabView {
	private View title;
	private View view;

	public View getTitle() {
		return title;
	}

	public void setTitle(View title) {
		this.title = title;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
