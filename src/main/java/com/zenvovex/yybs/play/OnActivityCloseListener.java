/*
 * Declares an empty abstract activity base extending MyAdActivity.
 */
package com.zenvovex.yybs.play;

import com.zenvovex.yybs.unit.MyAdActivity;

public abstract class OnActivityCloseListener extends MyAdActivity {
}
