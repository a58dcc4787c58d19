/*
 * Holds a flat linked list of show items, each with audio and image URLs, a column id, a name and
 * a play count.
 */
package com.zalsarix.yqapp.bean.json;

import java.util.LinkedList;

public class ShowJson {
    public LinkedList<ListContent> list;

    public class ListContent {
        public String audioUrl;
        public String columnId;
        public String id;
        public String imgUrl;
        public int itemPeriod;
        public String name;
        public String playNum;
    }
}
