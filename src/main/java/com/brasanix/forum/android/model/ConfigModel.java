/*
 * Carries forum-wide configuration: a list of modules, a style number and whether a portal exists.
 */
package com.brasanix.forum.android.model;

import java.util.List;

public class ConfigModel extends BaseModel{

	private static final long serialVersionUID = -44236299705540502L;
	/**
	 * The list is stored and returned as the same reference, so changes a caller makes to it show
	 * through this model.
	 */
	private List<ModuleModel> moduleList;
	private int style;
	private boolean hasPortal;
	public List<ModuleModel> getModuleList() {
		return moduleList;
	}
	public void setModuleList(List<ModuleModel> moduleList) {
		this.moduleList = moduleList;
	}
	/**
	 * 论坛的样式
	 */
	public int getStyle() {
		return style;
	}
	public void setStyle(int style) {
		this.style = style;
	}
	public boolean isHasPortal() {
		return hasPortal;
	}
	public void setHasPortal(boolean hasPortal) {
		this.hasPortal = hasPortal;
	}
	
}
