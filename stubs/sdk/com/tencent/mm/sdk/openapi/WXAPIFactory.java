// Stand-in for the WeChat open SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), which no
// registry serves. The API it hands out talks to nothing: registering takes any non-empty id.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				// Accepts any non-empty id without reaching WeChat, and the context and the
				// factory's appId go unused; the real SDK's registerApp checks with the installed
				// WeChat app.
				return appId != null && appId.length() > 0;
			}
		};
	}
}
