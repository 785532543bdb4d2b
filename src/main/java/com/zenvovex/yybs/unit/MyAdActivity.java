/*
 * Base activity that owns registered express ads and Destroyable listeners. In onDestroy it
 * destroys every ad and then notifies every listener before the superclass tears down. It also
 * holds static permission helpers that MyAdFragmentActivity reuses. Record-audio and storage
 * requests both use request code 1024. The result handler calls onPermissionGranted and, for
 * storage, CustomApplication.initOnce when everything is granted. Otherwise it shows a dialog that
 * opens the app's settings page.
 */
package com.zenvovex.yybs.unit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.tool.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class MyAdActivity extends Activity implements AdHost {

    /**
     * Filled by addAd. Each ad is destroyed once in onDestroy, and the list is then cleared.
     */
    private List<TTNativeExpressAd> ads = new ArrayList<>();
    /**
     * Notified in registration order during onDestroy. Entries are never removed.
     */
    private List<Destroyable> destroyables = new ArrayList<>();

    @Override
    public void addDestroyable(Destroyable listener) {
        destroyables.add(listener);
    }

    @Override
    public void addAd(TTNativeExpressAd ad) {
        this.ads.add(ad);
    }

    public void askStoragePermission(){
        requestStoragePermission(this);
    }

    @Override
    public boolean checkRecordAudioPermission(){
        return requestRecordAudioPermission(this);
    }

    @Override
    protected void onDestroy() {
        // Iterates over an array copy, so changes to the list during a destroy call cannot disturb
        // the loop.
        TTNativeExpressAd[] list = this.ads.toArray(new TTNativeExpressAd[0]);
        for (TTNativeExpressAd ad : list) {
            ad.destroy();
        }
        this.ads.clear();

        // Runs after the ads are destroyed and before super.onDestroy, while the activity is still
        // intact.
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

        // A different request code, or any single denial, leads to the settings dialog.
        if (requestCode == 1024 && allGranted(grantResults)) {
            onPermissionGranted();
            // Only the first permission is checked. Each request here asks for a single
            // permission, and both use code 1024, so permissions[0] tells storage apart from
            // audio.
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                CustomApplication.initOnce();
            }
        } else {
            showPermissionDeniedDialog(this, requestCode, permissions, grantResults);
        }
    }

    /**
     * Subclass hook that runs before initOnce when a code-1024 result is fully granted. It does
     * nothing here.
     */
    protected void onPermissionGranted() {

    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean requestRecordAudioPermission(Activity activity) {
        // Below API 23, permissions are granted at install, so the method returns true without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }

            if (permissions.size() == 0) {
                return true;
            } else {
                String[] arrayStr = new String[permissions.size()];
                permissions.toArray(arrayStr);
                activity.requestPermissions(arrayStr, 1024);
                return false;
            }
        } else {
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestStoragePermission(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissions.size() != 0) {
                String[] arrayStr = new String[permissions.size()];
                permissions.toArray(arrayStr);
                activity.requestPermissions(arrayStr, 1024);
            }
        }
    }

    /**
     * Returns true for an empty array and stops at the first denial, so [granted, denied] gives
     * false.
     */
    public static boolean allGranted(int[] grantResults) {
        boolean allGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                allGranted = false;
                break;
            }
        }
        return allGranted;
    }

    public static void showPermissionDeniedDialog(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        String msg = activity.getResources().getString(R.string.qingdakaiquanxian);
        // Relies on permissions being non-empty. The callers check only grantResults.length first,
        // and the two arrays are delivered together.
        boolean deniedStorage = permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The default R.string.qingdakaiquanxian message is replaced by
        // R.string.qingdakairadioquanxian when the first permission is RECORD_AUDIO.
        if (permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
            msg = activity.getResources().getString(R.string.qingdakairadioquanxian);
        }
        
        ConfirmDialog dialog = new ConfirmDialog(activity, activity.getResources().getString(R.string.tishi), msg) {
            @Override
            protected void onOkClicked() {
                // Opens the app's own details page in system settings, which it identifies with a
                // "package:" URI.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                intent.setData(uri);
                activity.startActivity(intent);
            }

            @Override
            protected void onCancelClicked() {
            }
        };
        // A storage denial makes the dialog non-cancelable, so it can be dismissed only with its
        // buttons.
        if (deniedStorage) {
            dialog.setCancelable(false);
        }
        dialog.show();
    }
}
