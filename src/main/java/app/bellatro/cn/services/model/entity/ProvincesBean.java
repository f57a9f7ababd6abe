package app.bellatro.cn.services.model.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 省: a province with its cities (region/GetProvincesWithCity).
 */
public class ProvincesBean implements Serializable {
	private int id;
	private String name;
	private List<CityBean> city;

	/**
	 * The "不限" (no limit) entry AreaHelper puts first in the list; its negative id marks it.
	 */
	public static ProvincesBean getNoLimitBean() {
		ProvincesBean bean = new ProvincesBean();
		bean.id = -1;
		bean.name = "不限";
		bean.city = new ArrayList<CityBean>(); // AreaHelper.setRegionName reads every province's city list
		return bean;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<CityBean> getCity() {
		return city;
	}

	public void setCity(List<CityBean> city) {
		this.city = city;
	}
}
