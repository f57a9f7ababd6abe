/*
 * Describes one category entry with display fields, click counts and a link to its parent
 * category; SecondCategoryEntity and ThirdCategoryEntity extend it.
 */
package app.bellatro.cn.services.model.entity;

import java.io.Serializable;

public class CategoryEntity implements Serializable {
	public int id = 0;///目录ID
	public String name = "";///目录名称
	public String icon = "";///图标
	/** 描述 */
	public String description = "";
	/** 大图 */
	public String bigImage = "";
	/** 父类 */
	public CategoryEntity parent = null;

	public int fatherId;//父目录类别id
	/**
	 * Kept apart from category_level, which is the field the subclasses set.
	 */
	public int level = 0;
	public String namePath = "";

	public int goodsClickCount;///商品点击数量
	public int purchaseClickCount;///求购点击数量
	public int category_level;
	/**
	 * 在首页二级目录中显示的位置
	 */
	public int postion;
}
