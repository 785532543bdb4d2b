package com.zenvovex.yybs.tool;

/**
 * A plain pair of a text and a long timestamp, with no checks or defaults beyond Java's.
 */
public class TimestampedText {
	public String text;
	public long timestamp;
}
