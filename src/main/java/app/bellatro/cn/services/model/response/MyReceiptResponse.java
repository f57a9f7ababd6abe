/*
 * Response type whose payload is an ArrayList of ReceiptAddressEntity items.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.ReceiptAddressEntity;

import java.util.ArrayList;

import org.hm.aloha.framework.network.BaseResponse;

public class MyReceiptResponse extends BaseResponse {
	public ArrayList<ReceiptAddressEntity> data;
}
