/*
 * Response type whose payload is an ArrayList of ExpressCompanyEntity items.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.ExpressCompanyEntity;

import java.util.ArrayList;

import org.hm.aloha.framework.network.BaseResponse;

public class ExpressCompanyResponse extends BaseResponse {
	
	 public ArrayList<ExpressCompanyEntity> data;
}
