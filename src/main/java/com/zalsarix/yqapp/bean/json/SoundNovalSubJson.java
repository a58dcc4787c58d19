/*
 * Wraps a page of audio novel entries under soundNovalList, with pageNum and totalRow as ints
 * beside the linked list.
 */
package com.zalsarix.yqapp.bean.json;

import java.util.LinkedList;

public class SoundNovalSubJson {
    public SoundNovalList soundNovalList;

    public class SoundNovalList {
        public LinkedList<ListConten> list;
        public int pageNum;
        public int totalRow;
    }

    public class ListConten {
        public String author;
        public String description;
        public String id;
        public String img;
        public String name;
        /**
         * Play and subscribe counts stay strings, so sorting or summing them needs parsing first.
         */
        public String playNum;
        public String speaker;
        public String subscribeNum;
        public String typeName;
        public String updateState;
        public String updateTime;
    }
}
