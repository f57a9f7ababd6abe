/*
 * Shows a search screen where the user picks a search category and sees up to ten stored search
 * history entries. The chosen category is kept as an integer tag on the title bar's search field.
 * setSearchType sets it from initData, from the category dialog's onItemSelected callback, or from
 * a tapped history row. Searches run through one SearchActionListener attached to both the search
 * icon and the keyboard action. A history row fills in its keywords and category, then calls that
 * listener as if the icon were tapped. The history list is rebuilt in initData, on every onResume
 * and after clearing.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.dialog.SearchTypeDialog;
import app.bellatro.cn.android.ui.listener.OnItemSelectedListener;
import app.bellatro.cn.android.ui.listener.SearchActionListener;
import app.bellatro.cn.db.SearchHistoryDao;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.util.ViewHolder;
import org.hm.aloha.android.ui.util.ViewUtils;
import org.hm.aloha.android.ui.widget.ListPageView;
import org.hm.aloha.framework.util.DeviceUtil;

/**
 * 搜索
 */
public class SearchActivity extends TitleBarActivity implements OnItemSelectedListener {


    /**
     * Row holding the category label; its parent's on-screen position and height are used to place
     * the category dialog just below it.
     */
    private View search_type_ll;
    private TextView search_type_tv;
    private View search_delete_iv;
    private ListPageView content_lv;

    /**
     * Created lazily on the first tap of the category label and reused afterwards, so its position
     * is computed only once, from the layout at that moment.
     */
    private SearchTypeDialog searchTypeDialog;

    /**
     * Shared by the search icon, the keyboard action and the history rows, so all three start the
     * same kind of search.
     */
    private SearchActionListener listener;

