/*
 * Portal module bean that extends BaseModel and adds its id and name.
 */
package com.brasanix.forum.android.model;

/**
 * One portal module, shown as a tab of the portal screen.
 */
public class PortalModel extends BaseModel {

	private static final long serialVersionUID = 5530786614792473026L;

	/** 模块ID */
	private long moduleId;

	/** 模块名称 */
	private String moduleName;

	public long getModuleId() {
		return moduleId;
	}

	public void setModuleId(long moduleId) {
		this.moduleId = moduleId;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
}
