/*
 * Runs a keyword search from an EditText on a button click or on the keyboard's search or Enter
 * key. The search type comes from the EditText's tag, which the caller sets to one of the
 * TYPE_SEARCH constants as an Integer. search() saves the keyword and type to history, opens the
 * list screen for that type, then logs the constructor's event id to Umeng analytics.
 */
package app.bellatro.cn.android.ui.listener;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.activity.GoodsListActivity;
import app.bellatro.cn.android.ui.activity.PurchaseListActivity;
import app.bellatro.cn.android.ui.activity.StoreListActivity;
import app.bellatro.cn.db.SearchHistoryDao;

import com.umeng.analytics.MobclickAgent;

import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.android.ui.util.ViewUtils;

/**
 * Description 搜索事件监听
 */
public class SearchActionListener implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * These values are compared with the tag; supplier and purchaser searches both open
     * StoreListActivity and pass the type along.
     */
    public static final int TYPE_SEARCH_GOODS = 0;
    public static final int TYPE_SEARCH_PURCHASE = 1;
    public static final int TYPE_SEARCH_SUPPLIER = 2;
    public static final int TYPE_SEARCH_PURCHASER = 3;

    private EditText search_et;

    private String eventId;

    public SearchActionListener(EditText et, String event) {
        this.search_et = et;
        eventId = event;
    }

    @Override
    public void onClick(View view) {
        search();
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
        if (i == EditorInfo.IME_ACTION_SEARCH ||
                (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // A hardware Enter key sends both a down and an up event, so searching only on
            // ACTION_DOWN, or when there is no event, gives one search per press. Returning true
            // consumes the key in both cases.
            if (null == event || event.getAction() == KeyEvent.ACTION_DOWN) {
                search();
            }
            return true;
        }
        return false;
    }

    /**
     * 搜索
     */
    private void search() {
        //keyword
        String keyword = search_et.getText().toString();

        // An empty keyword shows a toast and stops before the keyboard is hidden or anything is
        // saved.
        if (TextUtils.isEmpty(keyword)) {
            ToastHelper.toastShort(R.string.error_search_empty);
            return;
        }
        //hide keyboard
        ViewUtils.hideSoftInput(search_et);

        //save to DB
        Integer type = (Integer) search_et.getTag();

        // The tag is unboxed in the comparisons below, so it must be set. A type outside 0 to 3 is
        // still saved and logged but opens no screen.
        SearchHistoryDao.updateSearchHistoryTime(new SearchHistoryDao.SearchHistoryEntity(keyword, type));

        //go to corresponding search activity
        if (type == TYPE_SEARCH_GOODS) {
            //产品
            GoodsListActivity.launch(search_et.getContext(), keyword);
        } else if (TYPE_SEARCH_PURCHASE == type) {
            //采购
            PurchaseListActivity.launch(search_et.getContext(), keyword);
        } else if (TYPE_SEARCH_SUPPLIER == type) {
            //查供应商
            StoreListActivity.launch(search_et.getContext(), type, keyword);
        } else if (TYPE_SEARCH_PURCHASER == type) {
            //查采购商
            StoreListActivity.launch(search_et.getContext(), type, keyword);
        }

        MobclickAgent.onEvent(search_et.getContext(), eventId);
    }
}
