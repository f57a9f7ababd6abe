/*
 * Shows one product's detail page and drives the purchase, favorite, inquiry and shop actions
 * around it. The product id comes from the launch intent, and initData sends a detail request.
 * Each successful response is dispatched by type in handleSuccessResponse. The goods detail branch
 * fills the page through setDataInView, stores the shop id, then asks for shop details and, for a
 * logged-in user, an inquiry check whose result sets the chat id. The fields goodsId, shopid,
 * chat_id, go2Chat, isFavorite and imgurl carry state between these callbacks, the click listeners
 * and the small-order dialog. Two tabs swap a description fragment and a shop recommendation list
 * into one container, and onScroll keeps a copy of the tab header pinned at the top.
 */
package app.bellatro.cn.android.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bellatro.cn.R;
import app.bellatro.cn.android.BellatroApp;
import app.bellatro.cn.android.ui.fragment.GoodsDetailTextAndImgFragment;
import app.bellatro.cn.android.ui.fragment.GoodsListFragment;
import app.bellatro.cn.android.ui.listener.BannerListListener;
import app.bellatro.cn.android.ui.utils.DisplayUtils;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.goods.FavoriteRequest;
import app.bellatro.cn.services.goods.GoodsDetailRequest;
import app.bellatro.cn.services.goods.ShopRecommendedRequest;
import app.bellatro.cn.services.message.InquiryQuoteCheckRequest;
import app.bellatro.cn.services.model.entity.BaseTag;
import app.bellatro.cn.services.model.entity.GoodsEntity;
import app.bellatro.cn.services.model.entity.PriceRangeEntity;
import app.bellatro.cn.services.model.response.CreateSmallOrderResponse;
import app.bellatro.cn.services.model.response.GoodsDetailResponse;
import app.bellatro.cn.services.model.response.GoodsListResponse;
import app.bellatro.cn.services.model.response.InquiryQuoteCheckResponse;
import app.bellatro.cn.services.model.response.ShopDetailResponse;
import app.bellatro.cn.services.myorder.CreateSmallOrderRequest;
import app.bellatro.cn.services.shop.ShopDetailRequest;
import app.bellatro.cn.services.user.UserHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.NetworkImageHolderView;
import com.bigkoo.convenientbanner.adapter.CBViewHolderCreator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.android.ui.widget.AutoWrapViewGroup;
import org.hm.aloha.android.ui.widget.MyScrollView;
import org.hm.aloha.framework.network.BaseResponse;

/**
 * Implements MyScrollView.OnScrollListener so that onScroll can reposition the overlaid tab header
 * on each scroll step and after each layout pass.
 */
public class GoodsDetailActivity extends TitleBarActivity implements MyScrollView.OnScrollListener {

    private TextView tv_categoryName;
    TextView tv_suttle;
    TextView buy_tv;
    RelativeLayout rl_suttle;

    private NetworkImageView compay_img;
    private TextView price1_tv, price2_tv, price3_tv, xujia_tv, compamy_address_tv, compamy_xjcs_tv, good_name_tv,
            compay_name_tv;
    private TextView compamy_djcs_tv;
    private View price1_rl, price2_rl, price3_rl, price1_line_v, price2_line_v, call_phone_rl;
    private View go_store_rl;

    private ImageView compay_rz_img1, compay_rz_img2, compay_rz_img3, compay_rz_img4, compay_rz_img5, collection_img;

    private View company_info_rl;

    private AutoWrapViewGroup tags_ll;

    private float mCurrentCheckedRadioLeft;

    private View mTopSliderView;

    /**
     * mPinnedHeaderLayout is the header that scrolls with the content and only supplies its top
     * offset. mTopPinnedHeaderLayout is the overlaid copy whose tab buttons get the click
     * handlers.
     */
    private LinearLayout mPinnedHeaderLayout, mTopPinnedHeaderLayout;

    private MyScrollView scrollView;

    private int mRadioItemWidth;

    /**
     * Both fragments are swapped into the same fragment_content container. The description
     * fragment is recreated only if it is null, and the list fragment is built lazily on the first
     * tap of the second tab.
     */
    private GoodsDetailTextAndImgFragment mGoodsDetailTextAndImgFragment;
    private GoodsListFragment goodsListFragment;

    private TextView mRadioButton0;
    private TextView mRadioButton1;

    private LayoutInflater inflate;

