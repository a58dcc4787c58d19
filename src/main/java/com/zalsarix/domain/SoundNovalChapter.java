/*
 * Holds one chapter of a sound noval as eleven String fields, with accessors, an empty and a full
 * constructor, and toString. Stored through BaseDao, it maps to a table named SoundNovalChapter
 * with one column per declared field. DownloadNoval keeps a list of these.
 */
package com.zalsarix.domain;

import com.zalsarix.framework.domain.BaseObject;

public class SoundNovalChapter extends BaseObject {

    /**
     * id and soundnovalId both end in "id", so execInsert puts a generated UUID in each when it is
     * empty.
     */
    private String id;

    private String name;

    private String orderValue;

    /**
     * createTime and updateTime end in "time" and get the current date-time on insert when empty.
     */
    private String createTime;

    private String updateTime;

    private String audioUrl;

    private String chargeState;

    private String chapterDuration;

    private String visibilityState;

    /**
     * Spelled soundnovalId here but soundNovalId in DownloadNoval. Column names are derived from
     * each field's exact name through Utils.Str.propertyToField.
     */
    private String soundnovalId;

    private String fileSize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrderValue() {
        return orderValue;
    }

    public void setOrderValue(String orderValue) {
        this.orderValue = orderValue;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getChargeState() {
        return chargeState;
    }

    public void setChargeState(String chargeState) {
        this.chargeState = chargeState;
    }

    public String getChapterDuration() {
        return chapterDuration;
    }

    public void setChapterDuration(String chapterDuration) {
        this.chapterDuration = chapterDuration;
    }

    public String getVisibilityState() {
        return visibilityState;
    }

    public void setVisibilityState(String visibilityState) {
        this.visibilityState = visibilityState;
    }

    public String getSoundnovalId() {
        return soundnovalId;
    }

    /**
     * Setting only this field on an otherwise all-null object makes execQuery return just the
     * chapters with that soundnovalId.
     */
    public void setSoundnovalId(String soundnovalId) {
        this.soundnovalId = soundnovalId;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Required by BaseDao.execQuery, which creates each row object with newInstance before filling
     * its fields.
     */
    public SoundNovalChapter() {
        super();
    }

    /**
     * Assigns all eleven fields in declared order. Every parameter is a String, so an argument
     * swap compiles silently.
     */
    public SoundNovalChapter(String id, String name, String orderValue,
                             String createTime, String updateTime, String audioUrl,
                             String chargeState, String chapterDuration,
                             String visibilityState, String soundnovalId, String fileSize) {
        super();
        this.id = id;
        this.name = name;
        this.orderValue = orderValue;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.audioUrl = audioUrl;
        this.chargeState = chargeState;
        this.chapterDuration = chapterDuration;
        this.visibilityState = visibilityState;
        this.soundnovalId = soundnovalId;
        this.fileSize = fileSize;
    }

    /**
     * Prints every field, with null fields shown as "null".
     */
    @Override
    public String toString() {
        return "SoundNovalChapter [id=" + id + ", name=" + name
                + ", orderValue=" + orderValue + ", createTime=" + createTime
                + ", updateTime=" + updateTime + ", audioUrl=" + audioUrl
                + ", chargeState=" + chargeState + ", chapterDuration="
                + chapterDuration + ", visibilityState=" + visibilityState
                + ", soundnovalId=" + soundnovalId + ", fileSize=" + fileSize
                + "]";
    }

}
