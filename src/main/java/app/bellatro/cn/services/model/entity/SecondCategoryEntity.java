/*
 * Marks a category as level two by setting category_level in its constructor.
 */
package app.bellatro.cn.services.model.entity;

public class SecondCategoryEntity extends CategoryEntity {

	public SecondCategoryEntity(){
		super();
		category_level=2;
	}
}
