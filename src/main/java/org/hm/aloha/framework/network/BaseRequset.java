/*
 * Base for typed requests. It holds a caller tag, an optional paging object and the GsonRequest to
 * send. Paging calls delegate to PageControlData and fall back to page 1 with size 10 when none is
 * set. setRequest copies the retry count into the request, and executeRequest queues it under the
 * tag.
 */
package org.hm.aloha.framework.network;

import app.bellatro.cn.services.ResponseListener;

import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequset<T extends  BaseResponse> {
    private PageControlData mPageControlData;

    public void resetPageControlData() {
        if(mPageControlData != null) {
            mPageControlData.reset();
        }
    }

    public void setPageControlData( PageControlData pageControlData) {
        mPageControlData = pageControlData;
    }

    /**
     * These defaults match PageControlData.reset, so a request without paging data asks for the
     * first page of 10.
     */
    public int getPageindex() {
        return mPageControlData != null ? mPageControlData.getPageIndex() : 1;
    }

    public int getPageSize() {
        return mPageControlData != null ? mPageControlData.getPageSize() : 10;
    }

    public void moveToNextPage() {
        if(mPageControlData != null) {
            mPageControlData.moveToNext();
        }
    }

    /**
     * Without paging data there is never a next page.
     */
    public boolean hasNextPage() {
        return mPageControlData != null ? mPageControlData.hasNextPage() : false;
    }

    public BaseRequset(Object tag) {
        mTag = tag;
    }

    public abstract String generateUrl();
    public abstract String getBody();

    private Object mTag;

    public Object getTag() {
        return mTag;
    }

    private GsonRequest<T> mRequest;

    public GsonRequest<T> getRequest() {
        return mRequest;
    }

    /**
     * Retries are applied here, so an override of getRetries must already give its value when the
     * request is set.
     */
    public void setRequest(GsonRequest<T> request) {
        mRequest = request;
        if (mRequest != null) {
            mRequest.setRetries(getRetries());
        }
    }

    private static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * Returns null if the charset is unsupported; a null body throws NullPointerException.
     */
    protected byte[] getBytes(String body) {

        try {
            return body.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        return null;
    }

    /**
     * Unpacks the combined listener into its success and failure parts.
     */
    public void start(ResponseListener<T> responseListener) {
        start(responseListener.getSuccessListener(), responseListener.getFailureListener());
    }

    public void start(final Response.Listener<T> listener, Response.ErrorListener errorListener) {

    }

    public void start(Class clazz, final Response.Listener<T> listener, Response.ErrorListener errorListener) {

    }

    /**
     * Does nothing until setRequest has supplied a request.
     */
    protected void executeRequest() {
        if (mRequest != null) {
            RequestManager.addRequest(mRequest, mTag);
        }
    }

    /**
     * Zero by default, which leaves GsonRequest on Volley's own retry policy.
     */
    public int getRetries() {
        return 0;
    }

    /**
     * Builds a new map on each call, so a caller's changes do not carry over.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=UTF-8");
        return headers;
    }
}
