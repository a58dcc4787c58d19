/*
 * Handles cascading deletes for chapters. It deletes the chapter row by id and the Download rows
 * whose object_id is that id, each as its own statement, then runs a delete on SoundNoval.
 */
package com.zalsarix.dao;

import android.content.Context;

import com.zalsarix.domain.SoundNovalChapter;
import com.zalsarix.framework.dao.BaseDao;

/**
 * Title: 听书章节DAO层
 */
public class SoundNovalChapterDao extends BaseDao<SoundNovalChapter>{
	
	protected SoundNovalChapterDao(Context context) {
		super(context);
	}
	
	@Override
	protected void cascadingDel(Object t) {
		SoundNovalChapter bean = (SoundNovalChapter) t;
		
		db.execSQL("delete from SoundNovalChapter where id = ?", new Object[]{bean.getId()});

		/*删除下载记录*/
		String whereClauseD = "object_id = ?";
		String[] whereArgsD = {bean.getId()};
		db.delete("Download", whereClauseD, whereArgsD);
		/*删除听书*/
		String whereClauseS = "id = ?";
		String[] whereArgsS = {bean.getId()};
		db.delete("SoundNoval", whereClauseS, whereArgsS);
	}
	
	
}
