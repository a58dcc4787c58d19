/*
 * Lists the types linked to a classify value through the Customization table, highest weight
 * first, as maps of typeId and typeName. The query argument is the classify string itself, not a
 * Type.
 */
package com.zalsarix.dao;

import android.content.Context;
import android.database.Cursor;

import com.zalsarix.domain.Type;
import com.zalsarix.framework.dao.BaseDao;
import com.zalsarix.framework.domain.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Title: 类型DAO层
 */
public class TypeDao extends BaseDao<Type>{
	
	protected TypeDao(Context context) {
		super(context);
	}
	
	@Override
	protected Message queryByCondition(Object t) {
		Message msg = new Message(1, "成功");
		String classify = (String) t;
		
		StringBuilder sql = new StringBuilder();
		String[] params = {classify};
		
		sql.append("select Type.*");
		sql.append(" from Customization inner join Type on Type.id=Customization.type_id where classify=?");
		sql.append(" order by weight desc");
		
		Cursor cursor = db.rawQuery(sql.toString(), params);
		
		if(null != cursor && cursor.getCount() > 0){
			List<Map<String , String>> list = new ArrayList<Map<String , String>>();
			while(cursor.moveToNext()){
				// id and name are read from Type.* alone, so the Customization columns never clash
				// with these names.
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				
				Map<String, String> map = new HashMap<String, String>();
				map.put("typeId", id);
				map.put("typeName", name);
				list.add(map);
			}
			msg.setData(list);
			db.close();
		}
		
		return msg;
	}
	
}
