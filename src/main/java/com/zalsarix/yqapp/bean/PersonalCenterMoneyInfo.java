/*
 * Groups two lists of balance records, coin and integral; their element classes have identical
 * fields but are distinct types, so one cannot be assigned to the other.
 */
package com.zalsarix.yqapp.bean;

import java.util.ArrayList;

public class PersonalCenterMoneyInfo {
    public ArrayList<CoinInfo> coin;
    public ArrayList<IntegralInfo> integral;

    /**
     * Non-static inner class, so creating one directly needs an enclosing PersonalCenterMoneyInfo
     * instance; counts stay as strings.
     */
    public class CoinInfo {
        public String currentNum;
        public String customerId;
        public String id;
        public String totalNum;
        public String type;
        public String updateTime;
    }

    public class IntegralInfo {
        public String currentNum;
        public String customerId;
        public String id;
        public String totalNum;
        public String type;
        public String updateTime;
    }
}
