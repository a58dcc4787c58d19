/*
 * Holds one entry of the community list: image and audio addresses, cart, ear, comment and play
 * counts, creation time, type, title, column id and content id. Every value is kept as a String,
 * counts included, so a count such as "12" must be parsed before any arithmetic. All fields except
 * id are package-private and are read and written through getters and setters. id is public and
 * has no accessor.
 */
package com.zalsarix.yqapp.bean;

public class CommunityListInfo {

    /**
     * All eleven parameters are Strings, so passing them in the wrong order still compiles. The
     * content id comes last, after playNum.
     */
    public CommunityListInfo(String communityImageUrl, String communityCartNum,
            String communityEarNum, String communityCommentNum,
            String communityAudioUrl, String communityCreateTime,
            String communityType, String communityTitle, String columnIdid,
            String playNum,String id) {
        super();
        this.communityImageUrl = communityImageUrl;
        this.communityCartNum = communityCartNum;
        this.communityEarNum = communityEarNum;
        this.communityCommentNum = communityCommentNum;
        this.communityAudioUrl = communityAudioUrl;
        this.communityCreateTime = communityCreateTime;
        this.communityType = communityType;
        this.communityTitle = communityTitle;
        this.columnIdid = columnIdid;
        this.playNum = playNum;
        this.id=id;
    }

    // 图片
    String communityImageUrl;

    // 购物车数量
    String communityCartNum;

    // 耳朵数量
    String communityEarNum;

    // 评论数量
    String communityCommentNum;

    // 音频地址
    String communityAudioUrl;

    // 创建时间
    String communityCreateTime;

    // 社区类型
    String communityType;

    // 社区标题
    String communityTitle;

    // 栏目ID
    String columnIdid;

    // 播放次数
    String playNum;
    
    // 内容id
    public String id;

    public String getCommunityImageUrl() {
        return communityImageUrl;
    }

    public void setCommunityImageUrl(String communityImageUrl) {
        this.communityImageUrl = communityImageUrl;
    }

    /**
     * Counts come back as the exact text that was given to the constructor or setter. Nothing is
     * converted or checked.
     */
    public String getCommunityCartNum() {
        return communityCartNum;
    }

    public void setCommunityCartNum(String communityCartNum) {
        this.communityCartNum = communityCartNum;
    }

    public String getCommunityEarNum() {
        return communityEarNum;
    }

    public void setCommunityEarNum(String communityEarNum) {
        this.communityEarNum = communityEarNum;
    }

    public String getCommunityCommentNum() {
        return communityCommentNum;
    }

    public void setCommunityCommentNum(String communityCommentNum) {
        this.communityCommentNum = communityCommentNum;
    }

    public String getCommunityAudioUrl() {
        return communityAudioUrl;
    }

    public void setCommunityAudioUrl(String communityAudioUrl) {
        this.communityAudioUrl = communityAudioUrl;
    }

    public String getCommunityCreateTime() {
        return communityCreateTime;
    }

    public void setCommunityCreateTime(String communityCreateTime) {
        this.communityCreateTime = communityCreateTime;
    }

    public String getCommunityType() {
        return communityType;
    }

    public void setCommunityType(String communityType) {
        this.communityType = communityType;
    }

    public String getCommunityTitle() {
        return communityTitle;
    }

    public void setCommunityTitle(String communityTitle) {
        this.communityTitle = communityTitle;
    }

    public String getColumnIdid() {
        return columnIdid;
    }

    public void setColumnIdid(String columnIdid) {
        this.columnIdid = columnIdid;
    }

    public String getPlayNum() {
        return playNum;
    }

    public void setPlayNum(String playNum) {
        this.playNum = playNum;
    }


}
