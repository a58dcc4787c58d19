/*
 * Keeps play history. update() records progress and the current time for an object.
 * queryByCondition() lists the history as a Page of string maps. Type 1 joins History with Item
 * and lists every entry newest first. Any other type joins chapters and novels and shows one row
 * per novel. Both branches build a paged query and an unpaged copy whose row count becomes the
 * Page total, and both leave the Message without data when nothing matches.
 */
package com.zalsarix.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalsarix.domain.History;
import com.zalsarix.framework.dao.BaseDao;
import com.zalsarix.framework.domain.Message;
import com.zalsarix.framework.domain.Page;
import com.zalsarix.framework.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Title: 播放历史DAO层
 */
public class HistoryDao extends BaseDao<History>{
	
	protected HistoryDao(Context context) {
		super(context);
	}
	
	@Override
	protected void update(History history) {
		ContentValues values = new ContentValues();
		values.put("progress", history.getProgress());
		values.put("play_time", Utils.Str.getDateTime());
		
		String whereClause = "object_id = ?";
		String[] whereArgs = {history.getObjectId()};
		
		db.update("History", values, whereClause, whereArgs);
	}
	
	@Override
	protected Message queryByCondition(Object t) {
		Message msg = new Message(1, "成功");
		History history = (History) t;
		
		StringBuilder sql = new StringBuilder();
		String[] params = {};
		String[] params2 = {};
		
		if("1".equals(history.getType())){
			sql.append("select History.object_id as object_id,Item.name as name,Item.column_id as column_id,");
			sql.append("Item.img_url as img_url,History.progress as progress,History.play_time as play_time,Item.item_period as item_period ");
			sql.append("from History inner join Item on Item.id=History.object_id ");
			
			// In this branch the type is 1, so the where clause is always added and both params
			// and params2 get the type.
			if(!Utils.Str.isEmpty(history.getType())){
				sql.append("where type=? ");
				params = Utils.insert(params, history.getType());
				params2 = Utils.insert(params2, history.getType());
			}
			sql.append("order by play_time desc ");
			
			/*分页*/
			String sql2 = sql.toString();
			// sql2 was copied before limit and offset, so its count is the full total for paging,
			// and params2 matches its placeholders.
			if(!Utils.Str.isEmpty(history.getPageSize())){
				sql.append("limit ? ");
				params = Utils.insert(params, history.getPageSize());
			}
			// The offset binds getPageIndex(), but it is only appended when a page number is
			// present.
			if(!Utils.Str.isEmpty(history.getPageNum())){
				sql.append("offset ? ");
				params = Utils.insert(params, history.getPageIndex());
			}

			/*返回结果*/
			Cursor cursor = db.rawQuery(sql.toString(), params);
			
			// With no rows, no Page is built and the count query never runs.
			if(null != cursor && cursor.getCount() > 0){
				List<Map<String , String>> list = new ArrayList<Map<String , String>>();
				while(cursor.moveToNext()){
					String objectId = cursor.getString(cursor.getColumnIndex("object_id"));
					String progress = cursor.getString(cursor.getColumnIndex("progress"));
					String playTime = cursor.getString(cursor.getColumnIndex("play_time"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String imgUrl = cursor.getString(cursor.getColumnIndex("img_url"));
					String columnId = cursor.getString(cursor.getColumnIndex("column_id"));
					String itemPeriod = cursor.getString(cursor.getColumnIndex("item_period"));	
					
					Map<String, String> map = new HashMap<String, String>();
					map.put("objectId", objectId);
					map.put("progress", progress);
					map.put("playTime", playTime);
					map.put("name", name);
					map.put("imgUrl", imgUrl);
					map.put("columnId", columnId);
					map.put("itemPeriod", itemPeriod);
					list.add(map);
				}
				Cursor cursor2 = db.rawQuery(sql2, params2);
				Page<Map<String , String>> page = new Page<Map<String , String>>(history, cursor2.getCount(), list);
				msg.setData(page);
				db.close();
			}
		}else{
			// The outer group by soundnoval_id keeps one row per novel. SQLite takes that row's
			// other columns from one of the novel's history rows. The outer order then lists the
			// novels by play_time, newest first.
			sql.append("select * from ( ");
			sql.append("select History.play_time as play_time,History.object_id as object_id, SoundNoval.name as name,"); 
			sql.append("SoundNoval.img as img, SoundNoval.chapter_num as chapter_num,");
			sql.append("SoundNovalChapter.order_value as order_value,");
			sql.append("History.progress as progress,SoundNoval.id as soundnoval_id ");
			sql.append("from History inner join SoundNovalChapter on  SoundNovalChapter.id =  History.object_id ");
			// The left join keeps chapters with no matching novel. Their soundnoval_id is null,
			// and group by puts all of them into one group.
			sql.append("left join SoundNoval on SoundNoval.id = SoundNovalChapter.soundnoval_id ");
			
			// An empty type reaches this branch too. In that case no filter is added and every
			// history row that joins to a chapter is grouped.
			if(!Utils.Str.isEmpty(history.getType())){
				sql.append("where type=? ");
				params = Utils.insert(params, history.getType());
				params2 = Utils.insert(params2, history.getType());
			}
			sql.append("order by History.play_time asc ");
			sql.append(") tmp ");
			sql.append("group by soundnoval_id ");
			sql.append("order by play_time desc ");
			
			/*分页*/
			String sql2 = sql.toString();
			// Paging is appended after the grouping, so limit and offset count novels, not history
			// rows.
			if(!Utils.Str.isEmpty(history.getPageSize())){
				sql.append("limit ? ");
				params = Utils.insert(params, history.getPageSize());
			}
			if(!Utils.Str.isEmpty(history.getPageNum())){
				sql.append("offset ? ");
				params = Utils.insert(params, history.getPageIndex());
			}

			/*返回结果*/
			Cursor cursor = db.rawQuery(sql.toString(), params);
			
			if(null != cursor && cursor.getCount() > 0){
				List<Map<String , String>> list = new ArrayList<Map<String , String>>();
				while(cursor.moveToNext()){
					String objectId = cursor.getString(cursor.getColumnIndex("object_id"));
					String progress = cursor.getString(cursor.getColumnIndex("progress"));
					String playTime = cursor.getString(cursor.getColumnIndex("play_time"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String img = cursor.getString(cursor.getColumnIndex("img"));
					String chapterNum = cursor.getString(cursor.getColumnIndex("chapter_num"));
					String orderValue = cursor.getString(cursor.getColumnIndex("order_value"));
					String soundnovalId = cursor.getString(cursor.getColumnIndex("soundnoval_id"));
					
					Map<String, String> map = new HashMap<String, String>();
					map.put("objectId", objectId);
					map.put("progress", progress);
					map.put("playTime", playTime);
					map.put("name", name);
					map.put("img", img);
					map.put("chapterNum", chapterNum);
					map.put("orderValue", orderValue);
					map.put("soundnovalId", soundnovalId);
					list.add(map);
				}
				// The count of the unpaged copy is the number of novel groups, which is the Page
				// total.
				Cursor cursor2 = db.rawQuery(sql2, params2);
				Page<Map<String , String>> page = new Page<Map<String , String>>(history, cursor2.getCount(), list);
				msg.setData(page);
				db.close();
			}
		}
		
		return msg;
	}
	
}
