/*
 * Response whose payload is a list of ProvincesBean items. The class also implements Serializable.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.ProvincesBean;

import java.io.Serializable;
import java.util.List;

import org.hm.aloha.framework.network.BaseResponse;

public class ProvincesResponse extends BaseResponse implements Serializable {
	
	public List<ProvincesBean> data;
}
