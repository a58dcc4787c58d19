/*
 * Saves a chapter sent from the page as JSON into the local store, but only when a lookup by its
 * id finds no stored chapter, so a repeated call for a stored id adds nothing.
 */
package com.zalsarix.jsinterface;

import android.content.Context;
import android.os.Handler;

import com.zalsarix.dao.SoundNovalChapterDao;
import com.zalsarix.domain.SoundNovalChapter;
import com.zalsarix.framework.utils.Utils;

import java.util.List;

import org.xwalk.core.JavascriptInterface;

public class SoundNovalChapterInter extends BaseInter {

	public SoundNovalChapterInter(Context context, Handler handler) {
		super(context, handler);
	}
	
	@JavascriptInterface
	public void insert(String jsonParam){
		SoundNovalChapter soundNovalChapter = Utils.Json.toObject(jsonParam, SoundNovalChapter.class);
		// Only the id is set on the query object, and the insert happens when the lookup returns
		// null or an empty list.
		SoundNovalChapter soundNovalChapterQuery = new SoundNovalChapter();
		soundNovalChapterQuery.setId(soundNovalChapter.getId());
		List<SoundNovalChapter> soundNovalChapters = SoundNovalChapterDao.getInstance(context, SoundNovalChapterDao.class).execQuery(soundNovalChapterQuery, null, null);
		if (soundNovalChapters == null || soundNovalChapters.size()<1) {
			SoundNovalChapterDao.getInstance(context, SoundNovalChapterDao.class).execInsert(soundNovalChapter);
		}
	}

}
