/*
 * Wraps item search results under itemsList; each entry carries its column's id and name alongside
 * audio and image URLs and an int period.
 */
package com.zalsarix.yqapp.bean.json;

import java.util.LinkedList;

public class SearchItemJson {
    public ItemsList itemsList;

    public class ItemsList {
        public LinkedList<ItemContent> list;
    }

    public class ItemContent {
        public String audioUrl;
        public String columnId;
        public String columnName;
        public String imgUrl;
        public int itemPeriod;
        public String name;
    }
}
