/*
 * Holds one courier's name, the only value read from it.
 */
package app.bellatro.cn.services.model.entity;

/**
 * 快递公司 (Order/GetCouriers).
 */
public class ExpressCompanyEntity {
	private String name;

	public String getName() {
		return name;
	}
}
