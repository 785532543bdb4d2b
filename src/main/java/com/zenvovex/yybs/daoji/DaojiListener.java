/*
 * Callbacks ZhuanDongView sends for time text, countdown end and dial reset.
 */
package com.zenvovex.yybs.daoji;

public interface DaojiListener {
	public void onTimeChanged(String show);

    public abstract void onFinished();

    public abstract void onReset();

}
