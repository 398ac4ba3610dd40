/*
 * Receives the effect or frame list parsed by DownloadUtil.
 */
package com.pelbevex.birthday.videomaker.download;

import java.util.List;

public interface IDownloadList {
	void onDownLoadDone(List<EffectModel> listData);
}
