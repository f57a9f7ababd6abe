/*
 * Response type whose payload is one ContractEntity object.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.ContractEntity;

import org.hm.aloha.framework.network.BaseResponse;

public class ContractDetailsResponse extends BaseResponse {

	public ContractEntity data;

}
