/*
 * Started Android service that fetches update information on a new thread each time it starts. It
 * reports through a shared static callback whether an update exists. When one does, it waits
 * briefly and then broadcasts the model so a receiver can show the update details.
 */
package com.brasanix.update.android.os.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brasanix.update.android.model.UpdateModel;
import com.brasanix.update.android.service.UpdateService;
import com.brasanix.update.android.service.impl.UpdateServiceImpl;

/**
 * @描述: 获取用户更新信息服务</br>
 */
public class UpdateNoticeOSService extends Service {

	private UpdateModel updateModel;
	/**
	 * Static, so one callback serves every instance and must be set before the service starts. It
	 * is invoked on the worker thread, not the main thread.
	 */
	private static UpdateCallBack updateCallBack;
	private boolean isUpdate;
	private UpdateService service;
	public static void setUpdateCallBack(UpdateCallBack callBack){
		updateCallBack = callBack;
	}
	
	public interface UpdateCallBack{
		public void updateResult(boolean b);
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The fetch runs off the main thread, so onStart returns at once.
		new Thread(new Runnable() {
			public void run() {
				updateModel = getUpdateModel();
				if (updateModel != null) {
					try {
						// The broadcast is sent 900 ms after the callback has already been told
						// that an update exists.
						Thread.sleep(900);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 接收到结果,发送广播
					boardcastToReceiver(updateModel);
				} 
			}
		}).start();
	}

	/**
	 * 处理后台封装更新信息实体
	 * @return
	 */
	private UpdateModel getUpdateModel() {
		// 提供给后台调用获取更新信息接口
		if (service == null) {
			// Created lazily and reused on later starts of the same instance.
			service = new UpdateServiceImpl(this);
		}
		updateModel = service.getUpdateInfo(this);
		if (updateModel != null) {
			isUpdate = true;
			if (updateCallBack != null) {
				updateCallBack.updateResult(isUpdate);
			}
			return updateModel;
		}
		isUpdate = false;
		if (updateCallBack != null) {
			updateCallBack.updateResult(isUpdate);
			// The service stops itself only on the no-update path, and only when a callback is
			// registered.
			this.stopSelf();
		}
		return null;
	}

	/**
	 * 请求接收器开始进行更新说明填充
	 * @param model
	 */
	private void boardcastToReceiver(UpdateModel model) {
		// Receivers must register for the package name followed by ".forum.service.update.notify".
		// The model travels under the extra "returnUpdateModel", so UpdateModel must be
		// Serializable or Parcelable.
		Intent intent = new Intent(getPackageName() + ".forum.service.update.notify");
		if (model != null) {
			intent.putExtra("returnUpdateModel", model);
		}
		sendBroadcast(intent);
	}

}
