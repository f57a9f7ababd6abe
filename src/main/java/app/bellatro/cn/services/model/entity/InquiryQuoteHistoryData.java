/*
 * One page of chat history lines with the paging totals around it.
 */
package app.bellatro.cn.services.model.entity;

import java.util.List;

public class InquiryQuoteHistoryData {

	public int totalCounts;//消息总数
	public int pageIndex;//当前页
	public int pageSize;//每页大小
	
	public List<InquiryHistoryBean> models;//该类为历史消息
}
