package com.zalsarix.yqapp.bean;

/**
 * 申请成为供应者（企业部分）
 */
public class ApplySupplierCompanyInfo {

    /** 真实姓名 */
    public String realName;
    /** 法人姓名 */
    public String legalPerson;
    /** 组织机构代码 */
    public String organizationCode;
    /** 联系方式 */
    public String telephone;
    /** 营业执照图片地址 */
    public String businessLicenseImg;
    /** 审核状态 */
    public String status;

}
