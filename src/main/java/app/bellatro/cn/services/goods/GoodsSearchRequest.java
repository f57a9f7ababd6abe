/*
 * Builds a product search query from optional filters and routes it through GoodsSearchReqMgr
 * instead of executing it directly. Each filter has a sentinel value, -1, null or empty, that
 * leaves it out of the URL, while page index and page size are always sent. start builds the
 * GsonRequest, stamps the time and queues the request. The manager's thread later calls
 * execReqReal, and compareTo orders the queue by the built request's priority and that timestamp.
 */
package app.bellatro.cn.services.goods;

import android.text.TextUtils;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.GoodsListResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * 发布查询请求
 */
public class GoodsSearchRequest extends BaseRequset<GoodsListResponse> implements Comparable<GoodsSearchRequest> {
    /**
     * generateUrl sends orderbykey only when it is above 0, which holds for all three of these
     * constants.
     */
    public static final int ORDER_BY_ID = 0x1;// 按照商品ID降序
    public static final int ORDER_BY_HOTEST = 0x2; // 热度降序
    public static final int ORDER_BY_PRICE = 0x3;// 最低价降序

    public static final float MIN_PRICE_DEFAULT = 0.01f; // 默认的最低价格

    // 商品类别
    private int categoryid = -1;
    // 关键字
    private String keywords;
    // 排序方式，大于0时才生效
    private int orderbykey = -1;
    // 地区ID
    private int regionid = -1;
    private float longitude;
    private float latitude;
    // 最低价
    private float minprice = -1;
    // 最高价
    private float maxprice = -1;
    // 商品标签
    private String tags;
    /**
     * Set in start to the time of queueing in milliseconds. compareTo uses it to keep first-in,
     * first-out order among requests of equal priority.
     */
    private long timestamp;

    public void setCategoryid(int categoryid) {
        this.categoryid = categoryid;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setOrderbykey(int orderbykey) {
        this.orderbykey = orderbykey;
    }

    public void setRegionid(int regionid) {
        this.regionid = regionid;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setMinprice(float minprice) {
        this.minprice = minprice;
    }

    public void setMaxprice(float maxprice) {
        this.maxprice = maxprice;
    }


    public GoodsSearchRequest(Object o) {
        super(o);
    }


    @Override
    public String getBody() {
        return null;
    }


    @Override
    public String generateUrl() {
        UrlDecorator url = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        url.append("product/search");
        // A categoryid of 0 or more is sent, while the default -1 leaves it out.
        if (categoryid > -1) {
            url.add("categoryid", categoryid);
        }
        if (!TextUtils.isEmpty(keywords)) {
            // Keywords pass through UrlDecorator.encodeParam because free text can hold characters
            // that cannot appear as they are in a query string. Tags, added below, do not go
            // through this step.
            url.add("keywords", UrlDecorator.encodeParam(keywords));
        }
        if (orderbykey > 0) {
            url.add("orderbykey", orderbykey);
        }

        // Here regionid 0 is sent, unlike orderbykey, which must be above 0 to be sent.
        if (regionid >= 0) {
            url.add("regionid", regionid);
        }
        // Prices are sent as float text; for example, 12.5f becomes 12.5.
        if (minprice > 0) {
            url.add("minprice", "" + minprice);
        }

        // maxprice is sent only when it is positive and not below minprice. With minprice 50 and
        // maxprice 20, only minprice=50.0 goes out. With minprice left at -1, any positive
        // maxprice passes.
        if (maxprice > 0 && maxprice >= minprice) {
            url.add("maxprice", "" + maxprice);
        }
        if (!TextUtils.isEmpty(tags)) {
            url.add("tags", tags);
        }
        url.add("pageindex", getPageindex());
        url.add("pagesize", getPageSize());
        return url.toString();
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void start(Response.Listener<GoodsListResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), GoodsListResponse.class, getHeaders(), getBody(), listener, errorListener));
        // The timestamp is set after setRequest and before queueing, so compareTo can read both
        // the request priority and the time once the request is in the queue.
        timestamp = System.currentTimeMillis();
        GoodsSearchReqMgr.getInstance().addRequest(this);
    }

    /**
     * Called on the manager's dispatcher thread to send the request that start set up.
     */
    public void execReqReal() {
        executeRequest();
    }

    /**
     * A higher Volley priority sorts first, because the ordinals are subtracted in reverse. Equal
     * priorities fall back to the timestamp, so the older request comes first. getRequest is
     * already set by start before the request enters the queue.
     */
    @Override
    public int compareTo(GoodsSearchRequest another) {
        Request.Priority left = getRequest().getPriority();
        Request.Priority right = another.getRequest().getPriority();

        // High-priority requests are "lesser" so they are sorted to the front.
        // Equal priorities are sorted by timestamp to provide FIFO ordering.
        return left == right ?
                (int) (this.timestamp - another.getTimestamp()) :
                right.ordinal() - left.ordinal();
    }
}
