// Stand-in for the WeChat open SDK's IWXAPI (com.tencent.mm.sdk.openapi), which no registry
// serves. Only the member the app calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	/**
	 * Registers the app id with WeChat; true when it was taken.
	 */
	boolean registerApp(String appId);
}
