/*
 * Gives the DownloadIng type a BaseDao and adds no queries beyond the inherited ones.
 */
package com.zalsarix.dao;

import android.content.Context;

import com.zalsarix.domain.DownloadIng;
import com.zalsarix.framework.dao.BaseDao;

/**
 * Title: 下载中DAO层
 */
public class DownloadIngDao extends BaseDao<DownloadIng>{
	
	protected DownloadIngDao(Context context) {
		super(context);
	}

	
}
