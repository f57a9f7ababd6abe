/*
 * Shows a list of goods inside a BaseFragment: initViews looks up the ListView in the layout,
 * initData attaches a new GoodsListAdapter built from the host activity, and onResume and onPause
 * report page start and end to Umeng analytics. initData uses the ListView found in initViews, so
 * that lookup must come first. The shop id is only stored and returned through its setter and
 * getter.
 */
package app.bellatro.cn.android.ui.fragment;

import android.view.View;
import android.widget.ListView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.adapter.GoodsListAdapter;

import com.umeng.analytics.MobclickAgent;

import org.hm.aloha.android.ui.base.BaseFragment;

/**
 * 相关商品
 */
public class SameGoodsRecomndFragment extends BaseFragment{


    private ListView listview_lv;
    private GoodsListAdapter goodsListAdapter;

    private String shopId ;


    @Override
    public void onClick(View view) {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_supplier_detail;
    }

    @Override
    protected void initViews() {
        listview_lv = (ListView) findViewById(R.id.listview_lv);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {
        goodsListAdapter = new GoodsListAdapter(mActivity);
        listview_lv.setAdapter(goodsListAdapter);
    }


    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd so the two analytics calls pair up.
        MobclickAgent.onPageStart("SameGoodsRecomndFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SameGoodsRecomndFragment");
    }
}
