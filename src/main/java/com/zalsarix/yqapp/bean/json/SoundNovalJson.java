/*
 * Holds a list of audio novel entries; chapterState is the only int field, so it reads zero when
 * unset while the rest stay null.
 */
package com.zalsarix.yqapp.bean.json;

import java.util.ArrayList;

public class SoundNovalJson {
    public ArrayList<SoundNovalContent> soundNovalList;

    public class SoundNovalContent {
        public String author;
        public int chapterState;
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
