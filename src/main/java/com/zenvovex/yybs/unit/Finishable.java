/*
 * Single no-argument onFinish callback with no return value.
 */
package com.zenvovex.yybs.unit;

public interface Finishable {
    void onFinish();
}
