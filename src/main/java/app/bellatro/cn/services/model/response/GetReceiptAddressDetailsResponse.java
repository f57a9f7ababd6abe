/*
 * Response type whose payload is one ReceiptAddressEntity object.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.ReceiptAddressEntity;

import org.hm.aloha.framework.network.BaseResponse;

public class GetReceiptAddressDetailsResponse extends BaseResponse {
	
	public ReceiptAddressEntity data;
}
