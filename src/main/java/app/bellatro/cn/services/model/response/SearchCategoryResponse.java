/*
 * Response carrying a category list, with a count that is 0 when data is null and positional
 * access.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.CategoryEntity;

import java.util.List;

import org.hm.aloha.framework.network.BaseResponse;

public class SearchCategoryResponse extends BaseResponse {

	public List<CategoryEntity> data;

	public int getSize() {
		return data != null ? data.size() : 0;
	}

	/**
	 * Needs a valid index, because data is read without a null check.
	 */
	public CategoryEntity get(final int position) {
		return data.get(position);
	}
}
