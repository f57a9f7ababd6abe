/*
 * Response carrying one page of orders under data: page size, page index, total count and a list
 * of MyOrderDetailsEntity.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.MyOrderDetailsEntity;

import java.util.ArrayList;

import org.hm.aloha.framework.network.BaseResponse;

public class MyOrderResponse extends BaseResponse {
	public MyOrderData data;
	/**
	 * This is an inner, non-static class tied to an enclosing MyOrderResponse. Its int counters
	 * default to 0.
	 */
	public class MyOrderData {
		 public int pageSize;
		 public int pageIndex;
		 public int totalCounts;
		 public ArrayList<MyOrderDetailsEntity> models;
	}
}
