/*
 * Holds the list of rotating pictures, each with an image URL, an id and a link target.
 */
package com.zalsarix.yqapp.bean.json;

import java.util.ArrayList;

public class RollPictureJson {
    public ArrayList<PictureList> rollPicList;
    public class PictureList{
        public String appImgUrl;//url
        public String id;
        public String imgLink;
    }
}
