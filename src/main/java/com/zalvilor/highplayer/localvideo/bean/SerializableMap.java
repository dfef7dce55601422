/*
 * Serializable holder for a map from string keys to lists of LocalVideoModel.
 */
package com.zalvilor.highplayer.localvideo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class SerializableMap implements Serializable{
	
	private Map<String, ArrayList<LocalVideoModel>> map;

}
