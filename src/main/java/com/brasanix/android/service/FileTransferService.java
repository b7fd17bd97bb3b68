package com.brasanix.android.service;

import java.io.File;

/**
 * Moves files between the app and the network.
 */
public interface FileTransferService {

	/**
	 * Downloads the address into the file. When the download fails no file is left, so callers
	 * can tell by file.exists().
	 */
	public void downloadFile(String url, File file);
}
