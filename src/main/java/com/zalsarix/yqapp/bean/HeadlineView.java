/*
 * Holds references to the five widgets of one headline item: the play/stop button, the image and
 * three text views for type, title and time. It has plain getters and setters and no behaviour of
 * its own.
 */
package com.zalsarix.yqapp.bean;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class HeadlineView
{
	private ImageButton btnPlayAndStop;
	private ImageView ivImg;
	private TextView tvType;
	private TextView tvTitle;
	private TextView tvTime;

	public ImageButton getBtnPlayAndStop()
	{
		return btnPlayAndStop;
	}

	public void setBtnPlayAndStop(ImageButton btnPlayAndStop)
	{
		this.btnPlayAndStop = btnPlayAndStop;
	}

	public ImageView getIvImg()
	{
		return ivImg;
	}

	public void setIvImg(ImageView ivImg)
	{
		this.ivImg = ivImg;
	}

	public TextView getTvType()
	{
		return tvType;
	}

	public void setTvType(TextView tvType)
	{
		this.tvType = tvType;
	}

	public TextView getTvTitle()
	{
		return tvTitle;
	}

	public void setTvTitle(TextView tvTitle)
	{
		this.tvTitle = tvTitle;
	}

	public TextView getTvTime()
	{
		return tvTime;
	}

	public void setTvTime(TextView tvTime)
	{
		this.tvTime = tvTime;
	}

	/**
	 * Leaves every widget null, so the setters must fill them before any getter's result is used.
	 */
	public HeadlineView()
	{
		super();
	}

	/**
	 * 头条图片详情
	 * 
	 * @param btnPlayAndStop
	 * @param ivImg
	 * @param tvType
	 * @param tvTitle
	 * @param tvTime
	 */
	public HeadlineView(ImageButton btnPlayAndStop, ImageView ivImg,
			TextView tvType, TextView tvTitle, TextView tvTime)
	{
		// Keeps the given widgets as they are, null included; nothing is checked.
		super();
		this.btnPlayAndStop = btnPlayAndStop;
		this.ivImg = ivImg;
		this.tvType = tvType;
		this.tvTitle = tvTitle;
		this.tvTime = tvTime;
	}

}
