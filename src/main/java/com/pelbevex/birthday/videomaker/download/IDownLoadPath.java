/*
 * DownloadEffect calls onCompleted with the local path, or onCancel on failure.
 */
package com.pelbevex.birthday.videomaker.download;

public interface IDownLoadPath {
	void onCompleted(String path);

	void onCancel();
}
