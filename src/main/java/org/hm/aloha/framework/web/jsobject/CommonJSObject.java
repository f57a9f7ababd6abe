/*
 * Single shared handler whose public methods receive a Js2JavaInvokeInfo from page script and
 * answer by opening a native screen, recording an analytics event, or acting on the hosting web
 * screen. Parameters come from the JSON object in getParam(); a missing key leaves get() with
 * null, so the following getAs call fails. The activity and webActivity fields are set through
 * setters and used by every later call on the one instance, so they must be set before any handler
 * runs. asynJs resolves a class by key and runs it as a Js2JavaAsyncTaskBase, which reports back
 * through the invoke info's callback.
 */
package org.hm.aloha.framework.web.jsobject;

import android.app.Activity;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.activity.CategoryDetailActivity;
import app.bellatro.cn.android.ui.activity.GoodsDetailActivity;
import app.bellatro.cn.android.ui.activity.GoodsListActivity;
import app.bellatro.cn.android.ui.activity.LoginActivity;
import app.bellatro.cn.android.ui.activity.NongCaiTongActivity;
import app.bellatro.cn.android.ui.activity.ProductPublishActivity;
import app.bellatro.cn.android.ui.activity.PurchaseDetailActivity;
import app.bellatro.cn.android.ui.activity.PurchaseListActivity;
import app.bellatro.cn.android.ui.activity.PurchasePublishActivity;
import app.bellatro.cn.android.ui.activity.PurchaserInfoActivity;
import app.bellatro.cn.android.ui.activity.SecondCategoryListActivity;
import app.bellatro.cn.android.ui.activity.SupplierDetailActivity;
import app.bellatro.cn.android.ui.activity.WebActivity;
import app.bellatro.cn.services.model.entity.CategoryEntity;
import app.bellatro.cn.services.user.UserHelper;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.hm.aloha.android.ui.HomeActivity;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.framework.web.Js2JavaBridge;
import org.hm.aloha.framework.web.Js2JavaInvokeInfo;

public class CommonJSObject {
    private static final String TAG = "MyOrderLanMuJSObject";
    /**
     * Built with new, so this lock is its own object and is not shared with any interned ""
     * literal elsewhere.
     */
    private static String lock = new String("");
    private static CommonJSObject commonJSObject = null;
    /**
     * Context for launching screens and logging events; setTitle casts it to WebActivity, so there
     * it must be one.
     */
    private Activity activity;
    /**
     * Used only by finish, independent of the activity field.
     */
    private WebActivity webActivity;

    private CommonJSObject() {

    }

    /**
     * The first call creates the instance under the lock; every later call returns that same
     * object.
     */
    public static CommonJSObject instance() {
        synchronized (lock) {
            if (commonJSObject == null) {
                commonJSObject = new CommonJSObject();
            }
        }
        return commonJSObject;
    }


    public void go2PurchaseListActivity(Js2JavaInvokeInfo js2JavaInvokeInfo) {
        // The event is logged before the parameters are read, so it is recorded even when parsing
        // then throws.
        MobclickAgent.onEvent(activity, "10103");
        // "id" must be numeric here; the display name is taken from "title", while
        // go2PurchasesList reads "name" for the same screen.
        int id = js2JavaInvokeInfo.getParam().getAsJsonObject().get("id").getAsInt();
        String name = js2JavaInvokeInfo.getParam().getAsJsonObject().get("title").getAsString();
        CategoryEntity categoryEntity = new CategoryEntity();
        categoryEntity.id = id;
        categoryEntity.name = name;
        PurchaseListActivity.launch(activity, categoryEntity);
    }

    public void go2GoodsListActivity(Js2JavaInvokeInfo js2JavaInvokeInfo) {
        int id = js2JavaInvokeInfo.getParam().getAsJsonObject().get("id").getAsInt();
        // Only the id goes into the entity; the keywords travel as a separate argument and the
        // name stays unset.
        String keywords = js2JavaInvokeInfo.getParam().getAsJsonObject().get("keywords").getAsString();
        CategoryEntity categoryEntity = new CategoryEntity();
        categoryEntity.id = id;
        GoodsListActivity.launch(activity, categoryEntity, keywords);
    }

    public void go2GoodsDetailActivity(Js2JavaInvokeInfo js2JavaInvokeInfo) {
        int id = js2JavaInvokeInfo.getParam().getAsJsonObject().get("id").getAsInt();
        // The int id is turned into text by concatenation, e.g. 42 becomes "42".
        GoodsDetailActivity.launch(activity, id + "");
    }

    public void go2CategoryDetailActivity(Js2JavaInvokeInfo js2JavaInvokeInfo) {
        MobclickAgent.onEvent(activity, "10007");
        int id = js2JavaInvokeInfo.getParam().getAsJsonObject().get("id").getAsInt();
        String name = js2JavaInvokeInfo.getParam().getAsJsonObject().get("name").getAsString();
        CategoryEntity categoryEntity = new CategoryEntity();
        categoryEntity.id = id;
        categoryEntity.name = name;
        CategoryDetailActivity.launch(activity, categoryEntity);
    }

    public void go2PurchaseDetailActivity(Js2JavaInvokeInfo js2JavaInvokeInfo) {
        MobclickAgent.onEvent(activity, "10105");
        // Read as a string, so the id is passed on without being parsed as a number.
        String id = js2JavaInvokeInfo.getParam().getAsJsonObject().get("id").getAsString();
        PurchaseDetailActivity.launch(activity, id);
    }

    public void go2PurchaseIndex(Js2JavaInvokeInfo js2JavaInvokeInfo) {
        MobclickAgent.onEvent(activity, "10005");
        HomeActivity.launch(activity, 1);
    }


