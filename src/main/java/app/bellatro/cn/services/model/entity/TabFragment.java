package app.bellatro.cn.services.model.entity;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * One tab of a view pager screen: the tab's title view and the fragment shown as its page.
 */
public class TabFragment {
	private Fragment fragment;
	private View title;

	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public View getTitle() {
		return title;
	}

	public void setTitle(View title) {
		this.title = title;
	}
}
