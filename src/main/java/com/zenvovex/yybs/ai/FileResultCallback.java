/*
 * Supplies a file name and receives a resulting path through onResult.
 */
package com.zenvovex.yybs.ai;

public interface FileResultCallback {
     void onResult(String path);
    String getFileName();
}
