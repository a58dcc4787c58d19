/*
 * Carries one download record as four String fields, built empty or from all four values. Stored
 * through BaseDao, it maps to a table named Download. objectId ends in "id" and downloadTime ends
 * in "time", so execInsert writes a generated UUID and the current date-time into them when
 * Utils.Str.isEmpty judges them empty.
 */
package com.zalsarix.domain;

import com.zalsarix.framework.domain.BaseObject;

/**
 * 下载文件
 */
public class Download extends BaseObject {

    private String objectId;

    private String type;

    private String downloadState;

    private String downloadTime;

    @Override
    public String toString() {
        return "Download [objectId=" + objectId + ", type=" + type
                + ", downloadState=" + downloadState + ", downloadTime="
                + downloadTime + "]";
    }

    /**
     * Assigns the four fields in declared order. Every parameter is a String, so swapped arguments
     * still compile.
     */
    public Download(String objectId, String type, String downloadState,
                    String downloadTime) {
        super();
        this.objectId = objectId;
        this.type = type;
        this.downloadState = downloadState;
        this.downloadTime = downloadTime;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(String downloadState) {
        this.downloadState = downloadState;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    /**
     * BaseDao.execQuery creates each result row through this public no-arg constructor before
     * filling its fields.
     */
    public Download() {
        super();
    }
}