    /**
     * Replaced by a new instance on every loadHistory call rather than updated in place.
     */
    private SearchHistoryAdapter mAdapter;

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Does nothing when context is null, so callers need not check.
     */
    public static void launch(Context context) {
        if (context != null) {
            context.startActivity(buildIntent(context));
        }
    }

    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        // The screen title is handed to the base activity through the "title" extra.
        intent.putExtra("title", context.getText(R.string.search));
        return intent;
    }

    @Override
    protected int getTitlebarStyle() {
        return 2;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initViews() {
        super.initViews();
        search_type_ll = findViewById(R.id.search_type_ll);
        search_type_tv = (TextView) findViewById(R.id.search_type_tv);
        search_type_ll.setVisibility(View.VISIBLE);

        // 隐藏搜索筛选及切换控件
        switch_iv.setVisibility(View.GONE);
        filter_iv.setVisibility(View.GONE);

        search_delete_iv = findViewById(R.id.search_delete_iv);
        content_lv = (ListPageView) findViewById(R.id.content_lv);

        // The listener reads search_et, whose tag setSearchType keeps in step with the chosen
        // category.
        listener = new SearchActionListener(search_et, "13102");
        search_iv.setOnClickListener(listener);
        search_et.setOnEditorActionListener(listener);

    }

    @Override
    protected void initData() {
        super.initData();
        // Loading is marked finished at once because no network request is made here; the history
        // below is read directly from SearchHistoryDao.
        onDataLoadFinished();

        // Every new instance starts on the first category (product).
        setSearchType(0);

        loadHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SearchActivity");
        MobclickAgent.onResume(this);

        // Reloading on each return to the foreground keeps the list in line with whatever is
        // stored now.
        loadHistory();
    }

    /**
     * 设置搜索类型
     *
     * @param type
     */
    private void setSearchType(int type) {
        // Dialog positions 0 to 3 map to a label and a matching tag; any other value leaves both
        // unchanged.
        switch (type) {
            case 0: // 商品
                search_type_tv.setText(R.string.search_product);
                search_et.setTag(0);
                break;
            case 1: // 采购
                search_type_tv.setText(R.string.search_purchase);
                search_et.setTag(1);
                break;
            case 2: // 供货商
                search_type_tv.setText(R.string.search_supplier);
                search_et.setTag(2);
                break;
            case 3: // 采购商
                search_type_tv.setText(R.string.search_purchaser);
                search_et.setTag(3);
                break;

        }
    }

    @Override
    protected void setListener() {
        super.setListener();

        search_type_tv.setOnClickListener(this);
        search_delete_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_delete_iv:
                // All stored history is cleared, and the reload then binds an empty list.
                MobclickAgent.onEvent(mActivity, "13104");
                SearchHistoryDao.clearSearchHistory();

                loadHistory();
                break;
            case R.id.search_type_tv:
                MobclickAgent.onEvent(mActivity, "13101");
                showOrHideDialog();
                break;
        }
    }

    /**
     * show or hide the dialog
     */
    private void showOrHideDialog() {
        // The dialog is placed at the row's x, and at the parent's y plus the parent's height
        // minus the status bar height. For example, a parent at y=75 with height 120 and a
        // 75-pixel status bar gives y = 75 + 120 - 75 = 120. Heights are read on the first tap,
        // after layout, so they are not zero.
        if (searchTypeDialog == null) {
            int parentHeight = ((View) search_type_ll.getParent()).getHeight();
            int statusbarHeight = DeviceUtil.getStatusBarHeight(this);
            // 父布局高度减去状态栏高度
            int offset = parentHeight - statusbarHeight;

            searchTypeDialog = new SearchTypeDialog(this, ViewUtils.getX(search_type_ll),
                    ViewUtils.getY((View) search_type_ll.getParent()) + offset, this);

            // The arrow beside the label points down while the dialog is closed and up while it is
            // open.
            searchTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Drawable drawable = getResources().getDrawable(R.drawable.search_down);
                    search_type_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                }
            });

            searchTypeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Drawable drawable = getResources().getDrawable(R.drawable.search_up);
                    // setCompoundDrawables draws nothing without bounds, unlike the
                    // WithIntrinsicBounds variant used on dismiss.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    search_type_tv.setCompoundDrawables(null, null, drawable, null);
                }
            });
        }
        // Each tap toggles the dialog between showing and dismissed.
        if (searchTypeDialog != null) {
            if (searchTypeDialog.isShowing())
                searchTypeDialog.dismiss();
            else
                searchTypeDialog.show();
        }
    }

    @Override
    public void onItemSelected(int postion) {
        // Dismissing after the change also fires the dismiss listener, which restores the down
        // arrow.
        setSearchType(postion);
        if (searchTypeDialog != null) {
            searchTypeDialog.dismiss();
        }
    }

    private void loadHistory() {
        // Reads at most ten entries; a null result becomes an empty list in the adapter.
        List<SearchHistoryDao.SearchHistoryEntity> list = SearchHistoryDao.getSearchHistory(10);
        mAdapter = new SearchHistoryAdapter(list);
        content_lv.setAdapter(mAdapter);
    }

    class SearchHistoryAdapter extends BaseAdapter {
        private List<SearchHistoryDao.SearchHistoryEntity> mDatas;

        SearchHistoryAdapter(List<SearchHistoryDao.SearchHistoryEntity> datas) {
            // A null list is replaced with an empty one, so getCount returns 0 instead of failing.
            mDatas = datas == null ? new ArrayList<SearchHistoryDao.SearchHistoryEntity>() : datas;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public SearchHistoryDao.SearchHistoryEntity getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                // Inflates only when there is no recycled row to reuse.
                convertView = getLayoutInflater().inflate(R.layout.listitem_search_history, null);
            }

            final SearchHistoryDao.SearchHistoryEntity entity = getItem(position);

            TextView search_history_item_tv = (TextView) ViewHolder.get(convertView, R.id.search_history_item_tv);
            search_history_item_tv.setText(entity.keywords);

            // A new click listener is set on every bind, so a recycled row always acts on the
            // entry it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The category is restored before the search runs, so the search field's tag
                    // matches the entry's stored search type.
                    setSearchType(entity.searchtype);
                    search_et.setText(entity.keywords);
                    search_et.setSelection(entity.keywords.length());

                    // Runs the search exactly as a tap on the search icon would, with the keywords
                    // just placed in the field.
                    listener.onClick(search_iv);
                    MobclickAgent.onEvent(mActivity, "13103");
                }
            });

            return convertView;
        }
    }

}
