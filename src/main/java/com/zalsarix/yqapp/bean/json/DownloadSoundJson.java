/*
 * Holds a linked list of download entries; the list itself is null until assigned.
 */
package com.zalsarix.yqapp.bean.json;

import java.util.LinkedList;

public class DownloadSoundJson {


    public LinkedList<DownloadSound> list;

    public class DownloadSound {
        public String id;
        public String img;
        public String title;
        public String desc;
        public String date;
        public LinkedList<String> listData;

        /**
         * Copies the five arguments as given, nulls included, and starts listData empty so entries
         * can be added without a null check.
         */
        public DownloadSound(String id, String img, String title, String desc,
                             String date) {
            this.id = id;
            this.img = img;
            this.title = title;
            this.desc = desc;
            this.date = date;
            this.listData = new LinkedList<String>();
        }
    }

}
