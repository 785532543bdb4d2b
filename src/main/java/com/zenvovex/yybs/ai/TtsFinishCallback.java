/*
 * Bridges the finish signal to synthesis: each onFinish starts a new download thread for the
 * dialog.
 */
package com.zenvovex.yybs.ai;

import com.zenvovex.yybs.unit.Finishable;

class TtsFinishCallback implements Finishable {

    final TtsConfirmDialog dialog;

    TtsFinishCallback(TtsConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFinish() {
        new TtsDownloadThread(this).start();
    }
}
