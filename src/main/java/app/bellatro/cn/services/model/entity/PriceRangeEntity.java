/*
 * One price tier: a float quantity range with the price that applies to it.
 */
package app.bellatro.cn.services.model.entity;

import java.io.Serializable;

public class PriceRangeEntity implements Serializable {
	/**
	 * 最小数量
	 */
	public float minRange;
	/**
	 * 最大数量
	 */
	public float maxRange;
	public float price;
}
