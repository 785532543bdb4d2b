/*
 * A File subclass that adds a static helper summing a string's character codes.
 */
package com.zenvovex.yybs.zhi;

import java.io.File;

public class KeyFile extends File
{
	public KeyFile(String path)
	{
		super(path);
	}

	/**
	 * Integer division truncates. For example, "AB" gives (65+66)/10 = 13, and an empty string
	 * gives 0.
	 */
	public static int keyJiami(String s)//字符编码求和后除以10
	{
		int jh=0;
		char[] chars=s.toCharArray();
		for(char c:chars)
		{
			jh+=c;
		}
		
		jh/=10;
	
		return jh;
	}
}
