/*
 * Holds one headline entry: its column type name, title, image and audio addresses, update time,
 * column id, period number and duration. The period is the only int field; every other value is a
 * String. The constructor sets every field except id. id is public and has no accessor, so it
 * stays null until a caller assigns it.
 */
package com.zalsarix.yqapp.bean;

/**
 * 头条显示信息类
 */
public class HeadlineInfo
{
	/** 栏目类型名称*/
	private String type;
	
    /** 标题*/
	private String name;
	
	/** Headline图片地址*/
	private String imgUrl;
	
	/** 音频地址 */
	private String audioUrl;
	
	/** 更新时间 */
	private String updateTime;
	
	/** 栏目Id */
	private String columnId;
	
	/** 期数 */
	private int itemPeriod;
	
	/** 持续时间 */
	private String duration;
	
	/** 内容id */
	public String id;

	public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
    

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public int getItemPeriod() {
        return itemPeriod;
    }

    public void setItemPeriod(int itemPeriod) {
        this.itemPeriod = itemPeriod;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
	 * 头条信息datail构造函数
	 * @param type
	 * @param name
	 * @param imgUrl
	 * @param audioUrl
	 * @param updateTime
	 * @param columnId
	 * @param itemPeriod
	 * @param duration
	 */
	public HeadlineInfo(String type, String name, String imgUrl, String audioUrl,
			String updateTime, String columnId, int itemPeriod, String duration)
	{
		// Arguments are positional, and seven of the eight are Strings, so swapping two still
		// compiles. The order is type, name, imgUrl, audioUrl, updateTime, columnId, itemPeriod,
		// duration.
		super();
		this.type = type;
		this.name = name;
		this.imgUrl = imgUrl;
		this.audioUrl = audioUrl;
		this.updateTime = updateTime;
		this.columnId = columnId;
		this.itemPeriod = itemPeriod;
		this.duration = duration;
	}
}
