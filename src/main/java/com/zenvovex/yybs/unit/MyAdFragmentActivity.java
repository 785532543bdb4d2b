/*
 * Keeps the same ad and Destroyable bookkeeping as MyAdActivity on top of AlarmLiveListener, and
 * reuses MyAdActivity's static permission helpers. A fully granted code-1024 storage result runs
 * CustomApplication.initOnce. This class has no onPermissionGranted hook, so granted audio
 * triggers nothing here.
 */
package com.zenvovex.yybs.unit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.zhi.AlarmLiveListener;

import java.util.ArrayList;
import java.util.List;

public class MyAdFragmentActivity extends AlarmLiveListener implements AdHost {

    private List<TTNativeExpressAd> ads = new ArrayList<>();
    private List<Destroyable> destroyables = new ArrayList<>();

    @Override
    public void addDestroyable(Destroyable listener) {
        destroyables.add(listener);
    }

    @Override
    public void addAd(TTNativeExpressAd ad) {
        this.ads.add(ad);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkRecordAudioPermission(){
        return MyAdActivity.requestRecordAudioPermission(this);
    }

    @Override
    protected void onDestroy() {
        // Destroys from an array copy, clears the list, and only then notifies listeners and calls
        // super.onDestroy.
        TTNativeExpressAd[] list = this.ads.toArray(new TTNativeExpressAd[0]);
        for (TTNativeExpressAd ad : list) {
            ad.destroy();
        }
        this.ads.clear();

        for (Destroyable listener : destroyables) {
            listener.onDestroy();
        }

        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty arrays: nothing was granted or denied.
        if (grantResults.length == 0) return;

        // A different request code, or any denial, shows the shared settings dialog built from
        // this activity.
        if (requestCode == 1024 && MyAdActivity.allGranted(grantResults)) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                CustomApplication.initOnce();
            }
        } else {
            MyAdActivity.showPermissionDeniedDialog(this, requestCode, permissions, grantResults);
        }
    }
}
