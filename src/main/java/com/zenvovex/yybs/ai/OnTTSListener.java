package com.zenvovex.yybs.ai;

import android.widget.Toast;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.LoadingDialog;
import com.zenvovex.yybs.unit.MyAdActivity;

/**
 * Base of the screens that turn a remark into speech. TtsDownloadThread calls showProgress and
 * notifyResult on its worker thread, so both post their work to the UI thread.
 */
public abstract class OnTTSListener extends MyAdActivity {

    private LoadingDialog loadingDialog;

    /**
     * Receives the saved audio file after a successful synthesis.
     */
    public abstract void onTtsResult(String path);

    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = new LoadingDialog(OnTTSListener.this);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        });
    }

    public void notifyResult(final boolean ok, final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null)
                    loadingDialog.cancel();
                if (ok)
                    onTtsResult(path);
                else
                    Toast.makeText(OnTTSListener.this, R.string.wangluoyichang, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
