/*
 * Holds one sound entry as sixteen String fields, with accessors, a full constructor and toString.
 * Every field is a String, which matches BaseDao.execQuery: it fills each declared field from
 * cursor.getString. When stored through BaseDao, the table is named Item and each declared field
 * becomes one column.
 */
package com.zalsarix.domain;

import com.zalsarix.framework.domain.BaseObject;

/**
 * 声音
 *
 */
public class Item extends BaseObject {

    /**
     * Ends in "id", so BaseDao.execInsert writes a generated UUID in its place when the value is
     * empty.
     */
    private String id;

    private String name;

    private String visibilityState;

    private String duration;

    private String orderValue;

    private String price;

    /**
     * Like createTime, this ends in "time", so execInsert stores the current date-time instead
     * when it is empty.
     */
    private String updateTime;

    private String createTime;

    private String description;

    private String imgUrl;

    private String itemPeriod;

    /**
     * The suffix rule goes by name only, so an empty columnId is also replaced by a generated UUID
     * on insert.
     */
    private String columnId;

    private String audioUrl;

    private String chargeState;

    /**
     * Kept as a String like every other field, so any numeric comparison or sum needs parsing
     * first.
     */
    private String fileSize;

    private String playNum;

    public String getId() {
        return id;
    }

    /**
     * Leaving id empty before execInsert lets a UUID be generated. A non-null id also becomes an
     * equality condition in execQuery and execDelete.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVisibilityState() {
        return visibilityState;
    }

    public void setVisibilityState(String visibilityState) {
        this.visibilityState = visibilityState;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getOrderValue() {
        return orderValue;
    }

    public void setOrderValue(String orderValue) {
        this.orderValue = orderValue;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getItemPeriod() {
        return itemPeriod;
    }

    public void setItemPeriod(String itemPeriod) {
        this.itemPeriod = itemPeriod;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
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

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getPlayNum() {
        return playNum;
    }

    public void setPlayNum(String playNum) {
        this.playNum = playNum;
    }

    /**
     * Assigns all sixteen fields in declared order. Every parameter is a String, so swapped
     * arguments compile without error.
     */
    public Item(String id, String name, String visibilityState,
                String duration, String orderValue, String price,
                String updateTime, String createTime, String description,
                String imgUrl, String itemPeriod, String columnId,
                String audioUrl, String chargeState, String fileSize,
                String playNum) {
        super();
        this.id = id;
        this.name = name;
        this.visibilityState = visibilityState;
        this.duration = duration;
        this.orderValue = orderValue;
        this.price = price;
        this.updateTime = updateTime;
        this.createTime = createTime;
        this.description = description;
        this.imgUrl = imgUrl;
        this.itemPeriod = itemPeriod;
        this.columnId = columnId;
        this.audioUrl = audioUrl;
        this.chargeState = chargeState;
        this.fileSize = fileSize;
        this.playNum = playNum;
    }

    /**
     * execQuery creates one instance per result row through this public no-arg constructor, then
     * sets each field reflectively.
     */
    public Item() {
        super();
    }

    /**
     * Lists every field, with null fields printed as "null", which helps when logging rows
     * returned by execQuery.
     */
    @Override
    public String toString() {
        return "Item [id=" + id + ", name=" + name + ", visibilityState="
                + visibilityState + ", duration=" + duration + ", orderValue="
                + orderValue + ", price=" + price + ", updateTime="
                + updateTime + ", createTime=" + createTime + ", description="
                + description + ", imgUrl=" + imgUrl + ", itemPeriod="
                + itemPeriod + ", columnId=" + columnId + ", audioUrl="
                + audioUrl + ", chargeState=" + chargeState + ", fileSize="
                + fileSize + ", playNum=" + playNum + "]";
    }

}
