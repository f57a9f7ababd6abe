/*
 * Shows one purchaser's details above a list of the goods they buy. initViews inflates a header
 * holding name, tags, phone, address and description and attaches it to the list ahead of the
 * adapter. initData takes the purchaser id from the launch intent, sets the title and sends one
 * request. A purchase info response fills the header and the adapter, while a failure shows the
 * message and closes the screen.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.adapter.PurchaseGoodsListAdapter;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.entity.BaseTag;
import app.bellatro.cn.services.model.entity.PurchaseInfoEntity;
import app.bellatro.cn.services.model.response.PurchaseInfoResponse;
import app.bellatro.cn.services.purchase.PurchaserInfoRequest;

import com.umeng.analytics.MobclickAgent;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.android.ui.widget.AutoWrapViewGroup;
import org.hm.aloha.framework.network.BaseResponse;

/**
 * Purchaser information activity include all information for purchaser..
 */
public class PurchaserInfoActivity extends TitleBarActivity {
    private ListView all_order_listView;

    private TextView caigou_person_name_tv;
    private TextView description_tv;
    private TextView tag1_tv;
    private TextView tag2_tv;
    private TextView tag3_tv;
    private TextView contactsphone_tv;
    private TextView address_tv;

    private AutoWrapViewGroup tags_ll;

    private PurchaseGoodsListAdapter purchaseGoodsListAdapter;
    /**
     * Used when the launch intent has no id or an empty one.
     */
    private String purchid = "544";

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PurchaserInfoActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PurchaserInfoActivity");
        MobclickAgent.onPause(this);
    }

    public static void launch(Context from, String purchid) {
        if (from != null) {
            from.startActivity(buildIntent(from, purchid));
        }
    }

    public static Intent buildIntent(Context from, String purchid) {
        Intent intent = new Intent(from, PurchaserInfoActivity.class);
        intent.putExtra("purch_id", purchid);
        return intent;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_purchaserinfo;
    }

    @Override
    protected void initViews() {
        super.initViews();
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.activity_purchaserinfo_head, null);
        caigou_person_name_tv = (TextView) convertView.findViewById(R.id.caigou_person_name_tv);
        tags_ll = (AutoWrapViewGroup) convertView.findViewById(R.id.tags_ll);
        // The same spacing is used horizontally and vertically between wrapped tag views.
        tags_ll.setView_h_margin(getResources().getDimensionPixelSize(R.dimen.padding_tab_drawable));
        tags_ll.setView_v_margin(getResources().getDimensionPixelSize(R.dimen.padding_tab_drawable));

        contactsphone_tv = (TextView) convertView.findViewById(R.id.contactsphone_tv);
        address_tv = (TextView) convertView.findViewById(R.id.address_tv);
        description_tv = (TextView) convertView.findViewById(R.id.description_tv);
        all_order_listView = (ListView) findViewById(R.id.all_order_listView);
        purchaseGoodsListAdapter = new PurchaseGoodsListAdapter(this);
        // The header is added before setAdapter, which older ListView versions require for header
        // views to appear.
        all_order_listView.addHeaderView(convertView);
        all_order_listView.setAdapter(purchaseGoodsListAdapter);
    }

    @Override
    protected void initData() {
        super.initData();
        String purchidTmp = getIntent().getStringExtra("purch_id");
        if (!TextUtils.isEmpty(purchidTmp)) {
            purchid = purchidTmp;
        }
        // The title reads "purchaser details".
        setTitleBarText("采购商详情");
        requestPurchaserInfo();
    }

    @Override
    protected void setListener() {

    }

    // 发送请求
    private void requestPurchaserInfo() {
        // Each call builds a new request for the current purchid.
        PurchaserInfoRequest request = new PurchaserInfoRequest(this);
        request.setPurchaserInfoId(purchid);
        request.start(new ResponseListener(this, true));
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        // Responses of other types are ignored and don't end the loading state. A response without
        // data ends loading but leaves the header and list empty.
        if (baseRes instanceof PurchaseInfoResponse) {
            PurchaseInfoResponse purchaseInfoRes = (PurchaseInfoResponse) baseRes;
            if (purchaseInfoRes.data != null) {
                PurchaseInfoEntity data = purchaseInfoRes.data;
                setDataInView(data);
            }
            onDataLoadFinished();
        }
    }

    @Override
    public void handleFailureResponse(String msg) {
        onDataLoadFinished();
        ToastHelper.toastShort(msg);
        // With no data to show, the screen closes after the message.
        finish();
    }

    private void setDataInView(PurchaseInfoEntity data) {

        caigou_person_name_tv.setText(data.name);
        contactsphone_tv.setText(data.contactPhone);
        contactsphone_tv.invalidate();
        address_tv.setText(data.address);
        description_tv.setText(data.description);
        // 具体商品列表
        purchaseGoodsListAdapter.setData(data.purchasedetail);

        LayoutInflater inflate = LayoutInflater.from(mApplication);//直接通过CONTEXT就能到到这个
        TextView title1 = null;
        // Tags are appended to tags_ll without clearing it first. Each tag becomes one inflated
        // text view, and when there are no tags a single "no tags yet" view is added. Inflating
        // with tags_ll as the parent but not attached gives the views that group's layout params
        // before addView.
        if (null != data.tags && data.tags.size() > 0) {
            for (BaseTag item : data.tags) {
                title1 = (TextView) inflate.inflate(R.layout.text_tag, tags_ll, false);
                title1.setText(item.name);
                tags_ll.addView(title1);
            }
        } else {
            title1 = (TextView) inflate.inflate(R.layout.text_tag, tags_ll, false);
            title1.setText("暂无标签");
            tags_ll.addView(title1);
        }

    }

}
