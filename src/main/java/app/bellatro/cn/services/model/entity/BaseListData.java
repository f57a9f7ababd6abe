package app.bellatro.cn.services.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表数据: one page of a list reply (the "data" object of the paged responses).
 */
public class BaseListData<T> {
	public int totalCounts;
	public int pageIndex;
	public int pageSize;
	public List<T> models;

	/**
	 * Appends a further page to models, creating the list when there is none yet.
	 */
	public void addData(List<T> list) {
		if (models == null) {
			models = new ArrayList<T>();
		}
		if (list != null) {
			models.addAll(list);
		}
	}
}
