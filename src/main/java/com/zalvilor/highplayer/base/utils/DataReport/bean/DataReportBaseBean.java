/*
 * A string map that report beans extend, with an empty init hook.
 */
package com.zalvilor.highplayer.base.utils.DataReport.bean;

import java.util.HashMap;

public class DataReportBaseBean extends HashMap<String, String> {

	protected void init(){}

}
