/*
 * Builds a request URL in one StringBuilder: append adds path segments and add adds query
 * parameters, while hasQuery records whether a '?' is already present so the right separator is
 * chosen. Path segments must come before any query parameter, because append writes after whatever
 * is already there, including a query string.
 */
package org.hm.aloha.framework.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 拼接请求地址：append 追加路径，add 追加查询参数。
 * 参数值按原样拼接，不做编码；需要编码的值由调用方先用 encodeParam 处理。
 */
public class UrlDecorator {
    private final StringBuilder url;
    private boolean hasQuery;

    public UrlDecorator(String url) {
        this.url = new StringBuilder(url);
        // A URL that already contains a '?' has a query, so the first add uses '&'.
        this.hasQuery = url.indexOf('?') >= 0;
    }

    /**
     * 追加一段路径，与前面的地址之间恰好一个 "/"
     */
    public void append(String path) {
        boolean endsWithSlash = url.length() > 0 && url.charAt(url.length() - 1) == '/';
        boolean startsWithSlash = path.startsWith("/");
        if (endsWithSlash && startsWithSlash) {
            url.append(path.substring(1));
        } else if (endsWithSlash || startsWithSlash) {
            url.append(path);
        } else {
            url.append('/').append(path);
        }
    }

    /**
     * 追加查询参数 key=value，第一个参数前用 "?"，之后用 "&"
     */
    public void add(String key, String value) {
        url.append(hasQuery ? '&' : '?').append(key).append('=').append(value);
        hasQuery = true;
    }

    public void add(String key, int value) {
        add(key, String.valueOf(value));
    }

    /**
     * 按 UTF-8 对参数值做 URL 编码
     */
    public static String encodeParam(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
