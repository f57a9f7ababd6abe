/*
 * Plain holder of a user's company profile: name, region, address, contact, description, logo URL
 * and VIP flag. Every field except regionName starts with a preset value.
 */
package app.bellatro.cn.services.model.entity;

public class UserBasicInfoEntity {
	public int userId = 1570;
	public String companyName = "公司名称"; // 公司名称
	public int regionId = 200; // 地区id
	public String regionName; // 地区名称
	public String address = "地址"; // 详细地址
	public String linkman = "联系人"; // 联系人
	public String telephone = "13800000000"; // 联系方式
	public String companyDesc = "公司描述"; // 公司描述
	public String image = "http://img.example/images/defaultuserlogo.png"; // 生产商logo
	public boolean isVip = false; // 是否是VIP
}
