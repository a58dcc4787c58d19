/*
 * Bridges page script to the local subscription store. Each call builds a Customization or Type
 * model holding only the fields to match or write, hands it to the DAO from getInstance, and
 * returns a plain string code or JSON. insert and delete act on both the Customization row and the
 * Type row with the same type id, so the two tables change together. update links subscriptions to
 * a customer at most once per customer, and it tracks this in SharedPreferences.
 */
package com.zalsarix.jsinterface;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.zalsarix.dao.CustomizationDao;
import com.zalsarix.dao.TypeDao;
import com.zalsarix.domain.Customization;
import com.zalsarix.domain.Type;
import com.zalsarix.framework.utils.Utils;

import java.util.List;

import org.xwalk.core.JavascriptInterface;

/**
 * 描述： 自定义JS
 * 
 */
public class CustomizationInter extends BaseInter {

	public CustomizationInter(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * 判断重复订阅 并插入自定义栏目
	 * 
	 * @return 已订阅返回"1"，插入成功返回"0"
	 */
	@JavascriptInterface
	public String insert(String typeId, String typeName, String classify) {
		Customization queryModel = new Customization();
		queryModel.setTypeId(typeId);
		List<Customization> resultList = CustomizationDao.getInstance(context,
				CustomizationDao.class).execQuery(queryModel, null, null);
		String result;
		// Any existing match counts as already subscribed, and nothing is written. Otherwise a new
		// row with weight "1" and no customer is stored, followed by a Type row holding the
		// display name.
		if (null != resultList && resultList.size() >= 1) {
			result = "1";
		} else {
			Customization model = new Customization();
			model.setTypeId(typeId);
			model.setClassify(classify);
			model.setWeight("1");
			CustomizationDao.getInstance(context, CustomizationDao.class)
					.execInsert(model);
			Type typeModel = new Type();
			typeModel.setId(typeId);
			typeModel.setName(typeName);
			TypeDao.getInstance(context, TypeDao.class).execInsert(typeModel);
			result = "0";
		}
		return result;
	}

	/**
	 * 取消订阅
	 * 
	 * @param typeId
	 */
	@JavascriptInterface
	public void delete(String typeId) {
		Customization model = new Customization();
		model.setTypeId(typeId);
		CustomizationDao.getInstance(context, CustomizationDao.class).execDelete(model);
		Type typeModel = new Type();
		typeModel.setId(typeId);
		TypeDao.getInstance(context, TypeDao.class).execDelete(typeModel);
	}

	/**
	 * 更新自定义栏目
	 */
	@JavascriptInterface
	public String update(String typeId,String customerId) {
		// 未指定类型时，将自定义栏目关联到该用户
		if(Utils.Str.isEmpty(typeId)){
			// The "customizationPref" file maps a customer id to "1" once that customer has been
			// linked; commit writes the flag synchronously, before the DAO update below runs.
			SharedPreferences sp = context.getSharedPreferences("customizationPref",Context.MODE_PRIVATE);
			String sign = sp.getString(customerId, "");
			//已同步过
			if(!Utils.Str.isEmpty(sign)){
				return "1";
			}
			sp.edit().putString(customerId, "1").commit();
			Customization model = new Customization();
			model.setCustomerId(customerId);
			// The model handed to execUpdate carries only customerId.
			CustomizationDao.getInstance(context, CustomizationDao.class).execUpdate(model);
		}else{
			Customization queryModel = new Customization();
			queryModel.setTypeId(typeId);
			List<Customization> resultList = CustomizationDao.getInstance(context,
					CustomizationDao.class).execQuery(queryModel, null, null);
			if(null != resultList && resultList.size() > 0){
				// Only the first matching row changes, and its customer link is cleared to null
				// rather than set.
				Customization model = resultList.get(0);
				model.setCustomerId(null);
				CustomizationDao.getInstance(context,
						CustomizationDao.class).execUpdate(model);
			}
		}
		return "0";
	}

	/**
	 * 获取全部自定义栏目
	 * 
	 * @return Json形式的字符串
	 */
	@JavascriptInterface
	public String syncCustomization() {
		// Queries with a model that has no fields set and serialises the resulting list to JSON.
		return Utils.Json.toJson(CustomizationDao.getInstance(context, CustomizationDao.class)
				.execQuery(new Customization(),null,null));
	}

	/**
	 * 根据筛选条件来获取 类型数据
	 * 
	 * @param classify
	 *            分类
	 * @return Json形式的字符串
	 */
	@JavascriptInterface
	public String findByCondition(String classify) {
		return Utils.Json.toJson(TypeDao.getInstance(context, TypeDao.class)
				.execQueryByCondition(classify));
	}
}
