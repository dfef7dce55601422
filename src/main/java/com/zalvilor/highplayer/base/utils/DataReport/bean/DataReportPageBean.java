/*
 * Builds one page report as a string map: the constructor stores entry, page and content, and the
 * setters add or replace content1, usertype and action. The constants are the string codes for
 * entry types, actions, user types, event names and pages. Callers pass these codes into the
 * constructor or setters instead of raw strings.
 */
package com.zalvilor.highplayer.base.utils.DataReport.bean;

public class DataReportPageBean extends DataReportBaseBean {

	public static final String ENTRY_TYPE_ICON_CLICK = "1";
	public static final String ENTRY_TYPE_NOTIFY_CLICK = "2";
	public static final String ENTRY_TYPE_HOME_CLICK = "3";

	public static final String ACTION_PV = "1";
	public static final String ACTION_CLICK = "2";
	public static final String ACTION_DIALOG = "3";

	/**
	 * The action codes form one sequence from 1 to 6, so each stays distinct from the three above.
	 */
	public static final String ACTION_DIALOG_YES = "4";
	public static final String ACTION_DIALOG_NO = "5";
	public static final String ACTION_TOAST = "6";

	public static final String USERTYPE_NEW = "1";
	public static final String USERTYPE_OLD = "2";
	
	
	public static final String EVENT_PLAYER_NAME = "playman_page";
	public static final String EVENT_PLAYER_TIME = "playman_pagetime";
	public static final String EVENT_VIDEO_SCAN = "playman_videoScanEvent";
	public static final String EVENT_VIDEO_PLAY = "playman_videoPlayEvent";

	// 视频播放
	public static final String VIDEO_PLAY = "4999";

	// 侧滑菜单
	public static final String SLIDING_MENU = "5001";
	public static final String FADE_BACK = "5002";
	public static final String SETTING = "5003";
	public static final String VIDEO_HISTORY = "5004";
	public static final String ABOUNT = "5006";
	public static final String VIDEO_HISTORY_DETELE = "5005";

	// 视频文件夹列表
	public static final String VIDEO_LIST_SIZE = "1001";
	public static final String VIDEO_LIST_SIZE_DELETE = "1002";

	public static final String VIDEO_LIST_TIME = "1003";
	public static final String VIDEO_LIST_TIME_DELETE = "1004";

	public static final String VIDEO_LIST_FILE = "1005";

	// 单个视频文件夹中的视频文件 列表/删除
	public static final String VIDEO_LIST_SINGLE_FILE = "1006";
	public static final String VIDEO_LIST_SINGLE_FILE_DELETE = "1007";

	// 下载中
	public static final String DOWNLOAING = "4007";

	// 内嵌站点
	public static final String VIDEO_SITE = "2001";
	public static final String VIDEO_SITE_SECOND = "2002";
	// youtube
	public static final String VIDEO_YOUTUBE = "3001";

	/**
	 * Each setter is a plain put. Passing null stores a null value under that key, and calling a
	 * setter again overwrites the earlier value.
	 */
	public DataReportPageBean(String entry, String page, String content) {
		super();
		setEntry(entry);
		setPage(page);
		setContent(content);
	}

	public void setEntry(String entry) {
		put("entry", entry);
	}

	public void setPage(String page) {
		put("page", page);
	}

	public void setContent(String content) {
		put("content", content);
	}

	/**
	 * content1 is its own key, so it adds a second content field and leaves content as it was.
	 */
	public void setContent1(String content) {
		put("content1", content);
	}

	public void setUsertype(String usertype) {
		put("usertype", usertype);
	}

	public void setAction(String action) {
		put("action", action);
	}

}
