/*
 * Serializable bean for one tab of the home screen. moduleType picks the tab's kind, and the three
 * style numbers choose how its list, detail and board screens are drawn.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;

/**
 * One module of the home screen's tab bar (portal, boards, gallery, messages, plaza) and the
 * display styles its screens use.
 */
public class ModuleModel implements Serializable {

	private static final long serialVersionUID = 4216745030189287703L;

	/** 模块类型 1.门户 2.版块 3.图库 4.消息 5.广场 */
	private int moduleType;

	/** 模块名称 */
	private String moduleName;

	/** 模块图标(资源名) */
	private String moduleIcon;

	/** 列表样式 */
	private int listStyle;

	/** 详情样式 */
	private int detailStyle;

	/** 版块样式 */
	private int boardStyle;

	public int getModuleType() {
		return moduleType;
	}

	public void setModuleType(int moduleType) {
		this.moduleType = moduleType;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	/**
	 * Kept as a resource name, not an id, so it has to be looked up at run time.
	 */
	public String getModuleIcon() {
		return moduleIcon;
	}

	public void setModuleIcon(String moduleIcon) {
		this.moduleIcon = moduleIcon;
	}

	/**
	 * The style numbers carry no meaning inside this class and are 0 when unset.
	 */
	public int getListStyle() {
		return listStyle;
	}

	public void setListStyle(int listStyle) {
		this.listStyle = listStyle;
	}

	public int getDetailStyle() {
		return detailStyle;
	}

	public void setDetailStyle(int detailStyle) {
		this.detailStyle = detailStyle;
	}

	public int getBoardStyle() {
		return boardStyle;
	}

	public void setBoardStyle(int boardStyle) {
		this.boardStyle = boardStyle;
	}
}
