/*
 * Single-method callback handed a Js2JavaInvokeInfo together with its Js2JavaResult, so
 * implementers can act on both.
 */
package org.hm.aloha.framework.web.webinterface;

import org.hm.aloha.framework.web.Js2JavaInvokeInfo;
import org.hm.aloha.framework.web.Js2JavaResult;

public interface Js2javaCallBack {
	abstract void callBack(Js2JavaInvokeInfo info, Js2JavaResult result);
}