    /**
     * Replaced in initData by the "good_id" extra, falling back to "500" when absent. Chat
     * launches parse it with Integer.valueOf, so it must be numeric there.
     */
    private String goodsId = "500";
    /**
     * Zero until the goods detail response arrives. The recommendation request captures whatever
     * value it holds when the second tab is first tapped.
     */
    private int shopid = 0;
    /**
     * Zero means no chat id is known yet. InquiryQuoteCheckResponse fills it, and the inquiry
     * button opens the chat directly only when it is non-zero.
     */
    private int chat_id = 0;
    /**
     * Set by the inquiry button when chat_id is still 0, so that the next
     * InquiryQuoteCheckResponse opens the chat instead of only storing the id.
     */
    private boolean go2Chat = false;
    /**
     * Product title copied in setDataInView, passed to ChatActivity as the conversation title.
     */
    private String title = "";
    private View btn1_iv, btn0_iv;

    private Activity acitivty;
    /**
     * Mirrors the server's favorite flag after each detail load, then flips on each success that
     * reaches the final branch of handleSuccessResponse.
     */
    private boolean isFavorite = false;

    private ConvenientBanner goods_img_banner;

    @Override
    public int getFABMarginBottom() {
        return getResources().getDimensionPixelSize(R.dimen.action_button_margin_bottom);
    }

    /**
     * Starts the analytics page timer and resets the shared BannerListListener to point at this
     * activity with an empty banner list every time the page returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("GoodsDetailActivity");
        MobclickAgent.onResume(this);

        BannerListListener.instance().setActivity(this);
        BannerListListener.instance().setBannerList(null);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("GoodsDetailActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * A null context is ignored silently, so nothing starts.
     */
    public static void launch(Context context, String goodsId) {
        if (context != null) {
            Intent intent = buildIntent(context, goodsId);
            context.startActivity(intent);
        }
    }

