/*
 * One page of inquiry and quote threads with total and paging numbers.
 */
package app.bellatro.cn.services.model.entity;

import java.util.List;

/**
 * 询报价列表实体
 * 
 */
public class InquiryQuoteEntity {
	public int totalCounts;
	public int pageIndex;
	public int pageSize;
	public List<InquiryMessageEntity> models;
}
