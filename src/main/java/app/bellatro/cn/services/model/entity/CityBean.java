package app.bellatro.cn.services.model.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 市: a city with its counties.
 */
public class CityBean implements Serializable {
	private int id;
	private String name;
	private List<Countybean> county;

	/**
	 * The "不限" (no limit) entry AreaHelper puts first in each city list; its negative id marks it.
	 */
	public static CityBean getNoLimitBean() {
		CityBean bean = new CityBean();
		bean.id = -1;
		bean.name = "不限";
		bean.county = new ArrayList<Countybean>(); // AreaHelper reads every city's county list
		return bean;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Countybean> getCounty() {
		return county;
	}

	public void setCounty(List<Countybean> county) {
		this.county = county;
	}
}
