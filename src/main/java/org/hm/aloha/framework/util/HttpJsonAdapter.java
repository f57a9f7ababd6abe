/*
 * A lazily created singleton holding one Gson instance that converts API JSON to objects and back.
 * Because getInstance is synchronized, concurrent first calls share one instance. Unlike
 * GsonParser, it passes parse errors on to the caller.
 */
package org.hm.aloha.framework.util;

import com.google.gson.Gson;

/**
 * 接口数据的 JSON 与对象互转（Gson，使用字段名）
 */
public class HttpJsonAdapter {
    private static HttpJsonAdapter instance;

    private final Gson gson = new Gson();

    private HttpJsonAdapter() {
    }

    public static synchronized HttpJsonAdapter getInstance() {
        if (instance == null) {
            instance = new HttpJsonAdapter();
        }
        return instance;
    }

    /**
     * 解析 JSON；格式不对时抛出 JsonSyntaxException，空字符串或 null 得到 null
     */
    public <T> T get(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public String getJsonString(Object object) {
        return gson.toJson(object);
    }
}
