/*
 * Carries one page of chapter entries; lastPage and pageNum are ints while totalRow is kept as a
 * string.
 */
package com.zalsarix.yqapp.bean;

import java.util.ArrayList;

public class SoundNovalDetailListViewInfo {
    public int lastPage;
    public ArrayList<DetailListViewInfo> list;
    public int pageNum;
    /**
     * Held as text, unlike the int page fields, so it is null rather than zero when unset.
     */
    public String totalRow;

    public class DetailListViewInfo {
        public String audioUrl;
        public String chapterDuration;
        public String chargeState;
        public String fileSize;
        public String id;
        public String name;
        public String orderValue;

    }
}
