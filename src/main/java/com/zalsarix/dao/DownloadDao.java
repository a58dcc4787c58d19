/*
 * Reads and updates the Download table, which ties a downloaded object id to a state, a type and a
 * time. update() sets one record's state and stamps the time, and it checks the current state
 * before changing it. queryByCondition() picks one of three SQL shapes from the type and state of
 * its Download argument, reads the rows into maps and wraps them in a Page. The query choice and
 * the row reading test the same conditions in the same order, so a new listing needs a branch in
 * both places. The Page total comes from a second run of the same query without limit and offset.
 */
package com.zalsarix.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalsarix.domain.Download;
import com.zalsarix.framework.dao.BaseDao;
import com.zalsarix.framework.domain.Message;
import com.zalsarix.framework.domain.Page;
import com.zalsarix.framework.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Title: 下载DAO层
 */
public class DownloadDao extends BaseDao<Download>{
	
	/**
	 * Only hands the context to BaseDao; the db handle used by every query here is inherited.
	 */
	protected DownloadDao(Context context) {
		super(context);
	}
	
	
	/**
	 * Writes the new download_state and the current time as download_time, with a where clause
	 * that starts empty and is built up below.
	 */
	public void update(Download download) {
		ContentValues values = new ContentValues();
		values.put("download_state", download.getDownloadState());
		values.put("download_time", Utils.Str.getDateTime());
		
		// If nothing below adds a condition, the clause stays empty, and SQLiteDatabase.update
		// then changes every Download row.
		String whereClause = "";
		String[] whereArgs = {};
		
		if(!Utils.Str.isEmpty(download.getObjectId())){
			whereClause = "object_id = ?";
			whereArgs = Utils.insert(whereArgs, download.getObjectId());
		}

		// Without a type, a move to state 2 only matches rows now in state 1, and a move to state
		// 1 only matches rows in state 2. Example: object id 42, state 2 and no type give
		// object_id = ? and download_state = ? with the args 42 and 1.
		if(Utils.Str.isEmpty(download.getType())){
			if("2".equals(download.getDownloadState())){
				// The ternary adds " and " only when the object id condition is already there, so
				// the clause never begins with and.
				whereClause += (Utils.Str.isEmpty(whereClause) ? "" : " and ") + "download_state = ?";
				whereArgs = Utils.insert(whereArgs, "1");
			}else if("1".equals(download.getDownloadState())){
				whereClause += (Utils.Str.isEmpty(whereClause) ? "" : " and ") + "download_state = ?";
				whereArgs = Utils.insert(whereArgs, "2");
			}
		}

		db.update("Download", values, whereClause, whereArgs);
	}
	
