/*
 * Application singleton that sets up shared services when the process starts and handles the
 * app-wide network requests it sends. onCreate stores the instance and sets up the image, display
 * and prompt utilities and the universal image loader in every process. Only in the main process
 * does it also restore the user session, fetch provinces, start location updates, and start tag,
 * goods search and push-message handling. Replies to requests sent here arrive in
 * handleSuccessResponse, which sorts them by type and writes them to the user and area caches.
 */
package app.bellatro.cn.android;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.receiver.PushMessageReceiver;
import app.bellatro.cn.android.ui.listener.MyLocationListener;
import app.bellatro.cn.android.ui.utils.DisplayUtils;
import app.bellatro.cn.android.ui.utils.ImageUtils;
import app.bellatro.cn.android.ui.utils.PromptUtils;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.area.AreaHelper;
import app.bellatro.cn.services.area.ProvincesRequest;
import app.bellatro.cn.services.goods.GoodsSearchReqMgr;
import app.bellatro.cn.services.model.entity.PullMessage;
import app.bellatro.cn.services.model.entity.UserVipEntity;
import app.bellatro.cn.services.model.entity.VipPriceEntity;
import app.bellatro.cn.services.model.response.ProvincesResponse;
import app.bellatro.cn.services.model.response.UserInfoResponse;
import app.bellatro.cn.services.model.response.UserLoginResponse;
import app.bellatro.cn.services.tag.TagHelper;
import app.bellatro.cn.services.user.UserHelper;
import app.bellatro.cn.services.user.UserInfoRequest;
import app.bellatro.cn.services.user.UserLoginRequest;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tencent.android.tpush.XGPushManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.hm.aloha.android.AlohaApplication;
import org.hm.aloha.android.ui.IHomeTabSwitcher;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.GsonParser;
import org.hm.aloha.framework.network.IResponseHandler;
import org.hm.aloha.framework.util.AppinfoUtils;

public class BellatroApp extends AlohaApplication implements IResponseHandler
{
    /**
     * Set in onCreate; getInstance and getStr both read it, so neither may be used before the
     * Application has been created.
     */
    protected static BellatroApp mInstance;
    /**
     * Process-wide holders for VIP and push data; they start null and nothing in this class
     * assigns them.
     */
    public static UserVipEntity userVipEntity;
    public static VipPriceEntity lowVipPriceEntity = null;
    public static VipPriceEntity highVipPriceEntity = null;
    public static VipPriceEntity lowMarginEntity = null;
    public static VipPriceEntity highMarginEntity = null;
    public static PullMessage pushOrderMessage = null;

    /**
     * Stays null in any process other than the main one, because onCreate builds the client only
     * there.
     */
    public LocationClient mLocationClient = null;
    public MyLocationListener myListener = new MyLocationListener();

    /**
     * Set through setHomeTabSwitcher and may be null, so the login handler checks it before
     * refreshing tabs.
     */
    IHomeTabSwitcher mHomeTabSwitcher;
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Throws IllegalStateException instead of returning null when called before onCreate has
     * stored the instance.
     */
    public static synchronized BellatroApp getInstance()
    {
        if (mInstance == null)
        {
            throw new IllegalStateException("Not yet initialized");
        }
        return mInstance;
    }

    /**
     * Built in onCreate and shared by displayImage, so it is null until the Application has
     * started.
     */
    public static DisplayImageOptions options;
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Stored first so that the utilities set up next, and any code calling getInstance, can
        // reach the application.
        mInstance = this;

        ImageUtils.init(this);
        DisplayUtils.init(this);
        PromptUtils.init(this);

