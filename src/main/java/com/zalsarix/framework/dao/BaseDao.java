/*
 * Maps plain objects to SQLite tables by reflection. Each object's simple class name is the table,
 * and each declared field is a column named through Utils.Str.propertyToField. In delete and
 * query, each non-null field becomes an equality condition. getInstance creates and caches one
 * subclass instance at a time. The exec methods open the database into the shared db field, then
 * call the empty update, cascadingDel and queryByCondition hooks. The insert, update, delete,
 * cascading-delete and query paths close the database before returning.
 */
package com.zalsarix.framework.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalsarix.framework.db.DBOpenHelper;
import com.zalsarix.framework.domain.Message;
import com.zalsarix.framework.utils.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T> {

    /**
     * Obtained once per instance from DBOpenHelper.getInstance. Every exec method opens its
     * database through it.
     */
    private DBOpenHelper dbOpenHelper;
    /**
     * Reassigned by each exec call. The protected hooks read it, so they run only while the
     * calling exec method holds it open.
     */
    protected SQLiteDatabase db;
    /**
     * A single instance shared by all subclasses. Requesting a different class replaces it.
     */
    protected static BaseDao instance;

    protected BaseDao(Context context) {
        this.dbOpenHelper = DBOpenHelper.getInstance(context);
    }

    public static BaseDao getInstance(Context context, Class<? extends BaseDao> cls) {
        // The check compares class names, so alternating between two DAO classes builds a fresh
        // instance on every switch.
        if (null == instance || !cls.getName().equals(instance.getClass().getName())) {
            try {
                // Cleared first, so if the reflective construction below throws, the method
                // returns null rather than the previous DAO.
                instance = null;
                // Each subclass needs a constructor taking only a Context. setAccessible lets that
                // constructor be private or protected.
                Constructor<? extends BaseDao> constructor = cls.getDeclaredConstructor(Context.class);
                constructor.setAccessible(true);
                instance = constructor.newInstance(context);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return instance;
    }


    /**
     * 添加数据
     */
    public void execInsert(T pojo) {
        db = this.dbOpenHelper.getWritableDatabase();
        if (db.isOpen()) {
            Class cls = pojo.getClass();
            ContentValues values = new ContentValues();
            try {
                // Only fields declared on the object's own class are read. Fields inherited from
                // BaseObject are not stored.
                Field fields[] = cls.getDeclaredFields();
                for (Field field : fields) {
                    field.setAccessible(true);
                    // Field names ending in "id" or "time", ignoring case, get a generated value
                    // when empty. For example, a Download with empty objectId and downloadTime is
                    // inserted with a new UUID and the current date-time.
                    if (field.getName().toLowerCase().endsWith("id") && Utils.Str.isEmpty(field.get(pojo) + "")) {
                        values.put(Utils.Str.propertyToField(field.getName()), Utils.Str.getUUID());
                    } else if (field.getName().toLowerCase().endsWith("time") && Utils.Str.isEmpty(field.get(pojo) + "")) {
                        values.put(Utils.Str.propertyToField(field.getName()), Utils.Str.getDateTime());
                    } else {
                        values.put(Utils.Str.propertyToField(field.getName()), field.get(pojo) + "");
                    }// TODO 如何获取默认值?
                }
            } catch (Exception e) {
                // An exception while reading fields is only printed. The insert still runs with
                // the values gathered so far.
                e.printStackTrace();
            }
            // The table name is the simple class name, so com.zalsarix.domain.Item gives Item.
            String tableName = cls.getName();
            tableName = tableName.substring(tableName.lastIndexOf(".") + 1);
            db.insert(tableName, null, values);
            db.close();
        }
    }

    /**
     * 修改数据
     */
    public void execUpdate(T pojo) {
        this.db = this.dbOpenHelper.getWritableDatabase();
        if (this.db.isOpen()) {
            // Does nothing unless a subclass overrides it. It runs while db is open, and db is
            // closed right after it returns.
            update(pojo);
            this.db.close();
        }
    }


    /**
     * 删除数据
     */
    public void execDelete(T pojo) {
        this.db = dbOpenHelper.getWritableDatabase();
        if (this.db.isOpen()) {
            Class cls = pojo.getClass();
            String tableName = cls.getName();
            tableName = tableName.substring(tableName.lastIndexOf(".") + 1);
            StringBuilder whereClause = new StringBuilder();
            // Condition values are collected in field order so they line up with the ?
            // placeholders appended below.
            String[] whereArgs = new String[]{};
            try {
                Field fields[] = cls.getDeclaredFields();
                for (Field field : fields) {
                    field.setAccessible(true);
                    if (null != field.get(pojo)) {
                        // The first condition gets no "and". With two non-null fields, the clause
                        // reads " x=? and y=?", where x and y are their column names.
                        if (whereClause.indexOf("=?") == -1) {
                            whereClause.append(" " + Utils.Str.propertyToField(field.getName()) + "=?");
                        } else {
                            whereClause.append(" and " + Utils.Str.propertyToField(field.getName()) + "=?");
                        }
                        whereArgs = Utils.insert(whereArgs, field.get(pojo) + "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.db.delete(tableName, whereClause.toString(), whereArgs);
            this.db.close();
        }
    }

    /**
     * 级联删除数据
     *
     * @param obj
     */
    public void execCascadingDel(Object obj) {
        this.db = dbOpenHelper.getWritableDatabase();
        if (this.db.isOpen()) {
            // Does nothing unless overridden. It runs between opening and closing db.
            cascadingDel(obj);
            this.db.close();
        }
    }

    /**
     * 查询数据
     * <p/>
     * 注意：
     * 模型类中的属性名称必须遵循以下规则：
     * 1.所有属性名称必须为字母开头，中间可以包含数字。例如：name2
     * 2.使用驼峰式(Camel-Case)命名法，例如：orderValue
     * <p/>
     * 3.属性名称定义不得包含操作关键字。例如：
     * 错误：
     * private String pageSize;  错误原因：包含pageSize分页关键字
     * private String pageIndex;  错误原因：包含Index分页关键字
     * <p/>
     * 正确：
     * private String currentPage;  解决方式
     * private String startRow;     解决方式
     * private String tatalPapes;   解决方式
     */
    public List<T> execQuery(T pojo, String sortName, String sortOrder) {
        this.db = this.dbOpenHelper.getReadableDatabase();
        if (this.db.isOpen()) {
            Class cls = pojo.getClass();
            String className = cls.getName();
            String tableName = className.substring(className.lastIndexOf(".") + 1);
            StringBuilder sql = new StringBuilder();
            String[] conditions = new String[]{};
            sql.append("select * from ");
            sql.append(tableName);
            try {
                Field fields[] = cls.getDeclaredFields();
                for (Field field : fields) {
                    field.setAccessible(true);
                    // Only non-null fields become conditions, so an object with every field null
                    // selects the whole table, subject to ordering and paging.
                    if (null != field.get(pojo)) {
                        if (sql.indexOf("where") == -1) {
                            sql.append(" where " + Utils.Str.propertyToField(field.getName()) + "=?");
                        } else {
                            sql.append(" and " + Utils.Str.propertyToField(field.getName()) + "=?");
                        }// TODO 查询条件其他情况,如"!="，"like"，"between and"等
                        conditions = Utils.insert(conditions, field.get(pojo) + "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // sortName is a property name converted through propertyToField. sortOrder is appended
            // as given, for example "desc".
            if (!Utils.Str.isEmpty(sortName)) {
                sql.append(" order by " + Utils.Str.propertyToField(sortName) + " " + sortOrder);
            }
            // getMethods includes inherited public methods, so the paging getters may come from a
            // base class. Their values are bound after the where values, limit before offset.
            // pageIndex is used as a row offset: 20 skips 20 rows.
            Method methods[] = cls.getMethods();
            // Counts how many of the two paging getters have been seen, so the scan stops once
            // both are handled.
            int flag = 0;
            String offset = null;
            try {
                for (Method method : methods) {
                    if (flag == 2) {
                        break;
                    }
                    if ("getPageSize".equals(method.getName())) {
                        if (!Utils.Str.isEmpty(method.invoke(pojo, null) + "")) {
                            sql.append(" limit ?");
                            conditions = Utils.insert(conditions, method.invoke(pojo, null) + "");
                        }
                        flag++;
                    } else if ("getPageIndex".equals(method.getName())) {
                        if (!Utils.Str.isEmpty(method.invoke(pojo, null) + "")) {
                            offset = method.invoke(pojo, null) + "";
                        }
                        flag++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // offset must follow limit, and needs one: -1 means no limit.
            if (offset != null) {
                // With pageSize 10 and pageIndex 20, the tail is " limit ? offset ?" with
                // arguments 10 then 20. With only pageIndex 20, it is " limit -1 offset ?".
                sql.append(sql.indexOf(" limit ?") == -1 ? " limit -1 offset ?" : " offset ?");
                conditions = Utils.insert(conditions, offset);
            }
            Cursor cursor = this.db.rawQuery(sql.toString(), conditions);
            List<T> list = new ArrayList<T>();
            // When the query returns no rows, the method returns null rather than an empty list,
            // so callers must check for null.
            if (cursor != null && cursor.getCount() > 0) {
                Field fields[] = cls.getDeclaredFields();
                while (cursor.moveToNext()) {
                    try {
                        // Each row gets a new instance through the class's public no-arg
                        // constructor. Every declared field needs a matching column in the result.
                        T obj = (T) Class.forName(className).newInstance();
                        for (Field field : fields) {
                            field.setAccessible(true);
                            // A failure while building one row, such as a non-String field
                            // rejecting the value, is printed and only that row is left out.
                            field.set(obj, cursor.getString(cursor.getColumnIndex(Utils.Str
                                    .propertyToField(field.getName()))));// TODO 该代码只支持String类型字段
                        }
                        list.add(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cursor.close();
                this.db.close();
                return list;
            }
            if (cursor != null) {
                cursor.close();
            }
            this.db.close();
        }
        // Also reached when the database could not be opened.
        return null;
    }

    /**
     * queryByCondition
     */
    public Object execQueryByCondition(Object obj) {
        this.db = this.dbOpenHelper.getReadableDatabase();
        if (this.db.isOpen()) {
            // Returns the hook's result, which in this class is always null.
            return queryByCondition(obj);
        }
        return null;
    }

    /**
     * 修改数据
     */
    protected void update(T pojo) {

    }

    /**
     * 级联删除数据
     *
     * @param obj
     */
    protected void cascadingDel(Object obj) {

    }

    /**
     * queryByCondition
     */
    protected Message queryByCondition(Object obj) {
        // Default hook result, so callers of execQueryByCondition get null unless a subclass
        // overrides this.
        return null;
    }
}