    public void go2WebActivity(Js2JavaInvokeInfo js2JavaInvokeInfo) {
        // Unlike most handlers, the parameters are read before the event, so a missing "title" or
        // "url" skips the event too.
        String title = js2JavaInvokeInfo.getParam().getAsJsonObject().get("title").getAsString();
        String url = js2JavaInvokeInfo.getParam().getAsJsonObject().get("url").getAsString();
        MobclickAgent.onEvent(activity, "10001");
        WebActivity.launch(activity, title, url);

    }

    public void go2Goods(Js2JavaInvokeInfo js2JavaInvokeInfo) {
        MobclickAgent.onEvent(activity, "10002");
        // go2Goods and go2Purchases open the same list screen, differing only in this argument (0
        // versus 1) and in the event.
        SecondCategoryListActivity.launch(activity, 0);
    }

    public void go2Purchases(Js2JavaInvokeInfo js2JavaInvokeInfo) {
        MobclickAgent.onEvent(activity, "10003");
        SecondCategoryListActivity.launch(activity, 1);
    }

    public void go2PurchasePublishActivity(Js2JavaInvokeInfo js2JavaInvokeInfo) {
        MobclickAgent.onEvent(activity, "10102");
        // A null login response means no one is logged in, so the login screen opens instead,
        // without the toast go2MyCenter shows.
        if (UserHelper.getUserLoginResponse() == null) {
            LoginActivity.launch(activity);
        } else {
            PurchasePublishActivity.launch(activity);
        }
    }

    public void go2PurchasesList(Js2JavaInvokeInfo js2JavaInvokeInfo) {
        MobclickAgent.onEvent(activity, "10006");
        int id = js2JavaInvokeInfo.getParam().getAsJsonObject().get("id").getAsInt();
        String name = js2JavaInvokeInfo.getParam().getAsJsonObject().get("name").getAsString();
        CategoryEntity categoryEntity = new CategoryEntity();
        categoryEntity.id = id;
        categoryEntity.name = name;
        PurchaseListActivity.launch(activity, categoryEntity);
    }

    public void go2PurchaserInfoActivity(Js2JavaInvokeInfo js2JavaInvokeInfo) {
        MobclickAgent.onEvent(activity, "10104");
        String id = js2JavaInvokeInfo.getParam().getAsJsonObject().get("id").getAsString();
        PurchaserInfoActivity.launch(activity, id);
    }

    public void go2NongCaiTongActivity(Js2JavaInvokeInfo js2JavaInvokeInfo) {
        MobclickAgent.onEvent(activity, "10004");
        NongCaiTongActivity.launch(activity);
    }

    public void go2ProductPublishActivity(Js2JavaInvokeInfo js2JavaInvokeInfo) {
        // No analytics event is recorded here, as in go2GoodsListActivity, go2GoodsDetailActivity
        // and go2SupplierDetailActivity.
        ProductPublishActivity.launch(activity);
    }

    public void go2SupplierDetailActivity(Js2JavaInvokeInfo js2JavaInvokeInfo) {
        String shopId = js2JavaInvokeInfo.getParam().getAsJsonObject().get("shopId").getAsString();
        SupplierDetailActivity.launch(activity, shopId, false);
    }

    public void go2MyCenter(Js2JavaInvokeInfo js2JavaInvokeInfo) {
        if (UserHelper.getUserLoginResponse() == null) {
            ToastHelper.toastShort(R.string.no_login_tip);
            LoginActivity.launch(activity);
        } else {
            HomeActivity.launch(activity, 3);
        }
    }

    public void finish(Js2JavaInvokeInfo js2JavaInvokeInfo) {
        // Acts on the webActivity field, not activity, so setWebActivity must have been called
        // first.
        webActivity.finish();
    }

    public void setTitle(Js2JavaInvokeInfo js2JavaInvokeInfo) {
        String title = js2JavaInvokeInfo.getParam().getAsJsonObject().get("title").getAsString();
        // Throws ClassCastException if the current activity is not a WebActivity.
        WebActivity webActivity = (WebActivity) activity;
        webActivity.setTitleBarText(title);
    }


    /**
     * Loads the task class registered under "classkey" and runs it asynchronously.
     */
    @RequestType(type = "asy")
    public void asynJs(Js2JavaInvokeInfo js2JavaInvokeInfo) {
        String classkey = js2JavaInvokeInfo.getParam().getAsJsonObject().get("classkey").getAsString();
        // The script sends only a key, which the bridge maps to a fully qualified class name.
        String className = Js2JavaBridge.getInstance().getClassPath(classkey);
        ClassLoader classLoader = getClass().getClassLoader();
        try {
            Class<?> localClass = classLoader.loadClass(className);

            // The target class needs a public constructor taking exactly one Js2JavaInvokeInfo, as
            // Js2JavaAsyncTaskTest has.
            Constructor localConstructor = localClass.getConstructor(new Class[]{Js2JavaInvokeInfo.class});
            Object instance = localConstructor.newInstance(js2JavaInvokeInfo);
            // A class that is not a Js2JavaAsyncTaskBase throws ClassCastException here, which
            // none of the catches below handle.
            Js2JavaAsyncTaskBase js2JavaAsyncTaskBase = (Js2JavaAsyncTaskBase) instance;
            // The "" argument is not used by the base task; the result reaches script later
            // through onPostExecute and the callback.
            js2JavaAsyncTaskBase.execute("");
        } catch (ClassNotFoundException e) {
            // Reflective failures are only printed, so the script receives no callback for them.
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public WebActivity getWebActivity() {
        return webActivity;
    }

    /**
     * Kept apart from setActivity: finish uses only this field and setTitle only the other.
     */
    public void setWebActivity(WebActivity webActivity) {
        this.webActivity = webActivity;
    }
}
