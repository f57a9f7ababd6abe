/*
 * Routes calls arriving from JavaScript to registered Java objects by reflection, and reports each
 * outcome through the callback carried in the request. Objects are registered under a string key
 * with addjsObject. run then looks up the target by the request's object name and hands it to
 * invokeMethod. invokeMethod picks a public no-argument method or a public method taking a
 * Js2JavaInvokeInfo, depending on whether a param is present. A separate map from method key to
 * class name is filled in the constructor and read through getClassPath.
 */
package org.hm.aloha.framework.web;

import com.google.gson.JsonElement;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.hm.aloha.framework.web.jsobject.RequestType;

/**
 * js调用java桥梁类
 */
public class Js2JavaBridge {

	/**
	 * Created lazily by getInstance; volatile so the double-checked lock publishes a fully built
	 * instance.
	 */
	private static volatile Js2JavaBridge js2JavaBridge = null;

	/**
	 * Plain HashMap, so registration and lookup are not synchronized, and a key registered twice
	 * keeps only the last object.
	 */
	private HashMap<String, Object> jsobjectHashMap = new HashMap<String, Object>();

	private ConcurrentHashMap<String, String> asyMethod2ClassHasMap = new ConcurrentHashMap<String, String>();

	private Js2JavaBridge() {
		initAsyMethod2Class();
	}

	public static Js2JavaBridge getInstance() {
		if (js2JavaBridge == null) {
			synchronized (Js2JavaBridge.class) {
				if (js2JavaBridge == null) {
					js2JavaBridge = new Js2JavaBridge();
				}
			}
		}
		return js2JavaBridge;
	}

	/**
	 * 手动添加异步或者返回值需要回调的方法对应的类及注册的方法名的路径
	 */
	public void initAsyMethod2Class() {
		asyMethod2ClassHasMap.put("AsyncTaskTest", "org.hm.aloha.framework.web.jsobject.Js2JavaAsyncTaskTest");
	}

	/**
	 * 得到方法相关类的路径
	 */
	public String getClassPath(String key) {
		return asyMethod2ClassHasMap.get(key);
	}

	/**
	 * 把需要调用的java对象存入缓存
	 * 
	 * @param key
	 *            java对象唯一标识
	 * @param object
	 *            java对象
	 */
	public void addjsObject(String key, Object object) {
		jsobjectHashMap.put(key, object);
	}

	/**
	 * js桥梁连接方法,其中js2JavaInvokeInfo为传递的数据
	 */
	public void run(Js2JavaInvokeInfo js2JavaInvokeInfo) {
		// A missing or unregistered key yields null here, which invokeMethod reports to the
		// callback as a fail result.
		Object invokeobject = jsobjectHashMap.get(js2JavaInvokeInfo.getObject());
		invokeMethod(invokeobject, js2JavaInvokeInfo);
	}

	/**
	 * 通过反射调用方法
	 * 
	 * @param invokeobject
	 *            反射对象
	 * @param js2JavaInvokeInfo
	 *            反序列化的JS传递来的数据
	 * */
	private void invokeMethod(Object invokeobject, Js2JavaInvokeInfo js2JavaInvokeInfo) {
		String aMethodName = js2JavaInvokeInfo.getMenthod();// 执行方法
		JsonElement param = js2JavaInvokeInfo.getParam();// 参数
		Js2JavaResult result = new Js2JavaResult();// 返回的数据
		Object returnValue = null;

		String resultName = "fail";
		if (aMethodName != null && invokeobject != null) {
			Class<?> ownerClass = invokeobject.getClass();
			Method method = null;
			try {
				// With no param the method must take no arguments; otherwise it must take exactly
				// one Js2JavaInvokeInfo, so a target with only the other signature ends in
				// NoSuchMethodException and a fail result.
				if (param == null) {
					method = ownerClass.getDeclaredMethod(aMethodName, new Class[] {});
					if (!Modifier.isPublic(method.getModifiers())) {
						throw new NoSuchMethodException(aMethodName);
					}
					method.setAccessible(true);
					returnValue = method.invoke(invokeobject, new Object[] {});
				} else {
					method = ownerClass.getDeclaredMethod(aMethodName, new Class[] { Js2JavaInvokeInfo.class });
					if (!Modifier.isPublic(method.getModifiers())) {
						throw new NoSuchMethodException(aMethodName);
					}
					// A RequestType annotation with type "asy" marks the call asynchronous; on
					// success the callback below is then skipped, leaving the invoked method to
					// report through the same info object.
					RequestType requestType = method.getAnnotation(RequestType.class);
					if (requestType != null && requestType.type().equals("asy")) {
						js2JavaInvokeInfo.setSynchronized(false);// 异步调用
					} else {
						js2JavaInvokeInfo.setSynchronized(true);// 同步调用
					}
					method.setAccessible(true);
					returnValue = method.invoke(invokeobject, js2JavaInvokeInfo);
				}
				resultName = "success";
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				result.setName(resultName);
				result.setResult(returnValue);
				// Fires for synchronous calls and for every failure; for example, an "asy" method
				// that throws leaves resultName as "fail" and is still called back.
				if (js2JavaInvokeInfo.isSynchronized() || !"success".equals(resultName)) {
					js2JavaInvokeInfo.getJs2javaCallBack().callBack(js2JavaInvokeInfo, result);
				}
			}
		} else {
			result.setName(resultName);
			result.setResult(returnValue);
			js2JavaInvokeInfo.getJs2javaCallBack().callBack(js2JavaInvokeInfo, result);
		}
	}
}
