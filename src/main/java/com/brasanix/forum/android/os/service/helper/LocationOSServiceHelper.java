package com.brasanix.forum.android.os.service.helper;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.service.impl.LocationServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.LocationUtil;

import java.util.List;

/**
 * Keeps the login user's location fresh: one fix of the device is taken and saved on the server
 * and locally (LocationServiceImpl.saveLocation), unless the user has turned location off.
 */
public class LocationOSServiceHelper {

	private static LocationUtil locationUtil;

	public static synchronized void startLocationOSService(Context context) {
		final Context appContext = context.getApplicationContext();
		long userId = new UserServiceImpl(appContext).getLoginUserId();
		if (!SharedPreferencesDB.getInstance(appContext).getLocationFlag(userId)) {
			return;
		}
		if (locationUtil == null) {
			locationUtil = new LocationUtil(appContext, true, new LocationUtil.LocationDelegate() {

				@Override
				public void locationResults(final BDLocation location) {
					// Only this type comes without a fix: no provider could be asked.
					if (location.getLocType() == BDLocation.TypeCriteriaException) {
						return;
					}
					// The callback is on the main thread; saving is a server request.
					new Thread(new Runnable() {
						public void run() {
							new LocationServiceImpl(appContext).saveLocation(
									location.getLongitude(), location.getLatitude());
						}
					}).start();
				}

				@Override
				public void onReceivePoi(boolean hasPoi, List<String> poi) {
				}
			});
		}
		locationUtil.startLocation();
	}
}
