/*
 * Wraps purchased items under purchaseItemList; each entry adds consumeTime and description to the
 * usual item fields, all strings except itemPeriod.
 */
package com.zalsarix.yqapp.bean.json;

import java.util.LinkedList;

public class MyBuyJson {
    public PurchaseItemList purchaseItemList;

    public class PurchaseItemList {
        public LinkedList<ListContent> list;
    }

    public class ListContent {
        public String audioUrl;
        public String columnId;
        public String consumeTime;
        public String description;
        public String id;
        public String imgUrl;
        public int itemPeriod;
        public String name;
        public String playNum; //播放次数
    }
}