	@Override
	protected Message queryByCondition(Object t) {
		Message msg = new Message(1, "成功");
		Download download = (Download) t;
		
		StringBuilder sql = new StringBuilder();
		// params feeds the paged query and params2 the count query. Both get the same filter
		// values, and only params gets limit and offset.
		String[] params = {};
		String[] params2 = {};
		
		//音频下载列表
		if("1".equals(download.getType()) && "3".equals(download.getDownloadState())){
			sql.append("select Download.object_id as object_id, Item.name as name,");
			sql.append(" Item.img_url as img_url, Item.description as description,");
			sql.append(" Item.play_num as playNum, Item.duration as duration,");
			sql.append(" Item.audio_url as audio_url,Item.column_id as column_id,");
			sql.append(" Item.item_period as item_period,");
			sql.append(" Download.download_time as download_time");
			sql.append(" from Download inner join Item on Download.object_id = Item.id");
		//下载管理列表
		}else if(Utils.Str.isEmpty(download.getDownloadState())){
			sql.append("select * from ");
			sql.append(" ( ");
			sql.append("select ");
			sql.append("SoundNovalChapter.name,");
			sql.append("SoundNovalChapter.id,");
			sql.append("Download.download_state,");
			sql.append("Download.download_time, ");
			sql.append("Download.type ");
			sql.append("from ");
			sql.append("Download inner join SoundNovalChapter on SoundNovalChapter.id=Download.object_id ");
			sql.append("union ");
			sql.append("select ");
			sql.append("Item.name,");
			sql.append("Item.id,");
			sql.append("Download.download_state,");
			sql.append("Download.download_time,");
			sql.append("Download.type ");
			sql.append("from ");
			sql.append("Download ");
			sql.append("inner join Item on Item.id=Download.object_id ");
			sql.append(") ");
			sql.append("temptab ");
		//听书下载列表
		}else if("2".equals(download.getType()) && "3".equals(download.getDownloadState())){
			sql.append("select DISTINCT ");
			sql.append("SoundNoval.id as soundNovalId,");
			sql.append("SoundNoval.name as soundNovalName,");
			sql.append("SoundNoval.img  as soundNovalImg,");
			sql.append("SoundNoval.description  as soundNovalDesc,");
			sql.append("SoundNoval.create_time  as downloadTime,");
			sql.append("SoundNoval.author as author,");
			sql.append("SoundNoval.update_state as updateState,");
			sql.append("SoundNoval.charge_state as chargeState ");
			sql.append("from ");
			sql.append("Download inner join SoundNovalChapter on SoundNovalChapter.id=Download.object_id ");
			sql.append("left join SoundNoval on SoundNovalChapter.soundnoval_id=SoundNoval.id ");
		}
		
		// The always-true condition lets every later filter start with and, whichever branch ran
		// above.
		sql.append(" where 1 = 1 ");
		
		// 根据下载类型查询
		if(!Utils.Str.isEmpty(download.getType())){
			sql.append(" and type = ? ");
			params = Utils.insert(params, download.getType());
			params2 = Utils.insert(params2, download.getType());
		}
		
		if(!Utils.Str.isEmpty(download.getDownloadState())){
			sql.append(" and download_state = ?");
			params = Utils.insert(params, download.getDownloadState());
			params2 = Utils.insert(params2, download.getDownloadState());
		}else{
			// With no state given, the listing is limited to states 1 and 2.
			sql.append(" and ( download_state = ? or download_state = ? )");
			params = Utils.insert(params, "1");
			params = Utils.insert(params, "2");
			params2 = Utils.insert(params2, "1");
			params2 = Utils.insert(params2, "2");
		}
		// sql2 is copied right after the ordering, so it has the same filters but no limit or
		// offset. Its row count becomes the Page total.
		sql.append(" order by download_time asc ");
		
		String sql2 = sql.toString();
		
		// The offset binds getPageIndex(), but it is only appended when a page number is set.
		if(!Utils.Str.isEmpty(download.getPageSize())){
			sql.append(" limit ?");
			params = Utils.insert(params, download.getPageSize());
		}
		
		if(!Utils.Str.isEmpty(download.getPageNum())){
			sql.append(" offset ? ");
			params = Utils.insert(params, download.getPageIndex());
		}
		
		Cursor cursor = db.rawQuery(sql.toString(), params);
		List<Map<String , Object>> list = new ArrayList<Map<String , Object>>();
		
		// A cursor with no columns is neither read nor closed and leaves list empty; the count
		// query still runs.
		if(null != cursor && cursor.getColumnCount() > 0){
			while(cursor.moveToNext()){
				// Each row is read by the same tests that chose the query, so the column names
				// read here match the aliases selected above.
				if("1".equals(download.getType()) && "3".equals(download.getDownloadState())){
					String objectId = cursor.getString(cursor.getColumnIndex("object_id"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String imgUrl = cursor.getString(cursor.getColumnIndex("img_url"));
					String description = cursor.getString(cursor.getColumnIndex("description"));
					String playNum = cursor.getString(cursor.getColumnIndex("playNum"));
					String duration = cursor.getString(cursor.getColumnIndex("duration"));
					String downloadTime = cursor.getString(cursor.getColumnIndex("download_time"));
					String columnId = cursor.getString(cursor.getColumnIndex("column_id"));
					String itemPeriod = cursor.getString(cursor.getColumnIndex("item_period"));
					String audioUrl = cursor.getString(cursor.getColumnIndex("audio_url"));
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("objectId", objectId);
					map.put("name", name);
					map.put("imgUrl", imgUrl);
					map.put("description", description);
					map.put("playNum", playNum);
					map.put("duration", duration);
					map.put("downloadTime", downloadTime);
					map.put("audioUrl", audioUrl);
					map.put("columnId", columnId);
					map.put("itemPeriod", itemPeriod);
					list.add(map);
				}else if(Utils.Str.isEmpty(download.getDownloadState())){
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String id = cursor.getString(cursor.getColumnIndex("id"));
					String downloadState = cursor.getString(cursor.getColumnIndex("download_state"));
					String downloadTime = cursor.getString(cursor.getColumnIndex("download_time"));
					String type = cursor.getString(cursor.getColumnIndex("type"));
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("name", name);
					map.put("id", id);
					map.put("downloadState", downloadState);
					map.put("downloadTime", downloadTime);
					map.put("type", type);
					list.add(map);
				}else{
					String soundNovalId = cursor.getString(cursor.getColumnIndex("soundNovalId"));
					String soundNovalName = cursor.getString(cursor.getColumnIndex("soundNovalName"));
					String soundNovalImg = cursor.getString(cursor.getColumnIndex("soundNovalImg"));
					String soundNovalDesc = cursor.getString(cursor.getColumnIndex("soundNovalDesc"));
					String downloadTime = cursor.getString(cursor.getColumnIndex("downloadTime"));
					String author = cursor.getString(cursor.getColumnIndex("author"));
					String updateState = cursor.getString(cursor.getColumnIndex("updateState"));
					String chargeState = cursor.getString(cursor.getColumnIndex("chargeState"));
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("soundNovalId", soundNovalId);
					map.put("soundNovalName", soundNovalName);
					map.put("soundNovalImg", soundNovalImg);
					map.put("soundNovalDesc", soundNovalDesc);
					map.put("downloadTime", downloadTime);
					map.put("author", author);
					map.put("updateState", updateState);
					map.put("chargeState", chargeState);
					
					StringBuilder sql3 = new StringBuilder();
					sql3.append("select SoundNovalChapter.order_value,");
					sql3.append("SoundNovalChapter.id,");
					sql3.append("SoundNovalChapter.name,");
					sql3.append("SoundNovalChapter.chapter_duration,");
					sql3.append("SoundNovalChapter.audio_url ");
					
					sql3.append(" from");
					sql3.append(" Download inner join SoundNovalChapter on SoundNovalChapter.id=Download.object_id");
					sql3.append(" where 1 = 1");
					sql3.append(" and SoundNovalChapter.soundnoval_id = ?");
					
					String[] params3 = {};
					params3 = Utils.insert(params3, soundNovalId);
					// 根据章节下载类型查询
					if(!Utils.Str.isEmpty(download.getType())){
						sql3.append(" and Download.type = ? ");
						params3 = Utils.insert(params3, download.getType());
					}
					if(!Utils.Str.isEmpty(download.getDownloadState())){
						sql3.append(" and Download.download_state = ?");
						params3 = Utils.insert(params3, download.getDownloadState());
					}
					sql3.append(" order by SoundNovalChapter.order_value asc ");
					
					Cursor cursor3 = db.rawQuery(sql3.toString(), params3);
					
					List<Map<String , Object>> list3 = new ArrayList<Map<String , Object>>();
					if(null != cursor3 && cursor3.getCount() > 0){
						while(cursor3.moveToNext()){
							
							String orderValue = cursor3.getString(cursor3.getColumnIndex("order_value"));
							String id = cursor3.getString(cursor3.getColumnIndex("id"));
							String name = cursor3.getString(cursor3.getColumnIndex("name"));
							String chapterDuration = cursor3.getString(cursor3.getColumnIndex("chapter_duration"));
							String audioUrl = cursor3.getString(cursor3.getColumnIndex("audio_url"));
							
							Map<String, Object> map3 = new HashMap<String, Object>();
							map3.put("orderValue", orderValue);
							map3.put("id", id);
							map3.put("name", name);
							map3.put("chapterDuration", chapterDuration);
							map3.put("audioUrl", audioUrl);
							list3.add(map3);
						}
					}
					cursor3.close();
					/*已下载章节数*/
					if(list3 != null && list3.size() > 0){
						// Example: three chapters give the string 3.
						String downloadNums = new StringBuilder(list3.size() + "").toString();
						map.put("downloadNums", downloadNums);
					}
					map.put("soundNovalChapters", list3);
					list.add(map);
				}
			}
			cursor.close();
		}
		
		// For the novel listing the DISTINCT copy counts novels, not chapters, so the total
		// matches the rows in list.
		Cursor cursor2 = db.rawQuery(sql2, params2);
		
		Page<Map<String , Object>> page = new Page<Map<String , Object>>(download, cursor2.getCount(), list);
		cursor2.close();
		msg.setData(page);
		return msg;
	}
	
}
