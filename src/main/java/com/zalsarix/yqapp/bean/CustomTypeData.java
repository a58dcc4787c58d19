/*
 * Pairs a type id with its name; the constructor sets both public fields.
 */
package com.zalsarix.yqapp.bean;

public class CustomTypeData {
    /** 类型id */
    public String id;
    /** 类型名称 */
    public String name;

    public CustomTypeData(String id, String name) {
        super();
        this.id = id;
        this.name = name;
    }

}
