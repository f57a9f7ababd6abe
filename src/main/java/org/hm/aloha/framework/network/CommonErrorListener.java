/*
 * A factory for Volley error listeners. Each listener turns a VolleyError into a user message
 * through RequestErrorHelper, optionally shows it as a short toast, and passes it to an optional
 * handler.
 */
package org.hm.aloha.framework.network;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.hm.aloha.android.AlohaApplication;
import org.hm.aloha.android.ui.util.ToastHelper;

public class CommonErrorListener {
  public static Response.ErrorListener errorListener() {
    return errorListener(null, false);
  }

  public static Response.ErrorListener errorListener(final IResponseHandler callback, final boolean isShowError) {
    return new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        String message = RequestErrorHelper.getMessage(error, AlohaApplication.getInstance());
        if (isShowError) {
          // The fallback text replaces an empty message only when showing a toast, so without a
          // toast the handler may get an empty message.
          if (TextUtils.isEmpty(message)) {
            message = "请求失败";
          }
          ToastHelper.toastShort(message);
        }
        if (callback != null) {
          callback.handleFailureResponse(message);
        }
      }
    };
  }
}
