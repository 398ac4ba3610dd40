/*
 * Starts one download as soon as it is constructed, fetching either an effect or a frame border
 * into a hidden file in the matching local folder. The request goes on the caller's
 * ThinDownloadManager. Progress drives the given bar, and the outcome goes to the IDownLoadPath
 * callback. The local path is built the same way EffectAdapter builds the path it checks for
 * existence, so a finished file is later seen as downloaded.
 */
package com.pelbevex.birthday.videomaker.download;

import android.net.Uri;
import android.widget.ProgressBar;

import com.pelbevex.birthday.videomaker.ultil.FileUtil;
import com.pelbevex.birthday.videomaker.ultil.ResourceUltil;
import com.pelbevex.mylibs.ConfigLibs;
import com.pelbevex.mylibs.download.DefaultRetryPolicy;
import com.pelbevex.mylibs.download.DownloadRequest;
import com.pelbevex.mylibs.download.DownloadStatusListenerV1;
import com.pelbevex.mylibs.download.ThinDownloadManager;

public class DownloadEffect {
	private IDownLoadPath mIDownLoad;
	private ProgressBar progressBar;
	private String path;
	private boolean isEffect = true;

	public DownloadEffect(ThinDownloadManager downloadManager, IDownLoadPath mIDownLoad, String filePath, ProgressBar progressBar, boolean isEffect) {
		this.mIDownLoad = mIDownLoad;
		this.progressBar = progressBar;
		this.progressBar.setProgress(0);
		this.isEffect = isEffect;
		Uri downUri;
		DefaultRetryPolicy downloadRetryPolicy = new DefaultRetryPolicy(5000, 3, 2f);
		if (isEffect) {
			// For filePath "x.mp4" the destination is getEffectFolder() + "/.x.mp4", and the
			// remote URL is the effect base plus the same "x.mp4".
			this.path = FileUtil.getEffectFolder() + "/." + filePath;
			downUri = Uri.parse(ConfigLibs.video_effect + filePath);
		} else {
			this.path = FileUtil.getImageBorder() + "/." + filePath;
			downUri = Uri.parse(ResourceUltil.video_frame + filePath);
		}
		Uri destinationUri = Uri.parse(path);
		// 1. Build the download request object

		DownloadRequest downloadRequest = new DownloadRequest(downUri).
				setDestinationURI(destinationUri)
				.setPriority(DownloadRequest.Priority.HIGH)
				.setRetryPolicy(downloadRetryPolicy)
				.setDownloadContext(filePath)
				.setStatusListener(new MyDownloadDownloadStatusListenerV1());

		// 2. Add the download request to the download queue

		downloadManager.add(downloadRequest);
	}

	private class MyDownloadDownloadStatusListenerV1 implements DownloadStatusListenerV1 {

		@Override
		public void onDownloadComplete(DownloadRequest downloadRequest) {
			// Passes the local destination path, not the remote name.
			mIDownLoad.onCompleted(path);
		}

		@Override
		public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
			// Deleting the partial file stops EffectAdapter's File.exists check from treating a
			// failed download as complete.
			mIDownLoad.onCancel();
			FileUtil.deleteFile(path);
		}

		@Override
		public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
			downloadRequest.getDownloadId();
			progressBar.setProgress(progress);
		}
	}

}