    /**
     * The extra key must match the one read in initData, otherwise the page falls back to the
     * default id.
     */
    public static Intent buildIntent(Context context, String goodsId) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("good_id", goodsId);
        return intent;
    }

    /**
     * Registration lets EventBus deliver GoodsListResponse events to onEventMainThread. onDestroy
     * balances it with unregister.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.good_detail_activity;
    }

    /**
     * Held in a field so the close and confirm listeners can dismiss the dialog created by the
     * latest showBuyDialog call.
     */
    Dialog buyDialog;

    /**
     * Builds a full-width quantity dialog for small-trade goods. The quantity starts at the first
     * tier's minimum, the minus and plus buttons keep it within minimum and stock, and the price
     * label follows the tiers. Without any price tier it only shows a toast and returns.
     */
    private void showBuyDialog(final GoodsEntity entity) {
        if (entity.priceRange == null || entity.priceRange.size() == 0) {
            Toast.makeText(GoodsDetailActivity.this, "您选择的商品暂未设置梯度价格！", Toast.LENGTH_SHORT).show();
            return;
        }
        buyDialog = new Dialog(this, R.style.dialog);
        buyDialog.setContentView(R.layout.dialog_small_buy);

        ImageView img_product = (ImageView) buyDialog.findViewById(R.id.img_product);
        ImageView img_close = (ImageView) buyDialog.findViewById(R.id.img_close);
        ImageView img_surplus = (ImageView) buyDialog.findViewById(R.id.img_surplus);
        ImageView img_add = (ImageView) buyDialog.findViewById(R.id.img_add);
        final TextView tv_price = (TextView) buyDialog.findViewById(R.id.tv_price);
        TextView tv_stock = (TextView) buyDialog.findViewById(R.id.tv_stock);
        final EditText et_quantity = (EditText) buyDialog.findViewById(R.id.et_quantity);
        Button bt_sure = (Button) buyDialog.findViewById(R.id.bt_sure);

        // Reads imgurl, which only setDataInView fills. This dialog is reachable only from the buy
        // listener installed after that data arrives.
        BellatroApp.displayImage(BellatroApp.getReplaceImage(imgurl[0], "/s11"), img_product);
        tv_price.setText("￥ " + entity.priceRange.get(0).price + "元/" + entity.unit);
        tv_stock.setText("库存" + entity.stock + entity.unit);
        // The float minimum is truncated to an int, so a tier minimum of 2.5 becomes 2.
        final int minQuantity = (int) entity.priceRange.get(0).minRange;
        et_quantity.setText(minQuantity + "");

        img_surplus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // An empty field is first reset to the minimum so the parse below never sees an
                // empty string.
                if (TextUtils.isEmpty(et_quantity.getText().toString().trim())) {
                    et_quantity.setText("" + minQuantity);
                }

                int quantity = Integer.parseInt(et_quantity.getText().toString().trim());
                quantity--;
                // A decrement is applied only if it stays at or above the minimum. With a minimum
                // of 10 and a field showing 10, the result 9 is dropped and the field keeps 10.
                if (quantity >= minQuantity) {
                    et_quantity.setText("" + quantity);
                }

            }
        });
        img_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(et_quantity.getText().toString().trim())) {
                    et_quantity.setText("" + minQuantity);
                }
                int quantity = Integer.parseInt(et_quantity.getText().toString().trim());
                quantity++;
                // With a stock of 50 and a field showing 50, the increment to 51 is refused with a
                // toast and the field keeps 50.
                if (quantity > entity.stock) {
                    Toast.makeText(GoodsDetailActivity.this, "超过库存量！", Toast.LENGTH_SHORT).show();
                } else {
                    et_quantity.setText("" + quantity);
                }

            }
        });
        et_quantity.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Keeps the label's price in step with the typed quantity. An empty field leaves the
            // label unchanged.
            @Override
            public void afterTextChanged(Editable editable) {

                if (!TextUtils.isEmpty(et_quantity.getText().toString())) {
                    String productPrice = et_quantity.getText().toString().trim();
                    double temp = Double.parseDouble(productPrice);
                    // A value reaching Integer.MAX_VALUE would not fit the int parses elsewhere,
                    // so the digit before the cursor is removed. The edit re-enters this watcher
                    // with the shorter text.
                    if (temp >= Integer.MAX_VALUE) {
                        int index = et_quantity.getSelectionStart();// 获取光标所在位置

                        editable.delete(index - 1, index);// 删除光标前一位
                    }
                    // Every tier whose minimum is reached overwrites the label, so the last match
                    // wins. With tiers 10 at ¥5, 50 at ¥4 and 100 at ¥3, a quantity of 60 shows
                    // ¥4, and a quantity below 10 leaves the previous label.
                    for (int i = 0; i < entity.priceRange.size(); i++) {
                        if (temp >= entity.priceRange.get(i).minRange) {
                            tv_price.setText("￥ " + entity.priceRange.get(i).price + "元/" + entity.unit);
                        }
                    }
                }
            }
        });
        img_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buyDialog.dismiss();
            }
        });
        bt_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field is reset to the minimum with a toast instead of submitting.
                if (TextUtils.isEmpty(et_quantity.getText())) {
                    et_quantity.setText( "" + minQuantity);
                    Toast.makeText(GoodsDetailActivity.this, "购买数量不能少于最小起批数量！", Toast.LENGTH_SHORT).show();
                } else {
                    int num = Integer.parseInt(et_quantity.getText().toString().trim());
                    String productPrice = et_quantity.getText().toString().trim();
                    double temp = Double.parseDouble(productPrice);
                    // The order is sent only for a quantity between the minimum and the stock,
                    // inclusive. Its CreateSmallOrderResponse is handled in handleSuccessResponse,
                    // which opens the confirmation screen.
                    if (temp < minQuantity) {
                        et_quantity.setText("" + minQuantity);
                        Toast.makeText(GoodsDetailActivity.this, "购买数量不能少于最小起批数量！", Toast.LENGTH_SHORT).show();
                    } else if (temp > entity.stock) {
                        Toast.makeText(GoodsDetailActivity.this, "购买数量不能超过库存量！", Toast.LENGTH_SHORT).show();
                    } else {
                        CreateSmallOrderRequest request = new CreateSmallOrderRequest(GoodsDetailActivity.this);
                        request.setProductid(entity.id + "");
                        request.setNum(et_quantity.getText().toString().trim());
                        request.start(new ResponseListener(GoodsDetailActivity.this, true));
                        buyDialog.dismiss();
                    }

                }
            }
        });

        // 将属性设置给窗体
        WindowManager m = getWindowManager();
        Window dialogWindow = buyDialog.getWindow();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        // Stretches the dialog window to the full display width before showing it, overriding the
        // width from the dialog style.
        p.width = (int) (d.getWidth()); // 宽度设置为屏幕宽度
        dialogWindow.setAttributes(p);
        buyDialog.show();

    }

    @Override
    protected void initViews() {
        super.initViews();

        goods_img_banner = (ConvenientBanner) findViewById(R.id.goods_img_banner);

        tv_categoryName = (TextView) findViewById(R.id.tv_categoryName);
        buy_tv = (TextView) findViewById(R.id.buy_tv);
        // A placeholder action that opens the contract screen without extras.
        // handleSuccessResponse replaces it once the goods detail says small-trade or online-buy.
        buy_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(GoodsDetailActivity.this, CreateContractActivity.class));
            }
        });

        // 商品详情图的图片长宽比 16:9
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) goods_img_banner.getLayoutParams();
        int width = DisplayUtils.getDisplayWidth();
        // The width is divided before multiplying, so integer truncation applies. A 1080 px
        // display gives 1080 / 16 = 67, then 67 * 9 = 603 px rather than 607.5.
        layoutParams.height = width / 16 * 9;

        goods_img_banner.setLayoutParams(layoutParams);

        initImageLoader();
        good_name_tv = (TextView) findViewById(R.id.good_name_tv);
        tags_ll = (AutoWrapViewGroup) findViewById(R.id.tags_ll1);
        price1_tv = (TextView) findViewById(R.id.price1_tv);
        price2_tv = (TextView) findViewById(R.id.price2_tv);
        price3_tv = (TextView) findViewById(R.id.price3_tv);

        xujia_tv = (TextView) findViewById(R.id.xujia_tv);

        price1_rl = findViewById(R.id.price1_rl);
        price2_rl = findViewById(R.id.price2_rl);
        price3_rl = findViewById(R.id.price3_rl);

        price1_line_v = findViewById(R.id.price1_line_v);
        price2_line_v = findViewById(R.id.price2_line_v);

        company_info_rl = findViewById(R.id.company_info_rl);

        rl_suttle = (RelativeLayout) findViewById(R.id.rl_suttle);
        tv_suttle = (TextView) findViewById(R.id.tv_suttle);
        compamy_address_tv = (TextView) findViewById(R.id.compamy_address_tv);
        compamy_djcs_tv = (TextView) findViewById(R.id.compamy_djcs_tv);
        compamy_xjcs_tv = (TextView) findViewById(R.id.compamy_xjcs_tv);

        compay_img = (NetworkImageView) findViewById(R.id.compay_img);

        compay_name_tv = (TextView) findViewById(R.id.compay_name_tv);

        compay_rz_img1 = (ImageView) findViewById(R.id.compay_rz_img1);
        compay_rz_img2 = (ImageView) findViewById(R.id.compay_rz_img2);
        compay_rz_img3 = (ImageView) findViewById(R.id.compay_rz_img3);
        compay_rz_img4 = (ImageView) findViewById(R.id.compay_rz_img4);
        compay_rz_img5 = (ImageView) findViewById(R.id.compay_rz_img5);

        go_store_rl = findViewById(R.id.go_store_rl);

        call_phone_rl = findViewById(R.id.call_phone_rl);

        collection_img = (ImageView) findViewById(R.id.collection_img);

        scrollView = (MyScrollView) findViewById(R.id.scrollview);

        mPinnedHeaderLayout = (LinearLayout) findViewById(R.id.pinned_header_ll);

        mTopPinnedHeaderLayout = (LinearLayout) findViewById(R.id.top_pinned_header_ll);
        // The tab buttons and their indicators are looked up inside the overlaid header, so only
        // that copy reacts to taps.
        mRadioButton0 = (TextView) mTopPinnedHeaderLayout.findViewById(R.id.btn0);
        mRadioButton1 = (TextView) mTopPinnedHeaderLayout.findViewById(R.id.btn1);

        btn1_iv = mTopPinnedHeaderLayout.findViewById(R.id.btn1_iv);
        btn0_iv = mTopPinnedHeaderLayout.findViewById(R.id.btn0_iv);

        mGoodsDetailTextAndImgFragment = new GoodsDetailTextAndImgFragment();
        mGoodsDetailTextAndImgFragment.enableWebViewScroll(false);

    }

    @Override
    protected void initData() {
        super.initData();

        // The inflater is built from mApplication and used by setDataInView to create tag views.
        inflate = LayoutInflater.from(mApplication);
        acitivty = this;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        TranslateAnimation translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, mRadioItemWidth * 0, 0f, 0f);

        if (mGoodsDetailTextAndImgFragment == null) {
            mGoodsDetailTextAndImgFragment = new GoodsDetailTextAndImgFragment();
            mGoodsDetailTextAndImgFragment.enableWebViewScroll(false);
        }
        transaction.replace(R.id.fragment_content, mGoodsDetailTextAndImgFragment);
        // commitAllowingStateLoss does not throw if the activity state has already been saved, at
        // the cost of possibly losing this transaction on restore.
        transaction.commitAllowingStateLoss();

        goodsId = getIntent().getStringExtra("good_id");
        if (goodsId == null) {
            goodsId = "500";
        }

        setTitleBarText("商品详情");

        requestGoodsDetail();

    }

    /**
     * A user who is not logged in gets a toast and the login screen. Otherwise a favorite request
     * is sent with the product id and user token. Nothing local changes here, because isFavorite
     * and the icon only change in handleSuccessResponse.
     */
    private void requestFavorite() {
        if (UserHelper.getUserLoginResponse() == null) {
            Toast.makeText(GoodsDetailActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
            LoginActivity.launch(GoodsDetailActivity.this);
        } else {

            FavoriteRequest request = new FavoriteRequest(this);
            request.setGoodsId(goodsId);
            request.setUserToken(UserHelper.getUserToken());
            request.start(new ResponseListener(this, true));

        }

    }

    /**
     * Runs on the main thread for every GoodsListResponse posted to the default EventBus. It hides
     * the list fragment's progress bar only once that fragment exists.
     */
    public void onEventMainThread(GoodsListResponse res) {
        if (goodsListFragment != null) {
            goodsListFragment.invisableProggressBar();
        }
    }

    @Override
    protected void setListener() {

        scrollView.setOnScrollListener(this);

        collection_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(acitivty, "10501");
                requestFavorite();
            }
        });
        final Resources res = getResources();
        mRadioButton0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The scroll offset is captured before the fragment swap and restored after it, so
                // switching tabs does not move the page.
                int y = scrollView.getScrollY();

                MobclickAgent.onEvent(acitivty, "10505");
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();

                if (mGoodsDetailTextAndImgFragment == null) {
                    mGoodsDetailTextAndImgFragment = new GoodsDetailTextAndImgFragment();
                    mGoodsDetailTextAndImgFragment.enableWebViewScroll(false);
                }
                transaction.replace(R.id.fragment_content, mGoodsDetailTextAndImgFragment);
                transaction.commitAllowingStateLoss();

                btn0_iv.setVisibility(View.VISIBLE);
                btn1_iv.setVisibility(View.GONE);

                mRadioButton1.setTextColor(res.getColor(R.color.text_hint_color));
                mRadioButton0.setTextColor(res.getColor(R.color.text_green_color));


                scrollView.scrollTo(0, y);
            }
        });

        mRadioButton1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int y = scrollView.getScrollY();

                MobclickAgent.onEvent(acitivty, "10506");
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();

                // Built once and then reused. The recommendation request is bound to the shopid
                // held at the first tap, which is still 0 if the goods detail has not arrived yet.
                if (goodsListFragment == null) {
                    goodsListFragment = new GoodsListFragment();
                    // 请求当前商品所在店铺的推荐商品
                    ShopRecommendedRequest request = new ShopRecommendedRequest(this);
                    request.setSupplierId(shopid + "");
                    goodsListFragment.setRequest(request, true);
                    goodsListFragment.setIsNeedShowFooter(false);

                }
                transaction.replace(R.id.fragment_content, goodsListFragment);
                transaction.commitAllowingStateLoss();

                btn1_iv.setVisibility(View.VISIBLE);
                btn0_iv.setVisibility(View.GONE);

                mRadioButton0.setTextColor(res.getColor(R.color.text_hint_color));
                mRadioButton1.setTextColor(res.getColor(R.color.text_green_color));

                scrollView.scrollTo(0, y);

            }
        });

        // Every layout pass of the content container re-runs onScroll with the current offset.
        // This keeps the overlaid header aligned when the fragment content changes height without
        // any scrolling.
        findViewById(R.id.good_fragment_content_ll).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                onScroll(scrollView.getScrollY());
            }
        });
    }

    private void requestGoodsDetail() {
        GoodsDetailRequest request = new GoodsDetailRequest(this);
        request.setGoodsId(goodsId);
        request.start(new ResponseListener(this, true));
    }

    /**
     * The numeric shop id is sent as a string. The ShopDetailResponse branch uses the reply to
     * wire the call button.
     */
    private void requestShopDetail(int id) {
        ShopDetailRequest request = new ShopDetailRequest(this);
        request.setId(id + "");
        request.start(new ResponseListener(this, true));
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseResponse) {

        if (baseResponse instanceof GoodsDetailResponse) {
            GoodsDetailResponse baseRes = (GoodsDetailResponse) baseResponse;
            if (baseRes.data != null) {
                final GoodsEntity data = baseRes.data;
                // Small-trade goods get the quantity dialog. Otherwise online-buy goods open the
                // contract screen. With neither flag set, the buy button keeps its layout
                // visibility and the placeholder action.
                if (data.isSmallTrade) {
                    buy_tv.setVisibility(View.VISIBLE);
                    buy_tv.setText("立即下单");
                    buy_tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            showBuyDialog(data);
                        }
                    });
                } else {
                    if (data.supportOnlineBuy) {
                        buy_tv.setVisibility(View.VISIBLE);
                        buy_tv.setText("立即采购");
                        buy_tv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (UserHelper.getUserLoginResponse() == null) {
                                    Toast.makeText(GoodsDetailActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(GoodsDetailActivity.this, LoginActivity.class));
                                } else {
                                    // The quantity passed is the first tier's minimum truncated to
                                    // int, or 0 when there are no tiers. A first tier of 20.0
                                    // gives 20.
                                    startActivity(new Intent(GoodsDetailActivity.this, CreateContractActivity.class).putExtra("goodsId", goodsId).putExtra("num", data.priceRange == null || data.priceRange.size() == 0 ? 0 :(int)data.priceRange.get(0).minRange).putExtra("unit", data.unit));
                                }
                            }
                        });
                    }
                }

                // setDataInView runs after the buy button is set up, so its own-product check can
                // still hide the button.
                setDataInView(data);
                shopid = data.shopId;
                requestShopDetail(data.shopId);

                // The inquiry check is sent only when the stored user id is non-zero.
                if (UserHelper.getUserid() != 0) {
                    requestInquiryQuoteStat(data.id);
                }
            }
        } else if (baseResponse instanceof ShopDetailResponse) {
            final ShopDetailResponse shopDetailResponse = (ShopDetailResponse) baseResponse;

            call_phone_rl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(acitivty, "10504");
                    // ACTION_CALL dials immediately and needs the CALL_PHONE permission. The
                    // number comes from this shop response, so the button does nothing until that
                    // response arrives.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shopDetailResponse.data.contactsPhone));
                    startActivity(intent);

                }
            });
            // The loading state ends here or in handleFailureResponse. A goods detail success on
            // its own does not end it.
            onDataLoadFinished();
        } else if (baseResponse instanceof InquiryQuoteCheckResponse) {
            InquiryQuoteCheckResponse baseRes = (InquiryQuoteCheckResponse) baseResponse;
            chat_id = baseRes.data;

            if (go2Chat) {
                // The chat opens only after the user tapped the inquiry button before a chat id
                // was known.
                int goodid = Integer.valueOf(goodsId);

                ChatActivity.launch(acitivty, chat_id, "", 2, title, goodid, 0, UserHelper.getUserid(), shopid, 0);
            }
        } else if (baseResponse instanceof CreateSmallOrderResponse) {
            CreateSmallOrderResponse response = (CreateSmallOrderResponse) baseResponse;
            startActivity(new Intent(this, SmallOrderMakeSureActivity.class).putExtra("orderId", response.data.getId()));

        } else if (baseResponse instanceof BaseResponse) {
            if (isFavorite) {
                isFavorite = false;
                Toast.makeText(GoodsDetailActivity.this, "删除收藏成功", Toast.LENGTH_SHORT).show();
                collection_img.setImageResource(R.drawable.details_collect);

            } else {
                isFavorite = true;
                Toast.makeText(GoodsDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                collection_img.setImageResource(R.drawable.details_collected);
            }
        }
    }

    /**
     * The parameter shadows the goodsId field. The numeric product id is sent as a string with
     * type 2.
     */
    private void requestInquiryQuoteStat(int goodsId) {
        InquiryQuoteCheckRequest inquiryQuoteCheckRequest = new InquiryQuoteCheckRequest(this);
        inquiryQuoteCheckRequest.setId(goodsId + "");
        inquiryQuoteCheckRequest.setType(2);
        inquiryQuoteCheckRequest.start(new ResponseListener(this, true));
    }

    /**
     * Configures the global ImageLoader to cache in memory and on disk and to show banner_moren
     * for empty URIs. Newest requests are served first, workers run at two below normal thread
     * priority, and disk file names are MD5 hashes.
     */
    private void initImageLoader() {

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.banner_moren) // 默认图片
                .cacheInMemory(true).cacheOnDisk(true).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(defaultOptions).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config);

    }

    /**
     * Holds the split image URLs of the last loaded product. showBuyDialog reads its first entry.
     */
    String[] imgurl = null;

    /**
     * Fills every section of the page from one product entity and installs the click handlers that
     * need its shop id and title. It runs once per successful goods detail response.
     */
    public void setDataInView(final GoodsEntity data) {
        imgurl = null;

        // String.split drops trailing empty parts. "a.jpg;b.jpg" gives two images, while "a.jpg;"
        // gives a one-element array.
        if (data.images.contains(";")) {
            imgurl = data.images.split(";");
        } else {
            imgurl = new String[1];
            imgurl[0] = data.images;
        }

        BannerListListener.instance().setActivity(this);
        BannerListListener.instance().setBannerList(null);

        // 配置商品轮播图片
        List<String> networkImages = new ArrayList<>();
        for (String goodUrl : imgurl) {
            String img = BellatroApp.getReplaceImage(goodUrl, "/m169");
            networkImages.add(img);

        }


        // Page dots, manual paging and auto turning are set only for more than one image. A single
        // image has looping turned off instead.
        if (imgurl.length > 1) {
            goods_img_banner.setPageIndicator(new int[] {R.drawable.banner_dot_01, R.drawable.banner_dot_02});
            goods_img_banner.setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
            goods_img_banner.setManualPageable(true);

            //开始自动翻页
            goods_img_banner.startTurning(2000);

            scrollView.setIgnoreView(goods_img_banner);

        } else {
            goods_img_banner.canLoop = false;
        }


        goods_img_banner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, networkImages);



        if (imgurl.length > 1) {
            goods_img_banner.pageChangeStartTurn();
        }

        title = data.title;
        good_name_tv.setText(data.title);
        List<BaseTag> tags = data.tags;
        // One tag view is appended for each tag. A null or empty list gets a single placeholder
        // tag instead.
        if (tags != null && tags.size() > 0) {
            int j = 1;
            for (BaseTag tag : tags) {
                TextView title = (TextView) inflate.inflate(R.layout.text_tag, tags_ll, false);
                title.setText(tag.name);

                tags_ll.addView(title);
                j++;
            }
        } else {
            TextView title = (TextView) inflate.inflate(R.layout.text_tag, tags_ll, false);
            title.setText("暂无标签");
            tags_ll.addView(title);

        }

        List<PriceRangeEntity> priceRangeList = data.priceRange;

        // All rows and dividers are hidden first, then revealed for up to three tiers, and any
        // tiers beyond three are not shown. With two tiers, rows one and two and the first divider
        // show, row three stays INVISIBLE so it still takes space, and the second divider stays
        // GONE.
        price1_rl.setVisibility(View.GONE);
        price2_rl.setVisibility(View.GONE);
        price3_rl.setVisibility(View.GONE);

        price1_line_v.setVisibility(View.GONE);
        price2_line_v.setVisibility(View.GONE);

        if (priceRangeList.size() > 0) {
            PriceRangeEntity priceRangeEntity = priceRangeList.get(0);
            price1_rl.setVisibility(View.VISIBLE);
            price2_rl.setVisibility(View.INVISIBLE);
            price3_rl.setVisibility(View.INVISIBLE);
            float minNumber = priceRangeEntity.minRange;
            NumberFormat nf = NumberFormat.getInstance();
            // Grouping is off and the default format drops trailing zeros, so a minimum of 1000.0
            // prints as "1000" rather than "1,000.0".
            nf.setGroupingUsed(false);
            final String minString = nf.format(minNumber);
            // A price of 0 shows the negotiable-price label instead of a number. The first tier
            // uses font size 3, the other two size 4.
            if (priceRangeEntity.price != 0) {
                String htmlcode = "<font color='#999999'>";
                htmlcode += (minString + data.unit + "起批");
                htmlcode += "</font>";
                htmlcode += "<br>";
                htmlcode += "<br>";
                htmlcode += "<font size='3' color='#f06600'>";
                htmlcode += "￥" + nf.format(priceRangeEntity.price) + "元/" + data.unit;
                htmlcode += "</font>";
                price1_tv.setText(Html.fromHtml(htmlcode));
            } else {
                String htmlcode = "<font color='#999999'>";
                htmlcode += (minString + data.unit + "起批");
                htmlcode += "</font>";
                htmlcode += "<br>";
                htmlcode += "<br>";
                htmlcode += "<font size='3' color='#f06600'>";
                htmlcode += "面议";
                htmlcode += "</font>";
                price1_tv.setText(Html.fromHtml(htmlcode));
            }
        }

        if (priceRangeList.size() > 1) {
            price1_line_v.setVisibility(View.VISIBLE);
            PriceRangeEntity priceRangeEntity = priceRangeList.get(1);
            price2_rl.setVisibility(View.VISIBLE);
            float minNumber = priceRangeEntity.minRange;
            NumberFormat nf = NumberFormat.getInstance();
            nf.setGroupingUsed(false);
            final String minString = nf.format(minNumber);
            if (priceRangeEntity.price != 0) {
                String htmlcode = "<font color='#999999'>";
                htmlcode += (minString + data.unit + "起批");
                htmlcode += "</font>";
                htmlcode += "<br>";
                htmlcode += "<br>";
                htmlcode += "<font size='4' color='#f06600'>";
                htmlcode += "￥" + nf.format(priceRangeEntity.price) + "元/" + data.unit;
                htmlcode += "</font>";
                price2_tv.setText(Html.fromHtml(htmlcode));
            } else {
                String htmlcode = "<font color='#999999'>";
                htmlcode += (minString + data.unit + "起批");
                htmlcode += "</font>";
                htmlcode += "<br>";
                htmlcode += "<br>";
                htmlcode += "<font size='4' color='#f06600'>";
                htmlcode += "面议";
                htmlcode += "</font>";
                price2_tv.setText(Html.fromHtml(htmlcode));
            }
        }

        if (priceRangeList.size() > 2) {
            price2_line_v.setVisibility(View.VISIBLE);
            PriceRangeEntity priceRangeEntity = priceRangeList.get(2);
            price3_rl.setVisibility(View.VISIBLE);
            float minNumber = priceRangeEntity.minRange;
            NumberFormat nf = NumberFormat.getInstance();
            nf.setGroupingUsed(false);
            final String minString = nf.format(minNumber);
            if (priceRangeEntity.price != 0) {
                String htmlcode = "<font color='#999999'>";
                htmlcode += (minString + data.unit + "起批");
                htmlcode += "</font>";
                htmlcode += "<br>";
                htmlcode += "<br>";
                htmlcode += "<font size='4' color='#f06600'>";
                htmlcode += "￥" + nf.format(priceRangeEntity.price) + "元/" + data.unit;
                htmlcode += "</font>";
                price3_tv.setText(Html.fromHtml(htmlcode));
            } else {
                String htmlcode = "<font color='#999999'>";
                htmlcode += (minString + data.unit + "起批");
                htmlcode += "</font>";
                htmlcode += "<br>";
                htmlcode += "<br>";
                htmlcode += "<font size='4' color='#f06600'>";
                htmlcode += "面议";
                htmlcode += "</font>";
                price3_tv.setText(Html.fromHtml(htmlcode));
            }
        }
        compamy_djcs_tv.setText(data.vistiCounts + "");
        compamy_xjcs_tv.setText(data.inquiryCounts + "");

        compay_name_tv.setText(data.companyName);
        compamy_address_tv.setText(data.country);

        String htmlcode = data.description;

        // The description HTML is handed to the fragment before loadUrl so the load uses this
        // product's text.
        mGoodsDetailTextAndImgFragment.setHtmlCode(htmlcode);
        mGoodsDetailTextAndImgFragment.loadUrl();

        // 点击进入门店详情
        go_store_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(acitivty, "10503");
                SupplierDetailActivity.launch(acitivty, data.shopId + "", false);
            }
        });
        company_info_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(acitivty, "10502");
                SupplierDetailActivity.launch(acitivty, data.shopId + "", false);

            }
        });



        // The inquiry button needs a login. With a known chat id it opens the chat at once.
        // Otherwise it sets go2Chat and sends the inquiry check, and the response branch opens the
        // chat.
        xujia_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(acitivty, "10507");
                if (UserHelper.getUserLoginResponse() == null) {
                    ToastHelper.toastShort(R.string.no_login_tip);
                    LoginActivity.launch(acitivty);
                } else {
                    int goodid = Integer.valueOf(goodsId);

                    if (chat_id != 0) {
                        ChatActivity.launch(acitivty, chat_id, "otherImageUrl", 2, title, goodid, 0, UserHelper.getUserid(), data.shopId, 0);
                    } else {
                        go2Chat = true;
                        requestInquiryQuoteStat(goodid);
                    }
                }
            }
        });
        // The local flag and icon are synced with the server state on every detail load.
        isFavorite = data.isFavorite;
        if (data.isFavorite) {
            collection_img.setImageResource(R.drawable.details_collected);
        } else {
            collection_img.setImageResource(R.drawable.details_collect);
        }


        // For the user's own product, the inquiry button is greyed and given a no-op listener, and
        // the buy button is hidden even if it was shown just before.
        if (data.isMyself) {
            xujia_tv.setBackgroundResource(R.color.text_hint_color);
            xujia_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                }
            });
            buy_tv.setVisibility(View.GONE);

        }

        // The net weight is shown with its unit, or the "none" text when empty.
        if (!TextUtils.isEmpty(data.suttle)) {
            tv_suttle.setText(data.suttle + data.suttleUnit);
        } else {
            tv_suttle.setText("无");
        }

        // The category line is filled only when the product has a breed, and is blanked otherwise.
        if (data.hasBreed) {
            tv_categoryName.setText("品种：" + data.categoryName);
        } else {
            tv_categoryName.setText("");
        }
    }

    @Override
    public void handleFailureResponse(String errMsg) {
        onDataLoadFinished();
    }

    @Override
    public void onScroll(int scrollY) {

        int mPinnedLayout2ParentTop = Math.max(scrollY, mPinnedHeaderLayout.getTop());
        mTopPinnedHeaderLayout.layout(0, mPinnedLayout2ParentTop, mTopPinnedHeaderLayout.getWidth(), mTopPinnedHeaderLayout.getHeight() + mPinnedLayout2ParentTop);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }


}
