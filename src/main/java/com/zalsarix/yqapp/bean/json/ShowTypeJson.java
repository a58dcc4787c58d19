/*
 * Combines a linked list of items under itemsList with a separate list of type names; the two
 * fields hold no reference to each other.
 */
package com.zalsarix.yqapp.bean.json;

import java.util.ArrayList;
import java.util.LinkedList;

public class ShowTypeJson {
    public ItemsList itemsList;
    public ArrayList<MyType> type;

    public class ItemsList {
        public LinkedList<ListContent> list;
    }

    public class ListContent {
        public String audioUrl;
        public String columnId;
        public String id;
        public String imgUrl;
        public int itemPeriod;
        public String name;
        public String playNum;
    }

    public class MyType {
        public String name;
    }
}
