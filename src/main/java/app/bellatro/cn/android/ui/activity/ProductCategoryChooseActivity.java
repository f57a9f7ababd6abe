/*
 * Lets the user pick a product category in several levels, or find one by keyword search. initData
 * reads the launch extras and requests the second-level list, and that response starts the
 * third-level request for the chosen second-level id. All network results return to
 * handleSuccessResponse, which tells the two levels apart by whether the first entry has a big
 * image. Second-level rows are shown in the list, and third-level entries are shown as tags that
 * open FourCategoryChooseActivity. A chosen search result either opens that screen or is posted on
 * EventBus, and then this screen closes.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.adapter.CategoryChooseListAdapter;
import app.bellatro.cn.android.ui.listener.SecondCategoryChangeListener;
import app.bellatro.cn.android.ui.listener.ThreeCategoryChangeListener;
import app.bellatro.cn.android.ui.widget.ThirdCategoryTVGenerator;
import app.bellatro.cn.db.CategoryEntityDao;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.category.SearchCategoryRequest;
import app.bellatro.cn.services.category.SecondCategoryRequest;
import app.bellatro.cn.services.category.ThirdCategoryRequest;
import app.bellatro.cn.services.model.entity.CategoryEntity;
import app.bellatro.cn.services.model.response.CategoryResponse;
import app.bellatro.cn.services.model.response.SearchCategoryResponse;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.widget.AutoWrapViewGroup;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.IResponseHandler;

public class ProductCategoryChooseActivity extends TitleBarActivity implements IResponseHandler, SecondCategoryChangeListener {

    private CategoryChooseListAdapter mAdapter;
    private ListView second_category_listview;
    private AutoWrapViewGroup frequent_category_vg;
    private Context context;
    private SecondCategoryChangeListener categoryChangeListener = null;
    private ThreeCategoryChangeListener threeCategoryChangeListener = null;
    /**
     * Slot value taken from the launch intent, stamped onto every category entity and passed on to
     * FourCategoryChooseActivity.
     */
    private int position;

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart("CategoryChooseActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("CategoryChooseActivity");
        MobclickAgent.onPause(this);
    }
    /**
     * Zero means no second-level category is chosen yet. It is replaced by the first returned
     * second-level id, and later by secondCategoryChange.
     */
    private int secondCategoryid;
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_product_choose_category;
    }

    /**
     * Does nothing when context is null.
     */
    public static void launch(Context context, int secondCategoryid,int position,boolean isFromProduct) {
        if (context != null) {
            context.startActivity(buildIntent(context, secondCategoryid,position,isFromProduct));
        }
    }

    /**
     * These extra keys must match the ones read in initData.
     */
    public static Intent buildIntent(Context context, int secondCategoryid,int position,boolean isFromProduct) {
        Intent intent = new Intent(context, ProductCategoryChooseActivity.class);
        intent.putExtra("secondCategoryid", secondCategoryid);
        intent.putExtra("position", position);
        intent.putExtra("isFromProduct", isFromProduct);
        return intent;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The standard title bar is hidden, and the layout's own back image calls onBackPressed
        // instead.
        findViewById(R.id.title_layout).setVisibility(View.GONE);
        second_category_listview = (ListView) findViewById(R.id.second_category_listview);
        frequent_category_vg = (AutoWrapViewGroup)findViewById(R.id.frequent_category_vg);
        ImageView img_back = (ImageView)findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        search_iv = (Button) findViewById(R.id.iv_search);
        search_iv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // An empty box only closes the open popup, so no request is ever sent with empty
                // keywords.
                String keywords = search_et.getText().toString();
                if (TextUtils.isEmpty(keywords)) {
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                }else {
                    requestSearch(keywords);
                }

            }
        });
        ll_searchContent = (LinearLayout) findViewById(R.id.ll_searchContent);
        search_et = (EditText) findViewById(R.id.et_search);
        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit sends a new search for the whole current text, so typing "abc" can
                // send three requests. Clearing the box closes the popup.
                String keywords = search_et.getText().toString();
                if (TextUtils.isEmpty(keywords)) {
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                }else {
                    requestSearch(keywords);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void initData() {

        setTitleBarText("请选择分类");
        // Defaults when extras are missing: position 0, no second-level category (0), and
        // isFromProduct keeps its field value of true.
        position = getIntent().getIntExtra("position",0);
        secondCategoryid = getIntent().getIntExtra("secondCategoryid",0);
        isFromProduct = getIntent().getBooleanExtra("isFromProduct",isFromProduct);
        // Only the second level is requested here, because the third-level request needs the id
        // that this response may supply.
        requestSecongdData();
    }
    private LinearLayout ll_searchContent;
    Button search_iv;
    private EditText search_et;

    /**
     * Sent with each search request, and decides in the result click whether level-3 results open
     * the next screen.
     */
    boolean isFromProduct = true;

    private void requestSearch(String keywords){
        SearchCategoryRequest searchCategoryRequest = new SearchCategoryRequest(this,keywords,isFromProduct);
        // This activity is the response handler, so the result arrives in handleSuccessResponse.
        searchCategoryRequest.start(new ResponseListener(this, true));
    }

    /**
     * Click handler for one third-level tag. It opens the next level for that entity with the
     * current position and closes this screen.
     */
    public class ThreeCategoryOnClickListener implements View.OnClickListener{
        CategoryEntity categoryEntity;

        public ThreeCategoryOnClickListener(CategoryEntity categoryEntity){
            this.categoryEntity = categoryEntity;
        }

        @Override
        public void onClick(View v) {

            mActivity.startActivity(FourCategoryChooseActivity.buildIntent(mActivity,categoryEntity.id).putExtra("position",position));
            finish();
        }
    }

    private void requestSecongdData(){
        SecondCategoryRequest secondCategoryRequest = new SecondCategoryRequest(this);
        secondCategoryRequest.start(new ResponseListener(this,true));
    }
    private void requestThreeData(){
        // Uses whatever secondCategoryid holds at call time, so it must be set before this is
        // called.
        ThirdCategoryRequest thirdCategoryRequest = new ThirdCategoryRequest(this,secondCategoryid);
        thirdCategoryRequest.start(new ResponseListener(this,true));
    }
    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        if (baseRes instanceof CategoryResponse){
            CategoryResponse categoryResponse = (CategoryResponse)baseRes;
            String image = null;
            // Checked first so that get(0) cannot fail. An empty list leaves image null and goes
            // to the third-level branch, which then shows no tags.
            if (!categoryResponse.data.isEmpty()) {
                image = categoryResponse.data.get(0).bigImage;
            }
            if (image != null) {  //有图片就是第二级
                mAdapter = new CategoryChooseListAdapter(this);
                mAdapter.setCategoryChangeListener(this);
                mAdapter.setData(categoryResponse.data);

                // With no preset id the first row is used. For example, launched with 0 and rows
                // with ids 12 and 15, third-level data is requested for 12. Both branches load the
                // third level.
                if (this.secondCategoryid == 0) {
                    this.secondCategoryid = categoryResponse.data.get(0).id;
                    this.requestThreeData();
                }else {
                    this.requestThreeData();
                }
                second_category_listview.setAdapter(mAdapter);

                // Stored as level 2.
                CategoryEntityDao.insertCategoryEntityList(categoryResponse.data,2);

            }else {
                List<CategoryEntity> containers = ((CategoryResponse) baseRes).data;
                LayoutInflater inflater = getLayoutInflater();

                // Old tags are removed first, because each change of second-level category loads a
                // fresh third-level list into the same group.
                frequent_category_vg.removeAllViews();
                for (CategoryEntity categoryEntity:containers) {
                    // Position and parent id are set on each entity before the whole list is saved
                    // as level 3 after the loop.
                    categoryEntity.postion = this.position;
                    frequent_category_vg.addView(ThirdCategoryTVGenerator.generateView(inflater,categoryEntity,new ThreeCategoryOnClickListener(categoryEntity)));
                    categoryEntity.fatherId = this.secondCategoryid;
                }
                //保存到数据库
                CategoryEntityDao.insertCategoryEntityList(((CategoryResponse) baseRes).data,3);
                // Reached only on the third-level path, so loading ends once tags are shown.
                onDataLoadFinished();

            }
        }else if (baseRes instanceof SearchCategoryResponse){
            final List<CategoryEntity> data = ((SearchCategoryResponse)baseRes).data;
            // Any earlier popup is closed first, so an empty result simply leaves no popup.
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            if (data == null || data.size() == 0) {
                return;
            }

            // Popup rows are the namePath strings in the same order as data, and the click handler
            // relies on that matching index.
            ArrayList<String> content = new ArrayList<String>();
            for (int i = 0 ; i < data.size() ; i++) {
                content.add( data.get(i).namePath);
                data.get(i).postion = position;
            }
            showCategoryPopupWindow(ll_searchContent, content, new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (isFromProduct ) {
                        // When launched from a product, a level-3 result opens the next level and
                        // any other level is posted directly. Otherwise every result is posted.
                        if (data.get(position).level == 3) {
                            mActivity.startActivity(FourCategoryChooseActivity.buildIntent(mActivity,data.get(position).id).putExtra("position",ProductCategoryChooseActivity.this.position));
                            finish();
                        }else {
                            EventBus.getDefault().post(data.get(position));
                            finish();
                        }
                    }else {
                        EventBus.getDefault().post(data.get(position));
                        finish();
                    }

                    mPopupWindow.dismiss();
                }

            });
        }



    }

    @Override
    public void handleFailureResponse(String errorMsg) {

    }

    @Override
    public void secondCategoryChange(int catId, String catalog,int postion) {
        secondCategoryid = catId;
        requestThreeData();
    }

    public SecondCategoryChangeListener getCategoryChangeListener() {
        return categoryChangeListener;
    }

    public void setCategoryChangeListener(SecondCategoryChangeListener categoryChangeListener) {
        this.categoryChangeListener = categoryChangeListener;
    }

    public ThreeCategoryChangeListener getThreeCategoryChangeListener() {
        return threeCategoryChangeListener;
    }

    public void setThreeCategoryChangeListener(ThreeCategoryChangeListener threeCategoryChangeListener) {
        this.threeCategoryChangeListener = threeCategoryChangeListener;
    }
}
