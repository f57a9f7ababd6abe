package org.hm.aloha.android;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hm.aloha.framework.network.RequestManager;

/**
 * 框架的Application基类：保存单例、初始化网络请求队列、管理Activity堆栈和内存中的共享数据。
 */
public class AlohaApplication extends Application {
    private static AlohaApplication instance;

    /**
     * 打开中的Activity，BaseActivity在onCreate时加入，在onDestroy时移除
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    /**
     * 内存中的共享数据（如 "usersp" 的登录信息、"area_sp" 的省市区数据），进程结束即丢失
     */
    private final Map<String, Object> dataMap = new HashMap<String, Object>();

    public static AlohaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Volley请求队列和图片加载器，所有网络请求都依赖它
        RequestManager.init(this);
    }

    public void addActivity(Activity activity) {
        synchronized (activities) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    public void putData(String key, Object value) {
        synchronized (dataMap) {
            dataMap.put(key, value);
        }
    }

    public Object getData(String key) {
        synchronized (dataMap) {
            return dataMap.get(key);
        }
    }

    /**
     * 退出应用：关闭所有打开的Activity，然后结束进程
     */
    public void onDestory() {
        List<Activity> opened;
        synchronized (activities) {
            opened = new ArrayList<Activity>(activities);
            activities.clear();
        }
        for (Activity activity : opened) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
