/*
 * Holds a page of list items with the paging counters nextPage, pageNum and totalPage, all ints
 * that read as zero when unset.
 */
package com.zalsarix.yqapp.bean;

import java.util.ArrayList;

public class SoundNovalListViewInfo {
    public ArrayList<ListItemInfo> list;
    public int nextPage;
    public int pageNum;
    public int totalPage;

    public class ListItemInfo {
        public String author;
        /**
         * Only chapterNum is numeric; price and the play and subscribe counts stay strings, so any
         * arithmetic needs parsing first.
         */
        public int chapterNum;
        public String description;
        public String id;
        public String img;
        public String name;
        public String nickName;
        public String playNum;
        public String price;
        public String speaker;
        public String subscribeNum;
        public String typeId;
        public String typeName;
        public String updateState;
        public String updateTime;

    }
}
