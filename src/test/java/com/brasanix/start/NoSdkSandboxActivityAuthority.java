/*
 * Robolectric shadow for a hidden platform class whose static check always answers false, so every
 * intent counts as an ordinary activity start.
 */
package com.brasanix.start;

import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** At SDK 35 a tab's activity start asks this; no intent here is an SDK-sandbox one. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandboxActivityAuthority {

	/**
	 * isInAndroidSdk is false because the class is outside the public SDK, so Robolectric finds it
	 * by its class name.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
