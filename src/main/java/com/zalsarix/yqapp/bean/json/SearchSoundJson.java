/*
 * Wraps audio novel search results under soundNovalList; every entry field is a string, including
 * updateState, so each is null when unset.
 */
package com.zalsarix.yqapp.bean.json;

import java.util.LinkedList;

public class SearchSoundJson {
    public SoundNovalList soundNovalList;

    public class SoundNovalList {
        public LinkedList<ContentList> list;
    }

    public class ContentList {
        public String author;
        public String description;
        public String id;
        public String img;
        public String name;
        public String nickName;
        public String speaker;
        public String typeName;
        public String updateState;
    }
}
