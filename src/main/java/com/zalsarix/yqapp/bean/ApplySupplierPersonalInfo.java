package com.zalsarix.yqapp.bean;

/**
 * 申请成为供应者（个人部分）
 */
public class ApplySupplierPersonalInfo {

    /** 真实姓名 */
    public String realName;
    /** 身份证号 */
    public String idcardNum;
    /** 联系方式 */
    public String telephone;
    /** 身份证图片地址 */
    public String idcardImg;
    /** 审核状态 */
    public String status;

}
