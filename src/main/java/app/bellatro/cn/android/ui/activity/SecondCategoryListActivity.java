/*
 * Lists the second-level categories for a search type passed in the launching intent, with a row
 * of up to ten most-clicked categories above them. initData reads the type and fills the frequent
 * row straight from CategoryEntityDao, then starts a SecondCategoryRequest. On success,
 * handleSuccessResponse binds the response to a CategoryListAdapter, sizes the list to its rows
 * and stores the categories through CategoryEntityDao. Both response handlers end the loading
 * state.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.adapter.CategoryListAdapter;
import app.bellatro.cn.android.ui.widget.ThirdCategoryTVGenerator;
import app.bellatro.cn.db.CategoryEntityDao;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.category.SecondCategoryRequest;
import app.bellatro.cn.services.model.entity.CategoryEntity;
import app.bellatro.cn.services.model.response.CategoryResponse;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.util.ListViewUtil;
import org.hm.aloha.android.ui.widget.AutoWrapViewGroup;
import org.hm.aloha.android.ui.widget.ListPageView;
import org.hm.aloha.framework.network.BaseResponse;

/**
 * 更多分类二级分类列表页
 */
public class SecondCategoryListActivity extends TitleBarActivity {

    private View frequent_category_ll;
    private AutoWrapViewGroup frequent_category_vg;
    private ListPageView content_lv;

    private CategoryListAdapter mAdapter;

    /**
     * Comes from the "search_type" extra and defaults to 0. It filters the frequent categories and
     * is passed to the adapter and to each generated view.
     */
    private int search_type;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SecondCategoryListActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SecondCategoryListActivity");
        MobclickAgent.onPause(this);
    }

    public static void launch(Context context, int type) {
        if (context != null) {
            context.startActivity(buildIntent(context, type));
        }
    }

    public static Intent buildIntent(Context context, int type) {
        Intent intent = new Intent(context, SecondCategoryListActivity.class);
        intent.putExtra("search_type", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarText(R.string.all_category);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_second_category_list;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void initViews() {
        super.initViews();
        frequent_category_ll = findViewById(R.id.frequent_category_ll);
        frequent_category_vg = (AutoWrapViewGroup) findViewById(R.id.frequent_category_vg);
        content_lv = (ListPageView) findViewById(R.id.content_lv);

        frequent_category_vg.setView_h_margin(getResources().getDimensionPixelSize(R.dimen.padding_horizontal_content));
        // Limits the frequent categories to a single row.
        frequent_category_vg.setRow_num(1);
    }

    @Override
    protected void initData() {
        super.initData();
        search_type = getIntent().getIntExtra("search_type", 0);

        // 获取经常点击的分类
        List<CategoryEntity> data = CategoryEntityDao.getCategoryMostClickedByType(search_type, 10);

        LayoutInflater inflater = getLayoutInflater();
        // The whole frequent section is hidden when the store returns null or no entries.
        if (data == null || data.size() < 1) {
            frequent_category_ll.setVisibility(View.GONE);
        } else {
            for (CategoryEntity entity : data) {
                frequent_category_vg.addView(ThirdCategoryTVGenerator.generateView(inflater, entity, search_type));
            }
        }

        // 请求二级分类列表数据
        requestData();
    }

    @Override
    protected void setListener() {

    }

    /**
     * 请求二级分类列表数据
     */
    private void requestData() {
        SecondCategoryRequest request = new SecondCategoryRequest(this);
        // This activity is passed to the ResponseListener, so the outcome is expected in
        // handleSuccessResponse or handleFailureResponse.
        request.start(new ResponseListener(this, true));
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        // Responses of any other type skip binding and saving, but loading still ends below.
        if (baseRes instanceof CategoryResponse) {
            mAdapter = new CategoryListAdapter(this, search_type);
            mAdapter.setData((CategoryResponse) baseRes);
            content_lv.setAdapter(mAdapter);
            content_lv.setVisibility(View.VISIBLE);

            // Sets the list's height from the combined height of its rows, so all rows are laid
            // out at full size.
            ListViewUtil.setListViewHeightBasedOnChildren(content_lv, true);

            // Stores the received categories after display, passing 2 along with the list.
            CategoryEntityDao.insertCategoryEntityList(((CategoryResponse) baseRes).data, 2);
        }
        onDataLoadFinished();
    }

    @Override
    public void handleFailureResponse(String errMsg) {
        // On failure the screen just leaves the loading state; no retry is made and the list stays
        // hidden.
        onDataLoadFinished();
    }

}
