/*
 * Shows the full text of contract terms in a web view. initData reads the terms id ("cid") from
 * the intent extras and starts a terms request, and handleSuccessResponse loads the returned HTML
 * content into the view.
 */
package app.bellatro.cn.android.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import app.bellatro.cn.R;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.contract.GetTermsDetailsRequest;
import app.bellatro.cn.services.model.response.GetTermsResponse;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.framework.network.BaseResponse;

public class ContractTermsDetailsActivity extends TitleBarActivity {

    WebView wv_contractTerms;
    /**
     * Stays 0 when there are no extras or no "cid" key, and the request is still sent with 0.
     */
    private int cid = 0;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_contract_terms_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onDataLoadFinished();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleBarText("合同主条款详细内容");
        wv_contractTerms= (WebView) findViewById(R.id.wv_contractTerms);
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().getExtras()!= null) {
            cid = getIntent().getExtras().getInt("cid");
        }
        GetTermsDetailsRequest getTermsDetailsRequest=new GetTermsDetailsRequest(this);
        getTermsDetailsRequest.setId(cid);
        getTermsDetailsRequest.start(new ResponseListener(this, true));
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        // Any other response type is ignored here after the base class handles it.
        if (baseRes instanceof GetTermsResponse) {
            GetTermsResponse getTermsResponse = (GetTermsResponse) baseRes;
            wv_contractTerms.loadDataWithBaseURL(null, getTermsResponse.data.getContent(), "text/html", "utf-8", null);
        }
    }
}
