/*
 * Callback with a single no-argument action.
 */
package com.zenvovex.yybs.csjutils.view;

public interface OnActionListener {
    void onAction();
}
