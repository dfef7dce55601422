/*
 * Base type for parsed network responses: it carries the server result code and message that
 * ServerConfig.checkResponse looks at.
 */
package com.zalvilor.highplayer.base.bean;

import java.io.Serializable;

/**
 * 网络接口解析Bean父类
 */
public class BaseBean implements Serializable {

	public String code;
	public String msg;

	@Override
	public String toString() {
		return "BaseBean{" +
				"code='" + code + '\'' +
				", msg='" + msg + '}';
	}


}
