package com.zenvovex.yybs.tool;

/**
 * A plain pair of a text and a whole number of days, with no checks or defaults beyond Java's.
 */
public class TimestampedText {
	public String text;
	public long days;
}
