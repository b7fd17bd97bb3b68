/*
 * Callback that receives a download's current size and its total file size.
 */
package com.brasanix.update.android.download;

public interface DownloadProgressListener {
	public void onDownloadSize(int threadCurrentSize, int fileTotalSize);
}
