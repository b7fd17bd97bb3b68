/*
 * Looks up resource ids at runtime by type and name in the context's package.
 */
package com.brasanix.share.android.activity.utils;

import android.content.Context;
import android.content.res.Resources;

public class MCShareResourceUtil {
	
	public static int getR(Context context, String type, String name) {
		int id = 0;
		try {
			String pkgName = context.getPackageName();
			Resources resources = context.getResources();
			id = resources.getIdentifier(name, type, pkgName);
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Returns 0 when the name is not found or the lookup throws.
		return id;
	}
}
