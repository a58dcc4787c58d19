/*
 * DAO for the SoundNoval type, using only the operations it inherits from BaseDao.
 */
package com.zalsarix.dao;

import android.content.Context;

import com.zalsarix.domain.SoundNoval;
import com.zalsarix.framework.dao.BaseDao;

/**
 * Title: 听书DAO层
 */
public class SoundNovalDao extends BaseDao<SoundNoval>{
	
	protected SoundNovalDao(Context context) {
		super(context);
	}
	
}
