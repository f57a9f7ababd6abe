/*
 * Response type whose payload is one ShopEntity object.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.ShopEntity;

import org.hm.aloha.framework.network.BaseResponse;

public class ShopDetailResponse extends BaseResponse {
	
	public ShopEntity data;
}
