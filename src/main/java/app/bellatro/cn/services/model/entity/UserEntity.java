/*
 * Plain holder of a user: id, token, name, avatar, shipping address id, a nested company profile
 * and a list of auth statuses.
 */
package app.bellatro.cn.services.model.entity;

import java.util.List;

public class UserEntity {

	public int userId;
	public String userToken = ""; // 用户Token
	public String userName = ""; // 用户名
	public String headImage = ""; // 个人头像
	public int shipAddressId;
	public UserBasicInfoEntity information;
	public List<UserAuthStatusEntity> authStatus;
}
