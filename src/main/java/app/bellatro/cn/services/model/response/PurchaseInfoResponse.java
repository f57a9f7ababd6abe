/*
 * Response type whose payload is one PurchaseInfoEntity object.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.PurchaseInfoEntity;

import org.hm.aloha.framework.network.BaseResponse;

public class PurchaseInfoResponse extends BaseResponse {
	
	public PurchaseInfoEntity data;
}
