/*
 * Response type whose payload is an ArrayList of PurchaseQuotesEntity items.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.PurchaseQuotesEntity;

import java.util.ArrayList;

import org.hm.aloha.framework.network.BaseResponse;

public class PurchaseQuotesResponse extends BaseResponse {

	 public ArrayList<PurchaseQuotesEntity> data;
}
