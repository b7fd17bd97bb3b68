package com.brasanix.update.android.model;

import java.io.Serializable;

/**
 * @描述: 更新信息实体, broadcast by UpdateNoticeOSService when an update is found. No caller reads
 * a field of it yet.
 */
public class UpdateModel implements Serializable {

	private static final long serialVersionUID = -4475010396861296583L;

}
