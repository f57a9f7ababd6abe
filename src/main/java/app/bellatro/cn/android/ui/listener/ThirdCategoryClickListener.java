/*
 * Click handler for one third-level category. It raises that category's stored click count for the
 * given search type, then opens the goods list when the type is 0 and the purchase list for any
 * other value. Finally it logs a fixed Umeng event.
 */
package app.bellatro.cn.android.ui.listener;

import android.content.Context;
import android.view.View;

import app.bellatro.cn.android.ui.activity.GoodsListActivity;
import app.bellatro.cn.android.ui.activity.PurchaseListActivity;
import app.bellatro.cn.db.CategoryEntityDao;
import app.bellatro.cn.services.model.entity.CategoryEntity;

import com.umeng.analytics.MobclickAgent;

/**
 * Description 三级分类点击监听
 */
public class ThirdCategoryClickListener implements View.OnClickListener {

    private Context mContext;

    private CategoryEntity mCategoryEntity;

    private int search_type;

    public ThirdCategoryClickListener(Context context, CategoryEntity categoryEntity, int type) {
        this.mContext = context;
        this.mCategoryEntity = categoryEntity;
        search_type = type;
    }

    @Override
    public void onClick(View v) {
        // The count is updated before the new screen is launched.
        CategoryEntityDao.incClickCountById(mCategoryEntity, search_type);


        if (search_type == 0) {
            //按产品分类搜索
            GoodsListActivity.launch(mContext, mCategoryEntity);
        } else {
            //按采购分类搜索
            PurchaseListActivity.launch(mContext, mCategoryEntity);
        }

        MobclickAgent.onEvent(mContext, "11501");
    }
}
