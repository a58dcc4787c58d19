/*
 * Holds the list of show types, each with an image URL, an id and a name.
 */
package com.zalsarix.yqapp.bean.json;

import java.util.ArrayList;

public class ShowMenuJson {
    public ArrayList<ShowTypes> typesList;

    public class ShowTypes {
        public String appImgUrl;
        public String id;
        public String name;
    }
}
