/*
 * Response type whose payload is a list of VipPriceEntity items.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.VipPriceEntity;

import java.util.List;

import org.hm.aloha.framework.network.BaseResponse;

public class VipPriceListResponse extends BaseResponse {
	
	public  List<VipPriceEntity>  data;

}
