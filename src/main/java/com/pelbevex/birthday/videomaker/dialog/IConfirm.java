/*
 * Callback for ConfirmDialogAds: onFinish answers No, onDone answers Save.
 */
package com.pelbevex.birthday.videomaker.dialog;

public interface IConfirm {
	void onFinish();

	void onDone();
}
