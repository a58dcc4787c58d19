package com.zalsarix.yqapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String ysdt="getui.permission.GetuiService.com.tingys.ysdt";
    }
}
