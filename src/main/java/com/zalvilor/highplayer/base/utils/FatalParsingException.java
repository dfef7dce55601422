/*
 * Checked exception whose localized message is read from its own parsingErrror field instead of
 * the superclass message.
 */
package com.zalvilor.highplayer.base.utils;

public class FatalParsingException extends Exception {
	private static final long serialVersionUID = 6798827566637277804L;
	private String parsingErrror;

	@Override
	public String getLocalizedMessage() {
		return parsingErrror;
	}
	
}
