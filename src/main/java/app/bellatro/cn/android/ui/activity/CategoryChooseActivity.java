/*
 * Screen for picking a third-level category under a second-level one. initData requests the
 * second-level list; its reply fills the list view and triggers a request for the children of the
 * selected second-level id, which fill a wrapping view group. Picking another second-level entry
 * in the adapter calls secondCategoryChange, which reloads the third level. Tapping a third-level
 * view posts that entity on the default EventBus and closes the screen. Both levels are written to
 * CategoryEntityDao with level 2 or 3.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.adapter.CategoryChooseListAdapter;
import app.bellatro.cn.android.ui.listener.SecondCategoryChangeListener;
import app.bellatro.cn.android.ui.listener.ThreeCategoryChangeListener;
import app.bellatro.cn.android.ui.widget.ThirdCategoryTVGenerator;
import app.bellatro.cn.db.CategoryEntityDao;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.category.SecondCategoryRequest;
import app.bellatro.cn.services.category.ThirdCategoryRequest;
import app.bellatro.cn.services.model.entity.CategoryEntity;
import app.bellatro.cn.services.model.response.CategoryResponse;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.widget.AutoWrapViewGroup;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.IResponseHandler;

public class CategoryChooseActivity extends TitleBarActivity implements IResponseHandler, SecondCategoryChangeListener
{
    private ListView second_category_listview;
    /**
     * The second-level id whose children are shown; 0 means none chosen yet, and it is then
     * replaced by the first second-level entry.
     */
    private int secondCategoryid;
    /**
     * Taken from the launch intent and copied onto every third-level entity as postion.
     */
    private int position;
    private CategoryChooseListAdapter mAdapter;
    private Context context;
    private AutoWrapViewGroup frequent_category_vg;

    private SecondCategoryChangeListener categoryChangeListener = null;

    @Override
    public void onResume()
    {
        super.onResume();
        // Page start and end are paired under the same name in onResume and onPause so the page
        // statistics match.
        MobclickAgent.onPageStart("CategoryChooseActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("CategoryChooseActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.activity_choose_category;
    }

    /**
     * Does nothing when context is null.
     */
    public static void launch(Context context, int secondCategoryid, int position) {
        if (context != null) {
            context.startActivity(buildIntent(context, secondCategoryid, position));
        }
    }
    /**
     * initData reads these extras back under the same keys; a missing extra defaults to 0.
     */
    public static Intent buildIntent(Context context, int secondCategoryid, int position) {
        Intent intent = new Intent(context, CategoryChooseActivity.class);
        intent.putExtra("secondCategoryid", secondCategoryid);
        intent.putExtra("position", position);
        return intent;
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        second_category_listview = (ListView)findViewById(R.id.second_category_listview);
        frequent_category_vg = (AutoWrapViewGroup)findViewById(R.id.frequent_category_vg);
    }

    @Override
    protected void initData()
    {
        setTitleBarText("请选择分类");
        position = getIntent().getIntExtra("position", 0);
        secondCategoryid = getIntent().getIntExtra("secondCategoryid", 0);
        // Only the second-level request is sent here; the third-level one follows from its reply.
        requestSecongdData();
    }

    private void requestSecongdData()
    {
        SecondCategoryRequest req = new SecondCategoryRequest(this);
        req.start(new ResponseListener(this, true));
    }

    private void requestThreeData()
    {
        ThirdCategoryRequest req = new ThirdCategoryRequest(this, secondCategoryid);
        req.start(new ResponseListener(this, true));
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes)
    {
        // Both requests return CategoryResponse, so the level is told apart by whether the first
        // entry has a big image.
        if ( baseRes instanceof CategoryResponse)
        {
            CategoryResponse categoryResponse=(CategoryResponse)baseRes;
            // Second-level categories carry a big image, third-level ones don't
            String  secondLevelImage=  categoryResponse.data.isEmpty() ? null : categoryResponse.data.get(0).bigImage;
            // An empty list yields null and is handled as a third-level reply: the group is
            // cleared and loading is marked finished.
            if ( secondLevelImage!=null)
            {
                mAdapter = new CategoryChooseListAdapter(this);
                mAdapter.setCategoryChangeListener(this);
                mAdapter.setData(((CategoryResponse) baseRes).data);

                // For example, launched with secondCategoryid 0 and a first entry of id 12, the
                // children of category 12 are requested; otherwise the id passed in is kept.
                if (secondCategoryid == 0) {
                    secondCategoryid = ((CategoryResponse)baseRes).data.get(0).id;
                    requestThreeData();
                } else {
                    requestThreeData();
                }

                second_category_listview.setAdapter(mAdapter);
                CategoryEntityDao.insertCategoryEntityList(categoryResponse.data,2);

            }
            else
            {
                List<CategoryEntity> data= ((CategoryResponse) baseRes).data;
                LayoutInflater inflater = getLayoutInflater();
                // Cleared first so that switching second-level categories replaces the earlier
                // views instead of adding to them.
                frequent_category_vg.removeAllViews();
                for (CategoryEntity categoryEntity : data != null ? data : new ArrayList<CategoryEntity>())
                {
                    // Each entity gets the launch position and, after its view is built, the
                    // parent id, both before the list is stored with level 3.
                    categoryEntity.postion=position;
                    View views = ThirdCategoryTVGenerator.generateView(inflater, categoryEntity, new ThreeCategoryOnClickListener(categoryEntity));
                    frequent_category_vg.addView(views);
                    categoryEntity.fatherId=secondCategoryid;
                }
                CategoryEntityDao.insertCategoryEntityList(((CategoryResponse) baseRes).data,3);
                // Loading is reported finished only here, because a second-level reply always
                // leads to a further request.
                onDataLoadFinished();
            }
        }
    }

    @Override
    public void handleFailureResponse(String errMsg)
    {}

    /**
     * Holds the entity behind one third-level view; the choice is passed back by posting it to
     * EventBus subscribers, not through an activity result.
     */
    public class ThreeCategoryOnClickListener implements View.OnClickListener
{
    CategoryEntity categoryEntity;
    public ThreeCategoryOnClickListener(CategoryEntity categoryEntity)
    {
        this.categoryEntity=categoryEntity;
    }

    @Override
    public void onClick(View v)
    {
        EventBus.getDefault().post(categoryEntity);
        CategoryChooseActivity.this.finish();
    }
}

    /**
     * Called by the adapter, which was given this activity as its listener; only the id is used,
     * and the third-level views are rebuilt from the new request.
     */
    @Override
    public void secondCategoryChange(int id,String categoryString,int positiontmp)
    {
        secondCategoryid=id;
      requestThreeData();
    }

    /**
     * Read and written only through this getter and setter in this class; the adapter's selection
     * goes to secondCategoryChange, not to this field.
     */
    public SecondCategoryChangeListener getCategoryChangeListener() {
        return categoryChangeListener;
    }

    public void setCategoryChangeListener(SecondCategoryChangeListener categoryChangeListener) {
        this.categoryChangeListener = categoryChangeListener;
    }


    /**
     * Only stored and returned here; nothing in this class calls it.
     */
    private ThreeCategoryChangeListener threeCategoryChangeListener = null;

    public ThreeCategoryChangeListener getThreeCategoryChangeListener() {
        return threeCategoryChangeListener;
    }

    public void setThreeCategoryChangeListener(ThreeCategoryChangeListener threeCategoryChangeListener) {
        this.threeCategoryChangeListener = threeCategoryChangeListener;
    }
}
