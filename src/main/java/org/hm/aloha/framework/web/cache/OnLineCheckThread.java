/*
 * Probes the server's index.html once and stores whether it answered with status 200 in the shared
 * NetworkConstants.isOnline flag, which WebRequestCache reads before deciding to fetch.
 */
package org.hm.aloha.framework.web.cache;

import app.bellatro.cn.services.NetworkConstants;

public class OnLineCheckThread  extends  Thread{
	private long outTime;
	short missionId = -1;
	private String requestUrl = null;
	private WebRequestCallBack requestCallBack = null;
	private String hearurl =   NetworkConstants.H5_SERVER_URL  + "/index.html";
 	
	@Override
	public void run() {
		NetworkConstants.isOnline= RestClient.isOnLine(hearurl);
		
		
	}

}
