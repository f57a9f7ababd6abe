/*
 * Response type whose payload is an ArrayList of ContractTermsEntity items.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.ContractTermsEntity;

import java.util.ArrayList;

import org.hm.aloha.framework.network.BaseResponse;

public class GetContractTermsResponse extends BaseResponse {

	public ArrayList<ContractTermsEntity> data;
}
