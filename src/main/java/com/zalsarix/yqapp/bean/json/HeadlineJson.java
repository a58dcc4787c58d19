/*
 * Wraps headline items one level deep: headlineList holds the list, and each entry carries audio
 * and image URLs, a column id and an int period.
 */
package com.zalsarix.yqapp.bean.json;

import java.util.ArrayList;

public class HeadlineJson {
    public HeadList headlineList;

    public class HeadList {
        public ArrayList<ListContent> list;
    }

    public class ListContent {
        public String audioUrl;
        public String columnId;
        public String id;
        public String imgUrl;
        public int itemPeriod;
        public String name;
        public String playNum;//播放次数
    }
}