        // One placeholder drawable covers empty URIs, failures and loading. RGB_565 uses two bytes
        // per pixel without alpha, half the memory of ARGB_8888. Images are cached both in memory
        // and on disk.
        options=new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.list_moren_330)          //uri为空时显示的图片
                .showImageOnFail(R.drawable.list_moren_330)               //下载失败时显示的图片
                .showImageOnLoading(R.drawable.list_moren_330)
                .resetViewBeforeLoading(true)                           //加载前重置ImageView

                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)                //可选 应该有个默认选项(max)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(1))               //图片圆角显示，值为int

                .build();

        // Must run before any displayImage call, because the shared ImageLoader cannot display
        // until init has been given a configuration.
        initImageLoader(getApplicationContext());

        new UserLoginResponse();

        // The application object is created in every process of the app; comparing the package
        // name with the current process name limits session, location and push setup to the main
        // process.
        if (getPackageName().equals(AppinfoUtils.getCurProcessName(this)))
        {
            autoLogin();

            // Provinces are requested only when no cached response exists; handleSuccessResponse
            // caches the result.
            if (AreaHelper.getProvincesResponse() == null)
            {
                ProvincesRequest req = new ProvincesRequest(this);
                req.start(new ResponseListener(this, false));
            }

            mLocationClient = new LocationClient(this); // 声明LocationClient类
            // Location results go to myListener, which is registered before start is called.
            mLocationClient.registerLocationListener(myListener); // 注册监听函数

            LocationClientOption option = new LocationClientOption();
            option.setIsNeedAddress(true);
            option.setIsNeedLocationDescribe(true);
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setIgnoreKillProcess(false);
            mLocationClient.setLocOption(option);

            mLocationClient.start(); // 调用此方法开始定位

            TagHelper.getInstance().init();
            GoodsSearchReqMgr.getInstance().start();
            registerReceiver(new PushMessageReceiver(), new IntentFilter(XGPushManager.ACTION_PUSH_MESSAGE));
        }
    }

    /**
     * Reads a string resource through the stored instance, so it depends on onCreate having run.
     */
    public static String getStr(int resourceId)
    {
        return mInstance.getString(resourceId);
    }

    /**
     * Prefers a fresh login with the saved username and password. Without those, it rebuilds the
     * session from a saved token and saved user JSON, then refreshes the user info. With neither,
     * nothing is sent.
     */
    private void autoLogin()
    {
        String username = UserHelper.getSavedUsername(this);
        String password = UserHelper.getSavedPassword(this);
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))
        {
            // Anonymous subclass exists only to override getRetries to 3 for this request.
            UserLoginRequest req = new UserLoginRequest(this)
            {
                @Override
                public int getRetries()
                {
                    return 3;
                }
            };
            req.setUsername(username);
            req.setPassword(password);
            req.start(new ResponseListener(this, true));

            // Saved credentials are cleared only when the login succeeds, and the response is then
            // cached again in handleSuccessResponse.
        }
        else
        {
            String usertoken = UserHelper.getSavedUsertoken(this);
            if (!TextUtils.isEmpty(usertoken))
            {
                String userinfo = UserHelper.getSavedUserinfo(this);
                // The saved JSON is parsed back into a login response and cached so that
                // handleSuccessResponse can find the cached response and token when the user info
                // reply arrives.
                UserLoginResponse resp = GsonParser.fromJson(userinfo, UserLoginResponse.class);
                UserHelper.cacheUserLoginResponse(resp);

                refreshUserInfo();
            }
        }
    }

    /**
     * Requests the current user's profile with getRetries overridden to 3; the reply is merged
     * into the cached login response in handleSuccessResponse.
     */
    public void refreshUserInfo()
    {
        UserInfoRequest req = new UserInfoRequest(this)
        {
            @Override
            public int getRetries()
            {
                return 3;
            }
        };
        req.start(new ResponseListener(this, false));
    }

    /**
     * Dispatches on the concrete response type; any other response type is ignored.
     */
    @Override
    public void handleSuccessResponse(BaseResponse baseRes)
    {
        if (baseRes instanceof UserLoginResponse)
        {
            // Old saved login data is cleared before the new response is cached, so the stored
            // session holds only this login.
            UserHelper.clearLoginData(this);
            UserHelper.cacheUserLoginResponse((UserLoginResponse) baseRes);

            if (mHomeTabSwitcher != null)
            {
                // After a login, asks the registered switcher to refresh tabs 3 and 2.
                mHomeTabSwitcher.refreshTab(3);
                mHomeTabSwitcher.refreshTab(2);
            }
        }
        else if (baseRes instanceof ProvincesResponse)
        {
            AreaHelper.cacheProvincesResponse((ProvincesResponse) baseRes);
        }
        else if (baseRes instanceof UserInfoResponse)
        {
            UserInfoResponse rst = (UserInfoResponse) baseRes;
            // The token lives on the data object, so it is copied into the new profile data before
            // that data replaces the cached one; otherwise it would be lost in the swap.
            rst.data.userToken = UserHelper.getUserToken();

            UserHelper.getUserLoginResponse().data = rst.data;
            UserHelper.cacheUserLoginResponse(UserHelper.getUserLoginResponse());
        }
    }

    /**
     * Failures are ignored; a failed auto-login or province fetch leaves the caches as they were.
     */
    @Override
    public void handleFailureResponse(String errMsg)
    {
    }

    public void setHomeTabSwitcher(IHomeTabSwitcher tabSwitcher)
    {
        mHomeTabSwitcher = tabSwitcher;
    }

    public IHomeTabSwitcher getHomeTabSwitcher()
    {
        return mHomeTabSwitcher;
    }
    public static void initImageLoader(Context context)
    {
        // LIFO processing loads the most recently requested image first. Disk cache files are
        // named by the MD5 of the URI, and the memory cache keeps only one decoded size per image.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(0)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
    /**
     * Uses the shared options, so onCreate must have built them and set up the loader first.
     */
    public static void displayImage(String imgurl,ImageView imageview)
    {
        imageLoader.displayImage(imgurl, imageview, options);
    }

    /**
     * Mirror hosts for getReplaceImage; the array length is the modulus used for the index.
     */
    public static String[]replaceImages=
    {
            "a0.cdn.example","a1.cdn.example","a2.cdn.example"
    };
    // Rewrites known image hosts to one of the mirror hosts, picked by the URL's hash
    public static String getReplaceImage(String img, String endString)
    {
        // The index is the remainder of the hash, made non-negative, so always in 0..2. For
        // example, a hash of 7 gives 7 % 3 = 1, which selects the second mirror. The same URL
        // always maps to the same mirror.
        int index = img.hashCode() % replaceImages.length;
        index = Math.abs(index);

        // Hosts are tried in this order and only the first match is rewritten. endString is
        // appended only when a host is replaced; a URL with none of these hosts comes back
        // unchanged, without it.
        if(img.indexOf("img.shop.example")>=0)
        {
            return img.replaceAll("img.shop.example", replaceImages[index])+endString;
        }
        if(img.indexOf("www.cdn.example") >= 0)
        {
            return img.replaceAll("www.cdn.example", replaceImages[index])+endString;
        }
        if(img.indexOf("upload.shop.example") >= 0)
        {
            return img.replaceAll("upload.shop.example", replaceImages[index])+endString;
        }

        return img;
    }

    public int currentChatid = 0;
}
