/*
 * Response carrying one page of contracts under data: page size, page index, total count and the
 * contract list.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.ContractEntity;

import java.util.ArrayList;

import org.hm.aloha.framework.network.BaseResponse;

public class MyContractResponse extends BaseResponse {
	public ContractsData data;
	/**
	 * This is an inner, non-static class, so each instance belongs to an enclosing
	 * MyContractResponse. Its counters start at 0.
	 */
	public class ContractsData {
		 public int pageSize = 0;
		 public int pageIndex = 0;
		 public int totalCounts = 0;
		 public ArrayList<ContractEntity> models;
	}
}
