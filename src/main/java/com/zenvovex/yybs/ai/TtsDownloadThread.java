/*
 * Runs synthesis on its own thread using the dialog's text and path, calling showProgress first
 * and then notifyResult with the outcome and path.
 */
package com.zenvovex.yybs.ai;

class TtsDownloadThread extends Thread {
    final TtsFinishCallback callback;

    TtsDownloadThread(TtsFinishCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dialog.listener.showProgress();
        boolean result = TtsHelper.synthesizeToFile(callback.dialog.text, callback.dialog.filePath);
        callback.dialog.listener.notifyResult(result, callback.dialog.filePath);
    }
}
