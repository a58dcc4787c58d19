/*
 * Prints a default Item serialized by Utils.Json, as a manual check.
 */
package com.zalsarix.test;

import com.zalsarix.domain.Item;
import com.zalsarix.framework.utils.Utils;

public class Test {
	public static void main(String[] args) {
		Item item=new Item();
		
		System.out.println(Utils.Json.toJson(item));
	}
}
