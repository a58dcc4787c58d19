/*
 * Holds a page of list items with lastPage, pageNum and totalRow as ints; each item carries a
 * chargeState but no typeId.
 */
package com.zalsarix.yqapp.bean;

import java.util.ArrayList;

public class SoundNovalTypeInfo {
    public int lastPage;
    public ArrayList<ListItemInfo> list;
    /**
     * A string here, unlike the int page fields beside it, so it is null rather than zero when
     * unset.
     */
    public String nextPage;
    public int pageNum;
    public int totalRow;

    public class ListItemInfo {
        public String author;
        public int chapterNum;
        public String chargeState;
        public String description;
        public String id;
        public String img;
        public String name;
        public String nickName;
        public String playNum;
        public String price;
        public String speaker;
        public String subscribeNum;
        public String typeName;
        public String updateState;
        public String updateTime;
    }
}
