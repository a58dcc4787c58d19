/*
 * Carries one page of payment records plus the current page number and total page count, both ints
 * that read as zero when unset.
 */
package com.zalsarix.yqapp.bean;

import java.util.ArrayList;

public class PersonalCenterPayRecord {
    public ArrayList<PayRecordInfo> list;
    public int pageNum;
    public int totalPage;

    public class PayRecordInfo {
        public String reachargeNums;
        public String reachargeTime;
        public String rechargeMoney;

    }
}
