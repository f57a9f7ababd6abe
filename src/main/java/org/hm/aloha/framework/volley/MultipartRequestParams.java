package org.hm.aloha.framework.volley;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * MultipartRequest 的参数：要上传的文件，按字段名保存，生成 multipart/form-data 请求体
 */
public class MultipartRequestParams
{
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public MultipartRequestParams()
	{
	}

	/**
	 * 添加一个文件字段，同名字段会被替换
	 */
	public void put(String key, File file)
	{
		fileParams.put(key, file);
	}

	/**
	 * 生成 multipart/form-data 请求体，文件名取自文件本身
	 */
	public HttpEntity getEntity()
	{
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (Map.Entry<String, File> entry : fileParams.entrySet())
		{
			builder.addBinaryBody(entry.getKey(), entry.getValue());
		}
		return builder.build();
	}
}
