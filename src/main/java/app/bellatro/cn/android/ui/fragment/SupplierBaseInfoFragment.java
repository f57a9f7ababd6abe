/*
 * Loads one supplier's profile from the server and fills the fragment's views with it. Callers set
 * the supplier id, the isUserId flag and, optionally, the host SupplierDetailActivity before
 * initData runs, because initData sends a ShopDetailRequest built from those values. The fragment
 * is its own response handler. A successful ShopDetailResponse sets the text fields, the logo, the
 * tag chips and the host's title, then calls onDataLoadFinished; failures are ignored. Page start
 * and end are reported to Umeng analytics on resume and pause.
 */
package app.bellatro.cn.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.activity.SupplierDetailActivity;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.entity.BaseTag;
import app.bellatro.cn.services.model.response.ShopDetailResponse;
import app.bellatro.cn.services.shop.ShopDetailRequest;

import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;

import org.hm.aloha.android.ui.base.BaseFragment;
import org.hm.aloha.android.ui.util.DensityUtils;
import org.hm.aloha.android.ui.widget.AutoWrapViewGroup;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.IResponseHandler;
import org.hm.aloha.framework.network.RequestManager;

/**
 * 供应商基本信息
 */
public class SupplierBaseInfoFragment extends BaseFragment implements IResponseHandler {
    /**
     * logo
     */
    private NetworkImageView compay_img;

    /**
     * 供应商名称
     */
    private TextView supplier_name_tv;

    /**
     * 联系人
     */
    private TextView person_name_tv;

    /**
     * phone
     */
    private TextView phone_tv;

    /**
     * address
     */
    private TextView address_tv;

    /**
     * describe
     */
    private TextView describe_tv;

    /**
     * tag
     */
    private AutoWrapViewGroup tags_ll;

    /**
     * supplierId
     */
    private String supplierId;

    /**
     * Inflater from the application context, created in initData; the success handler builds its
     * own local inflater for the tags.
     */
    private LayoutInflater inflate;

    /**
     * Optional host screen; when it is set, its title bar gets the shop name from the response,
     * and when it is null that step is skipped.
     */
    private SupplierDetailActivity supplierDetailActivity;

    /**
     * 是否是userId
     */
    private boolean isUserId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_supplier_base_info;
    }

    @Override
    protected void initViews() {

        compay_img = (NetworkImageView) findViewById(R.id.compay_img);
        supplier_name_tv = (TextView) findViewById(R.id.supplier_name_tv);
        person_name_tv = (TextView) findViewById(R.id.person_name_tv);
        phone_tv = (TextView) findViewById(R.id.phone_tv);
        address_tv = (TextView) findViewById(R.id.address_tv);
        describe_tv = (TextView) findViewById(R.id.describe_tv);
        tags_ll = (AutoWrapViewGroup) findViewById(R.id.tags_ll);
        // The same dimension is used for horizontal and vertical gaps, so tag chips stay evenly
        // spaced when they wrap onto new lines.
        tags_ll.setView_h_margin(getResources().getDimensionPixelSize(R.dimen.padding_tab_drawable));
        tags_ll.setView_v_margin(getResources().getDimensionPixelSize(R.dimen.padding_tab_drawable));

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {
        inflate = LayoutInflater.from(mApplication);
        // supplierId is read here, so setSupplierId must be called before initData runs; a null id
        // is passed to the request as it is.
        requestShopDetail(supplierId);
    }

    /**
     * 请求供应商详情
     */
    private void requestShopDetail(String shopId) {

        ShopDetailRequest request = new ShopDetailRequest(this);
        request.setId(shopId);
        // The flag tells the request whether the id is a user id rather than a shop id.
        request.setUserId(isUserId);

        request.start(new ResponseListener(this, true));

    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        // Only ShopDetailResponse is handled; any other response type is ignored and
        // onDataLoadFinished is not called.
        if (baseRes instanceof ShopDetailResponse) {
            ShopDetailResponse shopDetailResponse = (ShopDetailResponse) baseRes;
            if (null != supplierDetailActivity) {
                supplierDetailActivity.setTitleBarText(shopDetailResponse.data.shopName);
            }
            supplier_name_tv.setText(shopDetailResponse.data.shopName);
            // Converts 50dp to pixels for a square logo, for example 100 by 100 pixels on a screen
            // with density 2.0; store_logo is passed for both drawable arguments of the image
            // load.
            int img_w_h = DensityUtils.dip2px(mActivity, 50.0F);
            RequestManager.setImageUrl(shopDetailResponse.data.logo, img_w_h, img_w_h, compay_img, R.drawable.store_logo, R.drawable.store_logo);
            person_name_tv.setText(shopDetailResponse.data.contactsName);
            phone_tv.setText(shopDetailResponse.data.contactsPhone);
            address_tv.setText(shopDetailResponse.data.companyAddress);
            describe_tv.setText(shopDetailResponse.data.description);

            //标签
            LayoutInflater inflate = LayoutInflater.from(mApplication);

            int tagCount = 0;
            // Each tag inflates one text_tag view with attachToRoot false and then adds it to the
            // AutoWrapViewGroup itself. A null or empty tag list shows a single placeholder chip
            // instead, so the group always gets at least one chip on success.
            if (shopDetailResponse.data.tags != null && shopDetailResponse.data.tags.size() > 0) {
                for (BaseTag tag : shopDetailResponse.data.tags) {
                    TextView title = (TextView) inflate.inflate(R.layout.text_tag, tags_ll, false);
                    title.setText(tag.name);
                    tags_ll.addView(title);
                    tagCount++;
                }
            } else {
                TextView title = (TextView) inflate.inflate(R.layout.text_tag, tags_ll, false);
                title.setText("暂无标签");
                tags_ll.addView(title);
            }


            onDataLoadFinished();
        }

    }

    /**
     * A failure leaves the views as they were and does not call onDataLoadFinished.
     */
    @Override
    public void handleFailureResponse(String msg) {

    }

    public SupplierDetailActivity getSupplierDetailActivity() {
        return supplierDetailActivity;
    }

    public void setSupplierDetailActivity(SupplierDetailActivity supplierDetailActivity) {
        this.supplierDetailActivity = supplierDetailActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SupplierBaseInfoFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SupplierBaseInfoFragment");
    }

    public boolean isUserId() {
        return isUserId;
    }

    public void setUserId(boolean userId) {
        isUserId = userId;
    }
}
