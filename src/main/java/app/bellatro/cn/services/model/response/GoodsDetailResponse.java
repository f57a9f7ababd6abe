/*
 * Response type whose payload is one GoodsEntity object.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.GoodsEntity;

import org.hm.aloha.framework.network.BaseResponse;

public class GoodsDetailResponse extends BaseResponse {
	
	public GoodsEntity data;
}
