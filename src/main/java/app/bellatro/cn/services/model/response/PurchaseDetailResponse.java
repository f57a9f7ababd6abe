/*
 * Response type whose payload is one PurchaseEntity object.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.PurchaseEntity;

import org.hm.aloha.framework.network.BaseResponse;

public class PurchaseDetailResponse extends BaseResponse {
	
	public PurchaseEntity data;
}
