/*
 * Callback a hosting activity runs from its own onDestroy.
 */
package com.zenvovex.yybs.unit;

public interface Destroyable {
    void onDestroy();
}
