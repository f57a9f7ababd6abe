/*
 * Shows one category's banner carousel and a tabbed set of goods lists, one tab per subcategory of
 * the CategoryEntity passed in the intent. initData reads that entity and starts a banner request
 * and a subcategory request, and both answers come back through handleSuccessResponse. A
 * subcategory answer is stored and, if non-empty, initFragmentList is called, and getFragmentList
 * turns the stored list into tabs. A banner answer fills the image list that decides looping and
 * auto-turn, which onPause and onResume stop and restart. The expand button toggles a
 * category-list dialog whose selection moves the pager.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.dialog.CategoryListDialog;
import app.bellatro.cn.android.ui.fragment.GoodsListFragment;
import app.bellatro.cn.android.ui.listener.BannerListListener;
import app.bellatro.cn.android.ui.listener.OnItemSelectedListener;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.category.BannerRequest;
import app.bellatro.cn.services.category.ThirdCategoryRequest;
import app.bellatro.cn.services.goods.GoodsSearchRequest;
import app.bellatro.cn.services.model.entity.Banner;
import app.bellatro.cn.services.model.entity.CategoryEntity;
import app.bellatro.cn.services.model.entity.TabFragment;
import app.bellatro.cn.services.model.response.BannerResponse;
import app.bellatro.cn.services.model.response.CategoryResponse;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.NetworkImageHolderView;
import com.bigkoo.convenientbanner.adapter.CBViewHolderCreator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.base.BaseViewPagerActivity;
import org.hm.aloha.android.ui.util.ViewUtils;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.util.PhoneInfoTools;

/**
 * Acts as its own listener for the category dialog (onItemSelected), for transformer list clicks
 * (onItemClick) and for pager page changes, whose callbacks do nothing.
 */
