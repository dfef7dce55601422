/*
 * Holds a switch row's label, its state and the preference key it writes.
 */
package com.zalvilor.highplayer.settings.setting.bean;

/**
 * 开关项目
 * 
 * 
 */
public class SwitchSettingItem {

	public String title;
	public Boolean checked;
	public String key;
}
