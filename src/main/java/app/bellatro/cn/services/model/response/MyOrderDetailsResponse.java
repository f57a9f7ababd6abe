/*
 * Response type whose payload is one MyOrderDetailsEntity object.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.MyOrderDetailsEntity;

import org.hm.aloha.framework.network.BaseResponse;

public class MyOrderDetailsResponse extends BaseResponse {

	public MyOrderDetailsEntity data;
}