public class CategoryDetailActivity extends BaseViewPagerActivity implements OnItemSelectedListener,
                AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {

    /**
     * Null until the subcategory response arrives; getFragmentList and the dialog both read it, so
     * neither may run before then.
     */
    private CategoryResponse categoryResponse;
    private CategoryEntity categoryEntity;
    private CategoryListDialog categoryListDialog;
    private ArrayList<String> transformerList = new ArrayList<>();
    private ConvenientBanner convenientBanner;
    public List<Banner> bannerList;
    /**
     * Image URLs collected from the banners; its size decides looping and auto-turn both when
     * banners arrive and in onResume.
     */
    private List<String> networkImages = new ArrayList<>();

    /**
     * A null context is ignored silently instead of throwing.
     */
    public static void launch(Context context, CategoryEntity categoryEntity) {
        if (null == context) {
            return;
        }
        context.startActivity(buildIntent(context, categoryEntity));
    }

    /**
     * The entity must be non-null because its name is read for the title extra; initData reads the
     * entity back as a Serializable under the same "category_entity" key.
     */
    public static Intent buildIntent(Context context, CategoryEntity categoryEntity) {
        Intent intent = new Intent(context, CategoryDetailActivity.class);
        intent.putExtra("category_entity", categoryEntity);
        intent.putExtra("title", categoryEntity.name);

        return intent;
    }

    @Override
    protected void initViews() {
        super.initViews();
        initImageLoader();
        top_content_fl.setVisibility(View.VISIBLE);
        moretab_expand.setVisibility(View.VISIBLE);
        convenientBanner = (ConvenientBanner) findViewById(R.id.convenient_banner);
        convenientBanner.setVisibility(View.VISIBLE);
        convenientBanner.pageChangeStartTurn();
        int width = PhoneInfoTools.getWidth(this);
        // banner aspect ratio 64:18
        int height = width * 18 / 64;
        ViewGroup.LayoutParams layPrams = convenientBanner.getLayoutParams();
        layPrams.height = height;
        convenientBanner.setLayoutParams(layPrams);
    }

    @Override
    protected void setListener() {
        super.setListener();
        moretab_expand.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Must run before both requests below, since each reads categoryEntity.id.
        categoryEntity = (CategoryEntity) getIntent().getSerializableExtra("category_entity");
        requestBanner();
        requestData();
    }

    /**
     * Configures the global ImageLoader singleton: empty URIs show the default banner drawable,
     * images are cached in memory and on disk under MD5 file names, and the newest queued task
     * loads first.
     */
    private void initImageLoader() {

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.banner_moren).cacheInMemory(true)
                .cacheOnDisk(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * The answer arrives as a CategoryResponse in handleSuccessResponse.
     */
    public void requestData() {
        ThirdCategoryRequest request = new ThirdCategoryRequest(this, categoryEntity.id);
        request.start(new ResponseListener(this, true));
    }

    public void requestBanner() {
        BannerRequest request = new BannerRequest(this);
        request.setLocation(3);
        request.setCategoryid(categoryEntity.id);
        request.start(new ResponseListener(this, true));
    }

    /**
     * Needs categoryResponse to be set. The loop variable hides the field of the same name, so
     * each id used here is a subcategory's, not the launched entity's. Each tab gets its own
     * GoodsListFragment carrying a search request filtered to that id.
     */
    @Override
    public List<TabFragment> getFragmentList() {
        List<TabFragment> tabFragmentList = new ArrayList<>();
        for (CategoryEntity categoryEntity : categoryResponse.data) {
            TextView titleTV = getTopTitle(categoryEntity.name);
            GoodsListFragment fragment = new GoodsListFragment();
            GoodsSearchRequest request = new GoodsSearchRequest(this);
            request.setCategoryid(categoryEntity.id);
            fragment.setRequest(request);
            TabFragment tabFragment = new TabFragment();
            tabFragment.setFragment(fragment);
            tabFragment.setTitle(titleTV);
            tabFragmentList.add(tabFragment);
        }
        return tabFragmentList;

    }

    @Override
    protected boolean canInitFragmentWhenCreated() {
        return false;
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        if (baseRes instanceof CategoryResponse) {
            categoryResponse = (CategoryResponse) baseRes;
            // An empty subcategory list builds no tabs at all.
            if (categoryResponse.getSize() > 0) {
                initFragmentList();
            }
        } else if (baseRes instanceof BannerResponse) {
            BannerResponse bannerResponse = (BannerResponse) baseRes;
            bannerList = bannerResponse.data;
            // Hands this activity and the banner list to the shared BannerListListener; onResume
            // repeats this so the singleton points back at this activity after it returns to the
            // front.
            BannerListListener.instance().setActivity(this);
            BannerListListener.instance().setBannerList(bannerList);
            if (bannerList != null) {
                for (Banner banner : bannerList) {
                    networkImages.add(banner.getImage());

                }
            }

            // Two or more images auto-turn every 2000 ms with a two-dot indicator; with one or
            // none, looping is turned off.
            if (networkImages.size() > 1) {
                convenientBanner.startTurning(2000);
                convenientBanner.setPageIndicator(new int[] { R.drawable.banner_dot_01, R.drawable.banner_dot_02 });
                convenientBanner.setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
            } else {
                convenientBanner.canLoop = false;
            }
            convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                @Override
                public NetworkImageHolderView createHolder() {
                    return new NetworkImageHolderView();
                }
            }, networkImages);
            // Pages are still set first; a null or empty banner list then hides the carousel.
            if (bannerList == null || bannerList.size() <= 0) {
                convenientBanner.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void handleFailureResponse(String errMsg) {
        super.handleFailureResponse(errMsg);
    }

    @Override
    public TextView getTopTitle(String titleContext) {
        TextView title = (TextView) mInflater.inflate(R.layout.widget_slidetab_textview, null);
        title.setText(titleContext);
        return title;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.moretab_expand:
            MobclickAgent.onEvent(mActivity, "12502");
            showOrHideCategoryList();
            break;
        }
        // Runs after the switch so the base class still handles its own click ids.
        super.onClick(v);
    }

    private void showOrHideCategoryList() {

        // The dialog is built once, on the first click after the category data has arrived, and
        // placed just below the tab bar: the expand button's Y plus its parent's height. It keeps
        // the categoryResponse held at that moment.
        if (categoryListDialog == null && categoryResponse != null) {
            int height = ((View) moretab_expand.getParent()).getHeight();
            categoryListDialog = new CategoryListDialog(this, categoryResponse,
                    ViewUtils.getY(moretab_expand) + height, this);
            // The arrow icon follows the dialog: up while shown, down once dismissed by any means.
            categoryListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    moretab_expand.setImageResource(R.drawable.btn_bg_list_down_selector);
                }
            });

            categoryListDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    moretab_expand.setImageResource(R.drawable.btn_bg_list_up_selector);
                }
            });
        }

        // Until the subcategory data has arrived the dialog stays null, so a click does nothing.
        if (categoryListDialog != null) {
            if (categoryListDialog.isShowing()) {
                categoryListDialog.dismiss();

            } else {
                categoryListDialog.show();
            }
        }
    }

    @Override
    public void onItemSelected(int postion) {
        // Smooth-scrolls the pager to the chosen index, then closes the dialog.
        indicatorViewPager.setCurrentItem(postion, true);
        categoryListDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CategoryDetailActivity");
        MobclickAgent.onResume(this);
        BannerListListener.instance().setActivity(this);
        BannerListListener.instance().setBannerList(bannerList);
        // Restarts the auto-turn stopped in onPause, under the same more-than-one-image rule used
        // when banners arrive.
        if (networkImages.size() > 1) {
            convenientBanner.startTurning(2000);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the carousel timer while the activity is hidden; onResume restarts it.
        convenientBanner.stopTurning();
        MobclickAgent.onPageEnd("CategoryDetailActivity");
        MobclickAgent.onPause(this);

    }

    /**
     * The clicked entry is looked up by position and turned into a Transformer by enum name.
     * Position 1 gets a 1200 ms scroll, and any other position gets the library default.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String name = transformerList.get(position);
        ConvenientBanner.Transformer transformer = ConvenientBanner.Transformer.valueOf(name);
        convenientBanner.setPageTransformer(transformer);
        if (position == 1) {
            convenientBanner.setScrollDuration(1200);
        } else {
            convenientBanner.setScrollDuration(ConvenientBanner.SCROLLDURATIONDEFAULT);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void onItemClick(int position) {

    }

}
