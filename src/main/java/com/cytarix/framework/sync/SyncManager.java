package com.cytarix.framework.sync;

import android.content.Context;

import com.cytarix.framework.sync.entity.SyncInfo;

import java.io.IOException;

/**
 * SyncOperation calls initSync for a first sync. Otherwise it calls incrementSyncUpload and, only
 * when that returns true, incrementSyncDownload.
 */
public interface SyncManager {

	/**
	 * 设置同步数据
	 */
	void setData(Context context, String org, SyncInfo loginInfo);

	/**
	 * 初始化同步
	 * @throws IOException
	 */
	boolean initSync() throws IOException;

	/**
	 * 增量同步，上传
	 * @throws IOException
	 */
	boolean incrementSyncUpload() throws IOException;
	
	/**
	 * 增量同步，下载
	 * @throws IOException
	 */
	boolean incrementSyncDownload() throws IOException;

}
