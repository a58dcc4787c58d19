/*
 * Holds hot search words as a list of single-field entries nested under listHotWor.
 */
package com.zalsarix.yqapp.bean.json;

import java.util.ArrayList;

public class SearchJson {
    public ListHotWor listHotWor;

    public class ListHotWor {
        public ArrayList<SearchHotList> list;
    }

    public class SearchHotList {
        public String hotWord;
    }
}
