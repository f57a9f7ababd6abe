/*
 * Plain holder with no logic: the setters store the outcome label and the returned value, and the
 * getters hand them back unchanged.
 */
package org.hm.aloha.framework.web;

/**
 * js调用java的结果：name 为 "success" 或 "fail"，result 为方法的返回值
 */
public class Js2JavaResult {
	private String name;
	private Object result;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
