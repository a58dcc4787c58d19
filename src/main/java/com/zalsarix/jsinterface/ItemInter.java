/*
 * Inserts an item parsed from the page's JSON only when no stored item has the same id. A repeated
 * call with the same id keeps the first stored version and ignores the new one.
 */
package com.zalsarix.jsinterface;

import android.content.Context;
import android.os.Handler;

import com.zalsarix.dao.ItemDao;
import com.zalsarix.domain.Item;
import com.zalsarix.framework.utils.Utils;

import java.util.List;

import org.xwalk.core.JavascriptInterface;

public class ItemInter extends BaseInter {

	public ItemInter(Context context, Handler handler) {
		super(context, handler);
	}

	@JavascriptInterface
	public void insert(String itemStr) {
		Item item = Utils.Json.toObject(itemStr, Item.class);
		Item itemQuery = new Item();
		itemQuery.setId(item.getId());
		List<Item> items = ItemDao.getInstance(context, ItemDao.class).execQuery(itemQuery, null, null);
		if (items == null || items.size() < 1) {
			ItemDao.getInstance(context, ItemDao.class).execInsert(item);
		}
	}
}
