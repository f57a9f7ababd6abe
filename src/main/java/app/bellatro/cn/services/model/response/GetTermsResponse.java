/*
 * Response type whose payload is one ContractTermsEntity, not a list.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.ContractTermsEntity;

import org.hm.aloha.framework.network.BaseResponse;

public class GetTermsResponse extends BaseResponse {
	public ContractTermsEntity data;
}
