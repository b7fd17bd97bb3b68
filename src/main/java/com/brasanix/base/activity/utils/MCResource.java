/*
 * Keeps one shared instance tied to the application context and resolves every lookup through the
 * private getId. getId passes the type name and the app's package to getIdentifier. The typed
 * getters return raw ids, while getString, getColor and getDrawable resolve the id and load the
 * value in one call.
 */
package com.brasanix.base.activity.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Finds the app's resources by name at run time (getIdentifier), so that no R class is needed.
 * An unknown name gives 0.
 */
public class MCResource {

	private static MCResource instance;

	private Context context;
	private Resources resources;
	private String packageName;

	private MCResource(Context context) {
		// Falls back to the given context itself when getApplicationContext returns null.
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
		this.resources = this.context.getResources();
		this.packageName = this.context.getPackageName();
	}

	public static synchronized MCResource getInstance(Context context) {
		// A different application context replaces the instance; while the same one is passed, the
		// instance is kept.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new MCResource(context);
		}
		return instance;
	}

	private int getId(String name, String type) {
		// getIdentifier searches by name at run time, which is slower than using a compiled id.
		return resources.getIdentifier(name, type, packageName);
	}

	public int getViewId(String name) {
		return getId(name, "id");
	}

	public int getLayoutId(String name) {
		return getId(name, "layout");
	}

	public int getDrawableId(String name) {
		return getId(name, "drawable");
	}

	public int getStringId(String name) {
		return getId(name, "string");
	}

	public int getAnimId(String name) {
		return getId(name, "anim");
	}

	public int getColorId(String name) {
		return getId(name, "color");
	}

	public int getDimenId(String name) {
		return getId(name, "dimen");
	}

	public int getArrayId(String name) {
		return getId(name, "array");
	}

	public String getString(String name) {
		// An unknown name gives id 0, and Resources.getString then throws
		// Resources.NotFoundException; check getStringId first when the name may be missing.
		return resources.getString(getStringId(name));
	}

	public int getColor(String name) {
		// The same rule holds for colours and drawables: an unknown name throws rather than
		// returning a default.
		return resources.getColor(getColorId(name));
	}

	public Drawable getDrawable(String name) {
		return resources.getDrawable(getDrawableId(name));
	}
}
