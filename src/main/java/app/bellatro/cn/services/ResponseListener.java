package app.bellatro.cn.services;

import android.text.TextUtils;

import com.android.volley.Response;

import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.CommonErrorListener;
import org.hm.aloha.framework.network.IResponseHandler;

/**
 * Hands the outcome of a request to its IResponseHandler: a reply with success set goes to
 * handleSuccessResponse; a reply without it, and a network or parse error, go to
 * handleFailureResponse with the message, shown as a toast when showError is set.
 */
public class ResponseListener<T extends BaseResponse> {

    private final IResponseHandler mHandler;
    private final boolean mShowError;

    public ResponseListener(IResponseHandler handler, boolean showError) {
        mHandler = handler;
        mShowError = showError;
    }

    public Response.Listener<T> getSuccessListener() {
        return new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (response != null && response.success) {
                    if (mHandler != null) {
                        mHandler.handleSuccessResponse(response);
                    }
                } else {
                    String message = response != null ? response.message : null;
                    if (TextUtils.isEmpty(message)) {
                        message = "请求失败";
                    }
                    if (mShowError) {
                        ToastHelper.toastShort(message);
                    }
                    if (mHandler != null) {
                        mHandler.handleFailureResponse(message);
                    }
                }
            }
        };
    }

    public Response.ErrorListener getFailureListener() {
        return CommonErrorListener.errorListener(mHandler, mShowError);
    }
}
