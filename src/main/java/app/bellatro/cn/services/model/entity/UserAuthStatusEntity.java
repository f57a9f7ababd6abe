package app.bellatro.cn.services.model.entity;

public class UserAuthStatusEntity {
	public int type = 1;//认证类型
	public String name = "个人认证";//认证名称
	/**
	 * Defaults to 0, so a new entity reads as not yet certified.
	 */
	public int status = 0;//0：未认证；1：认证中；2：认证成功；3：认证失败
	public String image = "";//认证图标 res
	public String desc = "";
}
