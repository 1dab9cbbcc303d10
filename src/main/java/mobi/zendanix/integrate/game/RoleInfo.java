/*
 * Carries the role details that the game hands to saveRoleInfo, with plain accessors and a
 * toString of every field.
 */
package mobi.zendanix.integrate.game;

public class RoleInfo {

	private String roleId;
	private String roleName;
	/**
	 * Kept as text; GameMethodTest expects a level that is not a number, such as "Lv12", to be
	 * sent as 0.
	 */
	private String level;
	private String areaId;
	private String area;
	/**
	 * Seconds since the epoch, as the example sets it. When it is 0, the tests expect extInfo to
	 * be parsed instead.
	 */
	private long roleCreateTime;
	private String extInfo;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public long getRoleCreateTime() {
		return roleCreateTime;
	}

	public void setRoleCreateTime(long roleCreateTime) {
		this.roleCreateTime = roleCreateTime;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	@Override
	public String toString() {
		return "RoleInfo{roleId=" + roleId + ", roleName=" + roleName + ", level=" + level + ", areaId=" + areaId
				+ ", area=" + area + ", roleCreateTime=" + roleCreateTime + ", extInfo=" + extInfo + "}";
	}
}
