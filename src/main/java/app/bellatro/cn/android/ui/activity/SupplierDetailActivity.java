/*
 * Shows one supplier as a two-tab pager: a basic-info tab followed by a product-list tab. launch
 * and buildIntent put the supplier id and the isUserId flag into the intent. initData copies them
 * into fields before calling super.initData(). getFragmentList hands both values to each tab, so
 * the fields must be set before the tabs are built. onResume and onPause pair the analytics page
 * start and end calls under the same page name.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.bellatro.cn.android.ui.fragment.GoodsListFragment;
import app.bellatro.cn.android.ui.fragment.SupplierBaseInfoFragment;
import app.bellatro.cn.services.goods.GoodsListRequest;
import app.bellatro.cn.services.model.entity.TabFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.base.BaseViewPagerActivity;

/**
 * 供应商详情
 */
public class SupplierDetailActivity extends BaseViewPagerActivity {
    /**
     * Supplier id given to both tabs; taken from the supplier_id extra, with a fixed default when
     * the extra is absent.
     */
    private String supplierId;
    /**
     * Flag forwarded unchanged to both tabs; false when the extra is missing.
     */
    private boolean isUserId;
    
    public void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart("SupplierDetailActivity");
    	MobclickAgent.onResume(this);
    }
    
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("SupplierDetailActivity");
    	MobclickAgent.onPause(this);
    }

	public static void launch(Context context, String supplierId, boolean isUserId) {
		if (context != null) {
			context.startActivity(buildIntent(context, supplierId, isUserId));
		}
	}

	/**
	 * The extra keys set here must match the ones initData reads.
	 */
	public static Intent buildIntent(Context context, String supplierId, boolean isUserId) {
		Intent intent = new Intent(context, SupplierDetailActivity.class);
		intent.putExtra("supplier_id", supplierId);
		intent.putExtra("isUserId", isUserId);
		return intent;
	}

    @Override
    protected void initData() {
        setTitleBarText("供应商详情");

        supplierId = getIntent().getStringExtra("supplier_id");
        isUserId = getIntent().getBooleanExtra("isUserId", false);
        // A missing extra falls back to a fixed id, so the tabs never receive a null supplier id.
        if(supplierId == null){
        	supplierId = "270";
        }
        super.initData();
		onDataLoadFinished();
    }

    @Override
    public List<TabFragment> getFragmentList(){
        List<TabFragment> fragmentList = new ArrayList<TabFragment>();
        TabFragment tabFragment;
        
        String title = "基本信息";
        TextView titleView = getTopTitle(title);
        SupplierBaseInfoFragment fragment1 = new SupplierBaseInfoFragment();
		fragment1.setSupplierDetailActivity(this);
		fragment1.setSupplierId(supplierId);
		fragment1.setUserId(isUserId);
        tabFragment = new TabFragment();
        tabFragment.setFragment(fragment1);
        tabFragment.setTitle(titleView);
        fragmentList.add(tabFragment);

        getResources();
        title = "产品列表";
        titleView = getTopTitle(title);
        GoodsListFragment fragment2 = new GoodsListFragment();
		// The product tab gets its supplier filter through this request rather than through
		// setters on the fragment.
		GoodsListRequest request = new GoodsListRequest(this);
		request.setSupplierId(supplierId);
		request.setUserId(isUserId);
        fragment2.setRequest(request);
        fragment2.setIsNeedShowFooter(false);
		tabFragment = new TabFragment();
		tabFragment.setFragment(fragment2);
		tabFragment.setTitle(titleView);
		fragmentList.add(tabFragment);

        return fragmentList;
    }

}
