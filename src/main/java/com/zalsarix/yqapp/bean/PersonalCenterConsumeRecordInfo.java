/*
 * Holds one page of consume records: the page number, the total page count and the list of
 * records.
 */
package com.zalsarix.yqapp.bean;

import java.util.ArrayList;

/**
 * 个人中心-消费记录信息
 */
public class PersonalCenterConsumeRecordInfo {

    /**
     * 页数
     */
    public int pageNum;

    /**
     * 总页数
     */
    public int totalPage;

    /**
     * 消费记录列表
     */
    public ArrayList<ConsumeRecord> list;

    /**
     * This is a non-static inner class, so each record needs an enclosing instance, created as
     * outer.new ConsumeRecord().
     */
    public class ConsumeRecord {
        public String img;
        /** 名称 */
        public String name;
        /** 类型 */
        public String consumeType;
        /** 购买价格 */
        public String price;
        /** 消费时间 */
        public String consumeTime;
    }

}
