/*
 * Holds one process-wide Volley request queue and image loader in static fields, which init must
 * fill from a Context before the other calls. Requests go to the queue with an optional tag, so
 * cancelAll can drop them together. Image methods go through getImageLoader, whose loader shares
 * the queue and a bitmap LRU cache sized from the device's per-app memory class.
 */
package org.hm.aloha.framework.network;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

/**
 * 统一调用API
 */
public class RequestManager {
    /**
     * Shared by every request and by the image loader; set by init.
     */
    private static RequestQueue mRequestQueue;

    private static ImageLoader mImageLoader;
    private static int cacheSize;

    // no instance
    private RequestManager() {
    }

    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass reports megabytes, so this is one eighth of the app's memory class in
        // bytes; a class of 64 gives 1024*1024*64/8 = 8,388,608.
        cacheSize = 1024 * 1024 * am.getMemoryClass() / 8;
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));

    }

    /**
     * Throws IllegalStateException instead of returning null, so callers fail at once when init
     * was never called.
     */
    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /**
     * Adds the specified request to the global queue; the tag is set on the
     * request only if it is not null.
     */
    public static void addRequest(Request<?> req, Object tag) {
        if (null != tag)
            req.setTag(tag);
        mRequestQueue.add(req);
    }

    /**
     * Cancels each queued request carrying this tag, as set by addRequest.
     */
    public static void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    public static ImageLoader getImageLoader() {
        // Before init, mRequestQueue is null and getRequestQueue throws IllegalStateException, so
        // this lazy branch can only finish once a queue exists.
        if (mImageLoader == null) {
            if (mRequestQueue == null)
                mRequestQueue = getRequestQueue();
            mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));
        }

        return mImageLoader;
    }

    public void getImage(String url, ImageLoader.ImageListener imageListener) {
        // Goes through getImageLoader, so the loader is created lazily if needed; the listener may
        // get a cached bitmap right away or a network result later.
        ImageLoader imageLoader = getImageLoader();
        imageLoader.get(url, imageListener);
    }

    public void getImage(final String url, ImageLoader.ImageListener imageListener, final int width, final int height) {
        mImageLoader.get(url, imageListener, width, height);
    }

    /**
     * 加载一副图片到指定的View上，如果指定的宽或高有一个为0， 那么不会对此图片发生拉伸变化，否则会根据指定的实际宽高来完成缩放操作
     * @param url 图片的URL
     * @param mWidth 要显示的图片的实际宽度
     * @param mHeight 要显示图片的实际高度
     * @param view 要加载显示到的View
     * @param defaultImgRid 默认图片
     * @param errImgRid 当请求失败时要显示的图片
     */
    public static void setImageUrl(String url,int mWidth,int mHeight,NetworkImageView view, int defaultImgRid,int errImgRid){
        ImageLoader imageLoader = getImageLoader();
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(view, defaultImgRid,
                errImgRid);
        // The view loads the URL through its own NetworkImageView request, and the extra get below
        // with mWidth and mHeight feeds the listener that shows defaultImgRid while loading and
        // errImgRid on failure.
        view.setImageUrl(url, imageLoader);
        imageLoader.get(url, listener, mWidth, mHeight);
    }

    /**
     * 加载图片到指定的View上，默认图片同时用作请求失败时的图片
     */
    public static void setImageUrl(String url,NetworkImageView view, int defaultImgId){
        ImageLoader imageLoader = getImageLoader();
        // One resource serves as both default and error image, so the view shows the same
        // placeholder while loading and after a failed request.
        view.setDefaultImageResId(defaultImgId);
        view.setErrorImageResId(defaultImgId);
        view.setImageUrl(url, imageLoader);
    }

    /**
     * 加载一副图片到指定的View上, 该API返回一副原始图大小的图，即图像没有变化
     */
    public static void setImageUrl(String url,NetworkImageView view, int defaultImgId, int errImgId){
        ImageLoader imageLoader = getImageLoader();
        view.setDefaultImageResId(defaultImgId);
        view.setErrorImageResId(errImgId);
        view.setImageUrl(url, imageLoader);
    }
    public Bitmap getImagesync(String imgUrl, ImageLoader.ImageListener imageListener){
        ImageLoader.ImageContainer imgContainer = mImageLoader.get(imgUrl, imageListener);

        // Holds a bitmap only when the image is already cached, otherwise null; the listener still
        // receives the later network result.
        return imgContainer.getBitmap();
    }
}
