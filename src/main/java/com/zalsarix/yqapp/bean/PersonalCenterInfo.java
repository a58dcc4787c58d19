/*
 * Holds one user's profile as flat public string fields, so dates, ids and status codes stay as
 * text and each is null until assigned.
 */
package com.zalsarix.yqapp.bean;

public class PersonalCenterInfo {
    public String activateStatus;
    public String address;
    public String bornDate;
    public String createTime;
    public String email;
    public String gender;
    public String id;
    public String introduce;
    public String nickName;
    public String photo;
    public String providerId;
    public String realName;
    public String telephone;
    public String userName;

}
