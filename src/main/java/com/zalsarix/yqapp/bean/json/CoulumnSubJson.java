/*
 * Nests paging one level down: coulumnList holds the linked list of entries together with pageNum
 * and totalRow.
 */
package com.zalsarix.yqapp.bean.json;

import java.util.LinkedList;

public class CoulumnSubJson {
    public CoulumnList coulumnList;

    public class CoulumnList {
        public LinkedList<ListContent> list;
        public int pageNum;
        public int totalRow;
    }

    /**
     * Declared beside CoulumnList, not inside it; both are non-static, so each needs a
     * CoulumnSubJson instance to be created directly.
     */
    public class ListContent {
        public String description;
        public String id;
        public String imgUrl;
        public String name;
        public int orderValue;
        public String playNum;
        public String subscribeNum;
        public String updateTime;
    }
}
