/*
 * Serializable class with no fields, so a stored instance carries nothing but its type.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;

/**
 * One classified-information (分类信息) item, kept in ForumCacheData's map by key. No caller reads
 * a field of it yet.
 */
public class ClassifiedModel implements Serializable {

	private static final long serialVersionUID = 8163405734120952376L;

}
