/*
 * Exposes the download records to page script: one filtered page of them as JSON, and their count
 * as a string.
 */
package com.zalsarix.jsinterface;

import android.content.Context;
import android.os.Handler;

import com.zalsarix.dao.DownloadDao;
import com.zalsarix.domain.Download;
import com.zalsarix.framework.utils.Utils;

import java.util.List;

import org.xwalk.core.JavascriptInterface;

public class DownloadInter extends BaseInter {

	public DownloadInter(Context context, Handler handler) {
		super(context, handler);
	}

	@JavascriptInterface
	public String findByCondition(String type, String pageNum,
			String downloadState) {
		Download download = new Download();
		download.setType(type);
		download.setPageNum(pageNum);
		download.setDownloadState(downloadState);
		// Page size is fixed at ten rows; the page supplies only the type, the page number and the
		// download state.
		download.setPageSize("10");
		return Utils.Json.toJson(DownloadDao.getInstance(context, DownloadDao.class)
				.execQueryByCondition(download));
	}

	@JavascriptInterface
	public String getTotalNums() {
		Download download = new Download();
		List<Download> result = DownloadDao.getInstance(context, DownloadDao.class)
				.execQuery(download, null, null);
		// A null result and an empty result both return "0"; otherwise the list size is returned
		// as text.
		return (result == null || result.size() <= 0) ? "0" : result.size() + "";
	}
}
