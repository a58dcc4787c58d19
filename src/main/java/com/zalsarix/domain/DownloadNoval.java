/*
 * Groups a downloaded sound noval's String details with its chapter list. It declares only private
 * fields, with no accessors or constructors.
 */
package com.zalsarix.domain;

import com.zalsarix.framework.domain.BaseObject;

import java.util.List;

/**
 * 有声专辑下载相关
 */
public class DownloadNoval extends BaseObject {

    private String soundNovalId;

    private String soundNovalDesc;

    private String soundNovalImg;

    private String downloadNums;

    private String soundNovalName;

    private String downloadTime;

    private String author;

    private String chargeState;

    private String updateState;

    private List<SoundNovalChapter> soundNovalChapters;
}
