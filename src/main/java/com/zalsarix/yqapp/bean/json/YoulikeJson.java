/*
 * Holds a flat list of items, each with audio and image URLs, a column id, a name, an int period
 * and a play count.
 */
package com.zalsarix.yqapp.bean.json;

import java.util.ArrayList;

public class YoulikeJson {
    public ArrayList<YoulikeListContent> list;

    public class YoulikeListContent {
        public String audioUrl;
        public String columnId;
        public String id;
        public String imgUrl;
        public int itemPeriod;
        public String name;
        public String playNum;
    }
}
