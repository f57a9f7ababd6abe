/*
 * One page of MessageDetailsEntity items plus total and paging numbers.
 */
package app.bellatro.cn.services.model.entity;

import java.util.List;

public class MessageListBean {

    public int totalCounts;
    public int pageIndex;
    public int pageSize;
    public List<MessageDetailsEntity> models;
}
