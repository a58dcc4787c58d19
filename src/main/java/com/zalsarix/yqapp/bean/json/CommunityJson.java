/*
 * Wraps a single list of items, each with audio and image URLs, a column id, a name, a play count
 * and an int period.
 */
package com.zalsarix.yqapp.bean.json;

import java.util.ArrayList;

public class CommunityJson {
    public ArrayList<ItemsContent> itemsList;

    public class ItemsContent {
        public String audioUrl;
        public String columnId;
        public String id;
        public String imgUrl;
        /**
         * Defaults to zero when unset, while the string fields stay null.
         */
        public int itemPeriod;
        public String name;
        public String playNum;
    }
}
