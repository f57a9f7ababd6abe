/*
 * Response carrying a user's UserEntity, with getters that read straight from data, so data must
 * be non-null before any of them is called.
 */
package app.bellatro.cn.services.model.response;

import android.text.TextUtils;

import app.bellatro.cn.services.model.entity.UserEntity;

import org.hm.aloha.framework.network.BaseResponse;

public class UserLoginResponse extends BaseResponse {
	
	public UserEntity data;
	
	public String getUserToken() {
		return data.userToken;
	}

	public int getUserid() {
		return data.userId;
	}
	
	public String getUserName() {
		return data.userName;
	}
	
	/**
	 * Falls back to information.image when headImage is null or empty and information exists.
	 * Otherwise it returns headImage, even if that is empty. For example, headImage "" with
	 * information present gives the logo URL.
	 */
	public String getAvatarUrl() {
		return TextUtils.isEmpty(data.headImage) && data.information != null ? data.information.image : data.headImage;
	}
	
	public int getShipAddressId() {
		return data.shipAddressId;
	}
}
