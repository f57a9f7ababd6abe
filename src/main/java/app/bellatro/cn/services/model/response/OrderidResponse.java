/*
 * Response type whose payload is one OrderidEntity object.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.OrderidEntity;

import org.hm.aloha.framework.network.BaseResponse;

public class OrderidResponse  extends BaseResponse {
	public OrderidEntity data;
}
