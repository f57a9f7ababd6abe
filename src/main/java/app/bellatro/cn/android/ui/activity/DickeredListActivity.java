/*
 * Shows a paged pull-down list of inquiry and quote messages for one purchase or one product,
 * chosen by the id and type extras that launch and buildIntent put into the intent. initData reads
 * those extras, and requestData asks for one page of 10 at the base class's currentPage, but only
 * when a login response exists. handleSuccessResponse appends each page's models to a single list
 * that is shared with the adapter, or shows an empty-state message when the server reports zero
 * items. resetData swaps in an empty list, returns to page 1 and requests again.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import app.bellatro.cn.android.ui.adapter.DickeredListAdpter;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.message.InquiryQuoteRequest;
import app.bellatro.cn.services.model.entity.InquiryMessageEntity;
import app.bellatro.cn.services.model.response.InquiryQuoteRespones;
import app.bellatro.cn.services.user.UserHelper;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.base.BasePullDownActivity;
import org.hm.aloha.framework.network.BaseResponse;

/**
 * @Description:询报价信息列表
 * @param:
 * type 1 按采购id查询  其他 按产品id查询
 * id   采购id或产品id
 */
public class DickeredListActivity extends BasePullDownActivity {
    private DickeredListAdpter dickeredListAdpter;
    private List<InquiryMessageEntity> inquiryMessageEntityList = null;
    private int id = 0; //采购id或产品id
    private int type = 0; //1 按采购查询，其他按产品查询



    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DickeredListActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DickeredListActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * A null context is ignored, so nothing is started.
     */
    public static void launch(Context context, int id, int type) {
        if (context != null) {
            context.startActivity(buildIntent(context, id, type));
        }
    }

    public static Intent buildIntent(Context context, int id, int type) {
        Intent intent = new Intent(context, DickeredListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        return intent;
    }


    @Override
    protected void initData() {
        setTitleBarText("询报价信息");
        id = getIntent().getIntExtra("id", 0);
        // A missing type extra falls back to 1, so a bare intent queries by purchase even though
        // the field starts at 0.
        type = getIntent().getIntExtra("type", 1);
        super.initData();
    }

    @Override
    public BaseAdapter getAdapter() {
        dickeredListAdpter = new DickeredListAdpter(this);
        return dickeredListAdpter;
    }

    @Override
    public void requestData() {
        // Without a login response no request is sent, and nothing here calls onDataLoadFinished.
        if (UserHelper.getUserLoginResponse() != null) {
            InquiryQuoteRequest inquiryQuoteRequest = new InquiryQuoteRequest(this);

            inquiryQuoteRequest.setPageindex(currentPage);
            inquiryQuoteRequest.setPagesize(10);
            // Only type 1 filters by purchase; every other value, including 0, sends the id as a
            // product id.
            if (type == 1)
                inquiryQuoteRequest.setPurchaseId(id);
            else
                inquiryQuoteRequest.setProductId(id);
            inquiryQuoteRequest.start(new ResponseListener(this, true));
        }
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        if (baseRes instanceof InquiryQuoteRespones) {
            InquiryQuoteRespones inquiryQuoteRespones = (InquiryQuoteRespones) baseRes;
            // totalNumber comes from the server's total count, not from the size of the list held
            // here.
            totalNumber = inquiryQuoteRespones.data.totalCounts;

            if (totalNumber == 0) {
                if (type == 1)
                    no_message.setText("没有该采购的询报价信息");
                else
                    no_message.setText("没有该产品的询报价信息");
                no_message.setVisibility(View.VISIBLE);
            } else {
                no_message.setVisibility(View.GONE);
                // The first page adopts the response's list object, and later pages are appended
                // into it, so the adapter sees one growing list.
                if (inquiryMessageEntityList == null) {
                    inquiryMessageEntityList = inquiryQuoteRespones.data.models;
                } else {
                    inquiryMessageEntityList.addAll(inquiryQuoteRespones.data.models);
                }
                // Covers a first page whose models came back null, so the adapter still gets a
                // non-null list.
                if (inquiryMessageEntityList == null)
                    inquiryMessageEntityList = new ArrayList<InquiryMessageEntity>();
                dickeredListAdpter.setData(inquiryMessageEntityList);
                common_listview.setProggressBarVisible(false);
            }
            // Reached in both the empty and the non-empty case, but not for other response types.
            onDataLoadFinished();
        }
    }

    @Override
    public void handleFailureResponse(String errMsg) {
        common_listview.setProggressBarVisible(false);
        // Rolls the page back after a failed load, e.g. a failed page 3 leaves currentPage at 2;
        // page 1 is never lowered.
        if (currentPage > 1) currentPage--;
        onDataLoadFinished();
    }


    @Override
    public void resetData() {
        // Does nothing until getAdapter has created the adapter.
        if (dickeredListAdpter != null) {
            // A new list is set rather than the old one cleared, so page 1's reply appends into an
            // empty list.
            inquiryMessageEntityList = new ArrayList<InquiryMessageEntity>();
            dickeredListAdpter.setData(inquiryMessageEntityList);
            currentPage = 1;
            requestData();
        }
    }

}
