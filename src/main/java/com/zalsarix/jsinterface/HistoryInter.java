/*
 * Lets the web page record a play-history entry per object id, clear the history, and read it back
 * page by page as JSON.
 */
package com.zalsarix.jsinterface;

import android.content.Context;
import android.os.Handler;

import com.zalsarix.dao.HistoryDao;
import com.zalsarix.domain.History;
import com.zalsarix.framework.utils.Utils;

import java.util.List;

import org.xwalk.core.JavascriptInterface;

public class HistoryInter extends BaseInter {

	public HistoryInter(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * The probe is built with only the object id, before time, progress and type are set. A match
	 * updates that entry; otherwise a new one is inserted. Any exception is caught and only
	 * printed.
	 */
	@JavascriptInterface
	public void insert(String id, String type, String progress) {
		try {
			History history = new History();
			history.setObjectId(id);
			List<History> his = HistoryDao.getInstance(context, HistoryDao.class).execQuery(history, null, null);
			history.setPlayTime(Utils.Str.getDateTime());
			history.setProgress(progress);
			history.setType(type);
			if (his != null && his.size() > 0) {
				HistoryDao.getInstance(context, HistoryDao.class).execUpdate(history);
			} else {
				HistoryDao.getInstance(context, HistoryDao.class).execInsert(history);
			}
		} catch (Exception e) {
			System.out.println("有问题");
		}

	}

	@JavascriptInterface
	public void delete() {
		History history = new History();
		// The History object has no fields set when passed to execDelete.
		HistoryDao.getInstance(context, HistoryDao.class).execDelete(history);
	}

	@JavascriptInterface
	public String findByCondition(String type, String pageNum) {

		History history = new History();
		history.setType(type);
		history.setPageNum(pageNum);
		// Page size is fixed at 10; pageNum is passed on as the string the page sent.
		history.setPageSize("10");
		List<History> historys = HistoryDao.getInstance(context, HistoryDao.class).execQueryByCondition(history);

		return Utils.Json.toJson(historys);
	}

}
