/*
 * Describes one column's detail view: columnInfo with its customer and tags, an int subscription
 * flag and a page of items with their pageSize.
 */
package com.zalsarix.yqapp.bean.json;

import java.util.ArrayList;

public class ShowDetailJson {
    public ColumnInfo columnInfo;
    /**
     * An int, so it reads as zero when the value is unset.
     */
    public int isSubscribe;
    public ItemsList itemsList;

    public class ColumnInfo {
        public Customer customer;
        public String description;
        public String imgUrl;
        public String itemNum;
        public String name;
        public String playNum;
        public String speaker;
        public ArrayList<Tags> tags;
    }

    public class ItemsList {
        public ArrayList<ListContent> list;
        public int pageSize;

        /**
         * Nested inside ItemsList, so creating one directly needs an ItemsList instance, which in
         * turn needs a ShowDetailJson.
         */
        public class ListContent {
            public String audioUrl;
            public String duration;
            /**
             * An int here, while the chapter listing type keeps fileSize as a string.
             */
            public int fileSize;
            public String id;
            public String imgUrl;
            public int itemPeriod;
            public String name;
        }
    }

    public class Customer {
        public String nickName;
        public String photo;
    }

    public class Tags {
        public String name;
    }

}
