/*
 * Deletes an audio Item by id and, when that id is not empty, the Download rows whose object_id
 * points at it. Every other operation comes from BaseDao.
 */
package com.zalsarix.dao;

import android.content.Context;

import com.zalsarix.domain.Item;
import com.zalsarix.framework.dao.BaseDao;
import com.zalsarix.framework.utils.Utils;

/**
 * Title: 音频DAO层
 */
public class ItemDao extends BaseDao<Item>{
	
	protected ItemDao(Context context) {
		super(context);
	}
	
	@Override
	protected void cascadingDel(Object t) {
		Item bean = (Item) t;
		
		db.execSQL("delete from Item where id = ?", new Object[]{bean.getId()});

		/*删除下载记录*/
		if(!Utils.Str.isEmpty(bean.getId())){
			String whereClauseD = "object_id = ?";
			
			String[] whereArgsD = {bean.getId()};
			db.delete("Download", whereClauseD, whereArgsD);
		}
	}
	
}
