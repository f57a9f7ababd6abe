/*
 * Carries one call from JavaScript: the target object key, the method name, an optional JSON
 * param, success and fail strings, the sync flag and the callback that receives the result.
 * Js2JavaBridge reads the key, method and param, sets the sync flag from the target method's
 * annotation, and then calls the callback.
 */
package org.hm.aloha.framework.web;

import com.google.gson.JsonElement;

import org.hm.aloha.framework.web.webinterface.Js2javaCallBack;

/**
 * js调用java的方法数据封装类
 */
public class Js2JavaInvokeInfo {

	private String object;

	private String menthod;

	private JsonElement param;

	private String success;

	private String fail;

	/**
	 * Defaults to synchronous; Js2JavaBridge overwrites it only on the param path, so no-param
	 * calls and failures before that point keep this default.
	 */
	private boolean isSynchronized = true;

	private Js2javaCallBack js2javaCallBack;

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getMenthod() {
		return menthod;
	}

	public void setMenthod(String menthod) {
		this.menthod = menthod;
	}

	public JsonElement getParam() {
		return param;
	}

	public void setParam(JsonElement param) {
		this.param = param;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getFail() {
		return fail;
	}

	public void setFail(String fail) {
		this.fail = fail;
	}

	public boolean isSynchronized() {
		return isSynchronized;
	}

	public void setSynchronized(boolean isSynchronized) {
		this.isSynchronized = isSynchronized;
	}

	public Js2javaCallBack getJs2javaCallBack() {
		return js2javaCallBack;
	}

	public void setJs2javaCallBack(Js2javaCallBack js2javaCallBack) {
		this.js2javaCallBack = js2javaCallBack;
	}

	@Override
	public String toString() {
		return "Js2JavaInvokeInfo [object=" + object + ", menthod=" + menthod + ", param=" + param + ", success="
				+ success + ", fail=" + fail + ", isSynchronized=" + isSynchronized + ", js2javaCallBack="
				+ js2javaCallBack + "]";
	}

}
