/*
 * Response type whose payload is a list of Banner items.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.Banner;

import java.util.List;

import org.hm.aloha.framework.network.BaseResponse;

public class BannerResponse extends BaseResponse {

	public List<Banner> data;

}
