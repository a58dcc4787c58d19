/*
 * Stores a sound novel posted from the page as JSON, inserting it only when a lookup by its id
 * finds nothing, so a repeated call for a stored id adds nothing.
 */
package com.zalsarix.jsinterface;

import android.content.Context;
import android.os.Handler;

import com.zalsarix.dao.SoundNovalDao;
import com.zalsarix.domain.SoundNoval;
import com.zalsarix.framework.utils.Utils;

import java.util.List;

import org.xwalk.core.JavascriptInterface;

public class SoundNovalInter extends BaseInter {

	public SoundNovalInter(Context context, Handler handler) {
		super(context, handler);
	}
	
	@JavascriptInterface
	public void insert(String jsonParam){
		SoundNoval soundNoval = Utils.Json.toObject(jsonParam, SoundNoval.class);
		SoundNoval soundNovalQuery = new SoundNoval();
		soundNovalQuery.setId(soundNoval.getId());
		// A null result is handled the same as an empty list.
		List<SoundNoval> soundNovals = SoundNovalDao.getInstance(context, SoundNovalDao.class).execQuery(soundNovalQuery, null, null);
		if (soundNovals == null || soundNovals.size()<1) {
			SoundNovalDao.getInstance(context, SoundNovalDao.class).execInsert(soundNoval);
		}
	}

}
