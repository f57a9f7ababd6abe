package app.bellatro.cn.services.model.entity;

import java.io.Serializable;

/**
 * 县/区: a county.
 */
public class Countybean implements Serializable {
	private int id;
	private String name;

	/**
	 * The "不限" (no limit) entry AreaHelper puts first in each county list; its negative id marks
	 * it.
	 */
	public static Countybean getNoLimitBean() {
		Countybean bean = new Countybean();
		bean.id = -1;
		bean.name = "不限";
		return bean;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
