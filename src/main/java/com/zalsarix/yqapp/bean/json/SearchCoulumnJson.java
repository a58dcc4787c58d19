/*
 * Wraps column search results one level deep under coulmnsList, each entry giving an id, image
 * URL, name and speaker.
 */
package com.zalsarix.yqapp.bean.json;

import java.util.LinkedList;

public class SearchCoulumnJson {
    public CoulumnList coulmnsList;

    public class CoulumnList {
        public LinkedList<ContentList> list;
    }

    public class ContentList {
        public String id;//栏目id
        public String imgUrl;
        public String name;
        public String speaker;
    }
}
