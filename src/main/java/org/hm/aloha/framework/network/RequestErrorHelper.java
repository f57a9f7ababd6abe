/*
 * Turns a Volley error into a message for the user. The checks run in order: a timeout first, then
 * server or auth errors, then network errors. Anything else, including an object that is not a
 * Volley error, gets the generic error text. Server errors with status 401, 404 or 422 try to use
 * an error field from a JSON body; other statuses get the server-down text.
 */
package org.hm.aloha.framework.network;

import android.content.Context;

import app.bellatro.cn.R;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class RequestErrorHelper {

    public static String getMessage(Object error, Context context) {
        String message;
        if (error instanceof TimeoutError) {
            message = context.getResources().getString(R.string.generic_server_down);
        } else if(isServerProblem(error)) {
            message = handleServerError(error, context);
        } else if(isNetworkProblem(error)) {
            message = context.getResources().getString(R.string.no_internet);
        } else {
            message = context.getResources().getString(R.string.generic_error);
        }

        return message;
    }

    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Called only after isServerProblem has matched, so the cast to VolleyError holds.
     */
    private static String handleServerError(Object err, Context context) {
        VolleyError error = (VolleyError) err;

        String message;
        NetworkResponse response = error.networkResponse;
        // A server error with no response object falls back to the generic error text.
        if(response != null) {
            switch(response.statusCode){
                case 404:
                case 422:
                case 401:
                    try {
                        Gson gson = new Gson();
                        // The body is decoded with the platform default charset before Gson reads
                        // it as a map of strings.
                        String result=new String(response.data);
                        Type type = new TypeToken<Map<String, String>>(){}.getType();
                        Map<String, String> errorMap = gson.fromJson(result,type);
                        // Example: a 422 body of {"error":"name taken"} yields "name taken". A
                        // body without that key falls back to the error's own message, and then to
                        // the server-down text.
                        if(errorMap != null && errorMap.containsKey("error")){
                            message = errorMap.get("error");
                        }else{
                            if(error.getMessage() != null){
                                message = error.getMessage();
                            }else{
                                message = context.getResources().getString(R.string.generic_server_down);
                            }
                        }
                    } catch (Exception e) {
                        if(error.getMessage() != null){
                            message = error.getMessage();
                        }else{
                            message = context.getResources().getString(R.string.generic_server_down);
                        }
                    }
                    break;
                // Statuses such as 500 or 403 get the server-down text without the body being
                // read.
                default:
                    message = context.getResources().getString(R.string.generic_server_down);
                    break;
            }
        } else {
            message = context.getResources().getString(R.string.generic_error);
        }

        return message;
    }
}
