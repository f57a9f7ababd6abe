/*
 * Third-level category; one constructor links a parent, the other sets category_level to 3.
 */
package app.bellatro.cn.services.model.entity;

public class ThirdCategoryEntity extends CategoryEntity {
	public ThirdCategoryEntity(CategoryEntity parent) {
		super();
		this.parent=parent;
	}
	public ThirdCategoryEntity(){
		super();
		category_level=3;
	}
}
