/*
 * Base for serialisable entities: it adds a shallow public clone, a reflective reset of all
 * properties, and paging fields kept as strings, which getPageIndex turns into a start offset.
 */
package com.zalsarix.framework.domain;

import java.io.Serializable;
import java.lang.reflect.Method;

public abstract class BaseObject implements Serializable, Cloneable {
	/**
	 * UID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 页码数
	 */
	protected String pageNum;
	/**
	 * 起始下标
	 */
	protected String pageIndex;
	/**
	 * 每页条数
	 */
	protected String pageSize;

	/**
	 * java的实体类要实现Cloneable,必须重写Object类的clone()方法，让其访问符为public。
	 */
	@Override
	public Object clone() {
		Object obj = null;
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			// 由于实现了Cloneable，所以这个异常永远不会发生
		}
		return obj;
	}

	/**
	 * 通过反射调用所有set方法，清空类中所有数据
	 */
	public void clear() {
		@SuppressWarnings("rawtypes")
		Class target = this.getClass();
		// getMethods includes inherited public methods, so the paging setters are reset too, and
		// the order of the calls is not fixed.
		Method[] methods = target.getMethods();
		try {
			for (Method method : methods) {
				String methodName = method.getName();
				if (methodName.startsWith("set")) {
					try {
						// new Object[1] passes a single null argument; a setter taking a primitive
						// rejects it, and the retry passes Integer 0 instead. A failed retry ends
						// the whole loop in the outer catch.
						method.invoke(this, new Object[1]);
					} catch (Exception e) {
						method.invoke(this, new Object[] { 0 });
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分页参数不空且大于0时，按页码和每页条数计算起始下标，否则返回设置的起始下标
	 */
	public String getPageIndex() {
		// Example: pageNum "3" and pageSize "10" give (3 - 1) * 10 = "20". A null or "0" for
		// either returns the stored pageIndex, and a non-numeric string throws
		// NumberFormatException.
		if (null != pageNum && Integer.parseInt(pageNum) > 0 && null != pageSize
				&& Integer.parseInt(pageSize) > 0) {
			return (((Integer.parseInt(pageNum) - 1) * Integer
					.parseInt(pageSize))) + "";
		} else {
			return pageIndex;
		}
	}

	public String getPageNum() {
		return pageNum;
	}

	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}

}
