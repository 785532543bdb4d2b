package com.zenvovex.yybs.zhi;

import java.util.Map;

/**
 * The payment result map. Its resultStatus is "9000" when the payment went through.
 */
public class PayResult
{
	private Map<String, String> map;
	private String resultStatus;

	public PayResult(Map<String, String> map)
	{
		this.map = map;
	}

	public void parseResult()
	{
		resultStatus = map.get("resultStatus");
	}

	public String getResultStatus()
	{
		return resultStatus;
	}
}
