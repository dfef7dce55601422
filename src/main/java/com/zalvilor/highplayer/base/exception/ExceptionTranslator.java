package com.zalvilor.highplayer.base.exception;

/**
 * 异常翻译器
 */

public interface ExceptionTranslator {

	/**
	 * 根据excp_id获取对应的异常描述
	 */
	public String translate(String excpId);
}
