/*
 * Wraps purchased audio novels: SoundNovalList holds a linked list of entries with author, speaker
 * and update details.
 */
package com.zalsarix.yqapp.bean.json;

import java.util.LinkedList;

public class MySoundBuyJson {
    public MySoundNovalList SoundNovalList;

    public class MySoundNovalList {
        public LinkedList<ListConte> list;
    }

    public class ListConte {
        public String author;
        /**
         * Kept as a string here, so it is null rather than zero when unset.
         */
        public String chapterNum;
        public String description;
        public String id;
        public String img;
        public String name;
        public String speaker;
        public String typeName;
        public String updateState;
        public String updateTime;
    }
}
