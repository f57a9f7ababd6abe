/*
 * Describes an available app update: version data, download url, size, notes and a force flag.
 */
package app.bellatro.cn.services.model.entity;

public class UpdatesEntity {
	public String versionname = "";
	public String downloadurl = "";
	public String size = "";
	public String desc = "";
	public String alias = "";
	public int os;
	public int versioncode;
	public boolean inForce = false;
}
