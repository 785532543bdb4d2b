package com.zenvovex.yybs.ai;

import com.zenvovex.yybs.unit.MyAdFragmentActivity;

/**
 * Base of the main screen: startCountdown starts a countdown of the given seconds.
 */
public abstract class OnASRListener extends MyAdFragmentActivity {
    protected abstract void startCountdown(int seconds);
}
