/*
 * Response type whose payload is one CheckAllowQuoteEntity object.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.CheckAllowQuoteEntity;

import org.hm.aloha.framework.network.BaseResponse;

public class CheckAllowQuoteResponse extends BaseResponse {

	public CheckAllowQuoteEntity data;

}
