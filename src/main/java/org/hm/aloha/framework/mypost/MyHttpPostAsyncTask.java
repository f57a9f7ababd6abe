/*
 * Sends a JSON POST on a background thread and hands the parsed reply to a callback. The
 * constructor fixes the URL, adding the user token when there is one. doInBackground writes the
 * body and reads a 200 reply, unzipping it when gzip is named, or keeps the status code as text;
 * it records any IOException in a field. onPostExecute then runs on the main thread and either
 * reports that error or parses the text into the given response class. As with any AsyncTask, each
 * instance can run only once.
 */
package org.hm.aloha.framework.mypost;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.bellatro.cn.services.user.UserHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.IResponseHandler;
import org.hm.aloha.framework.network.UrlDecorator;
import org.hm.aloha.framework.util.HttpJsonAdapter;
import org.hm.aloha.framework.util.LogUtil;
import org.json.JSONObject;

public class MyHttpPostAsyncTask extends AsyncTask<Integer, Integer, String> {

  private JSONObject json;
  private String url;
  private IResponseHandler iresponseHandler;
  private Class<BaseResponse> clazz;
  /**
   * Set by doInBackground and read by onPostExecute; a non-null value makes the result text
   * ignored.
   */
  private IOException error;

	public MyHttpPostAsyncTask(String url, JSONObject json, Class clazz, IResponseHandler iresponseHandler) {
        // An empty or null token leaves the URL unchanged.
        if(!TextUtils.isEmpty(UserHelper.getUserToken())) {
            UrlDecorator ud = new UrlDecorator(url);
            ud.add("usertoken", UserHelper.getUserToken());
            url = ud.toString();
            LogUtil.i("generateUrl", url);
        }
        this.url = url;
    this.json = json;
    this.iresponseHandler = iresponseHandler;
    this.clazz = clazz;
    
	}
    
    /**
     * The Integer arguments are ignored; everything comes from the fields set by the constructor.
     */
    protected String doInBackground(Integer... urls) {
    	String result = "";
    	URL url;
		try {
			 url = new URL(this.url);
			 HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			 connection.setDoInput(true);
			 connection.setDoOutput(true);
			 connection.setConnectTimeout(10000);
			 connection.setReadTimeout(15000);
			 connection.setRequestMethod( "POST" );
			 
			 connection.setRequestProperty( "Content-Type","application/json; charset=utf-8"); 

			 
			    // With no JSON body nothing is written and the result is null, which onPostExecute
			    // still passes to the adapter.
			    if(this.json!=null) {
			    	// Content-Length counts UTF-8 bytes, not characters, so non-ASCII text still
			    	// matches the written body.
			    	byte[] sendcontent = this.json.toString().getBytes("UTF-8");
			    	connection.setRequestProperty( "Content-Length", "" + sendcontent.length );

				      // These replace the 15-second read timeout set above, so both limits become
				      // 10 seconds once a body is sent.
				      connection.setReadTimeout(10000);
				      connection.setConnectTimeout(10000);
				      DataOutputStream wr = new DataOutputStream( connection.getOutputStream());
				      wr.write( sendcontent );
				      wr.flush();
				      wr.close();
			      
			      
			      // Asking for the status code waits for the server's reply.
			      int response = connection.getResponseCode();
            String contentEncoding = connection.getContentEncoding();
			      LogUtil.i("requestdata", "response:" + response);
			      if(response==HttpURLConnection.HTTP_OK) {
			    	  InputStream in = connection.getInputStream();
			    	  try {
                // Any Content-Encoding that contains gzip, in any case, makes the body be read
                // through a GZIPInputStream.
                if(!TextUtils.isEmpty(contentEncoding) && contentEncoding.toLowerCase().contains("gzip")) {
                  in = new GZIPInputStream(connection.getInputStream());
                }
			    	  ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    	  byte[] buff = new byte[1024];
			    	  int rc = 0;
			    	  while ((rc = in.read(buff, 0, 1024)) != -1) {
			    		  baos.write(buff, 0, rc);
			    	  }
			    	  byte[] receivedcontent = baos.toByteArray();
			    	  // An empty 200 body leaves the result as the empty string.
			    	  if(receivedcontent.length>0)
			    		  result = new String(receivedcontent,"UTF-8");
			    	  in.close();
			    	  baos.close();
			    	  } finally {
			    		  in.close();
			    		  connection.disconnect();
			    	  }
			    	  
			      }
			      else {
			    	  // A non-200 reply yields the status code as text; for example, 404 gives
			    	  // "404", which then goes to the JSON adapter.
			    	  result += "" + response;
			      }
			    } else {
			    	result = null;
			    }
			    
			} catch (MalformedURLException e) {
				e.printStackTrace();
				error = e;
			} catch (IOException e) {
				e.printStackTrace();
				error = e;
			}
    	
        return result;
    }

    
    /**
     * A recorded error returns after the failure callback. Any exception thrown while parsing, or
     * inside handleSuccessResponse, also ends in handleFailureResponse with the same fixed
     * message.
     */
    protected void onPostExecute(String result) {

        if (error != null) {
          LogUtil.i("RequestData", error.toString());
          iresponseHandler.handleFailureResponse("请求失败，请重试！");
          return;
        }
        try {
          LogUtil.i("RequestData", result);
          BaseResponse baseResponse = HttpJsonAdapter.getInstance().get(result, clazz);
          iresponseHandler.handleSuccessResponse(baseResponse);
        } catch (Exception e) {
          e.printStackTrace();
          iresponseHandler.handleFailureResponse("请求失败，请重试！");
        }


    }
}
