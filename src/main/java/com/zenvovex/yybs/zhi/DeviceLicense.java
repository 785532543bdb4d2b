/*
 * Device-bound license for SDK versions below 29. A fingerprint is built from the telephony device
 * IDs plus the build serial, encodeKey turns it into a hex license code, and the server's
 * validateKey answer decides whether that code and fingerprint are written to the license file or
 * the file is deleted. isLicensed compares the file's first line with the code computed now.
 * checkLicensePeriodically revalidates in the background when the license file or, on SDK 29 and
 * later, the time-id week cache is more than a week old.
 */
package com.zenvovex.yybs.zhi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.Toast;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.unit.AdHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.TreeSet;

public class DeviceLicense {

    /**
     * Runs in a new thread; a server status file whose body is "0" turns validation off, while a
     * failed fetch keeps the default "1" so validation still happens. All throwables are
     * swallowed.
     */
    private static void refreshLicenseAsync(final Context context, final AlarmLiveListener listener) {
        Thread subThread = new Thread() {
            @Override
            public void run() {
                try {
                    String needCheckText = "1";
                    try {
                        String infoUrl = ServerApi.baseUrl + "nz_cn_netcheck.txt";                 //读取nz_cn_netcheck.txt来判读服务器状态0“停止认证验证”，1“正常”
                        needCheckText = ServerApi.fetchText(infoUrl);
                    } catch (Exception e) {}
                    if(!needCheckText.equals("0")) {
                        String code = getLicenseCode(context);
                        String id = getDeviceFingerprint(context);
                        validateOnServer(listener, code, id);
                    }
                } catch (Throwable t) {

                }
            }
        };
        subThread.start();
    }

    /**
     * True only when the stored code matches; any exception, such as the too-few-IDs error from
     * collectDeviceIds, is shown as a toast and counts as unlicensed, so call it from a thread
     * with a Looper.
     */
    public static boolean isLicensed(Context context) {
        try {
            return verifyLicenseFile(context);
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * A missing file, an unreadable file, an empty first line or an empty computed code all give
     * false; the first line holds the code written by saveLicense, and the second line, the
     * fingerprint, is not checked.
     */
    private static boolean verifyLicenseFile(Context context) throws Exception{
        File keyFile = getLicenseFile();
        if(!keyFile.exists()) return false;
        String idInput = getLicenseCode(context);
        String idFile;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(keyFile)));
            idFile = reader.readLine();
            reader.close();
        } catch (Exception e) {
            idFile = "";
        }
        if (idFile == null || idFile.length() == 0) return false;
        if(idInput.length() == 0) return false;
        return idFile.equals(idInput);
    }

    @SuppressLint("NewApi")
    private static TreeSet<String> collectDeviceIds(Context context)throws Exception{
        String tmDevice = "";
        String deviceidStrs = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        TreeSet<String> phoneIdSet = new TreeSet<String>();

        try {
            tmDevice = tm.getDeviceId();
            if(tmDevice == null) tmDevice = "";
        } catch (Throwable e) {
        }

        String deviceid1 = "";
        String deviceid2 = "";
        String deviceid3 = "";
        String deviceid4 = "";

        try {
            deviceid1 = tm.getDeviceId(0);
            if (deviceid1 == null) deviceid1 = "";
        } catch (Throwable e) {
            deviceid1 = "";
        }

        try {
            deviceid2 = tm.getDeviceId(1);
            if (deviceid2 == null) deviceid2 = "";
        } catch (Throwable e) {
            deviceid2 = "";
        }

        try {
            deviceid3 = tm.getDeviceId(2);
            if (deviceid3 == null) deviceid3 = "";
        } catch (Throwable e) {
            deviceid3 = "";
        }

        try {
            deviceid4 = tm.getDeviceId(3);
            if (deviceid4 == null) deviceid4 = "";
        } catch (Throwable e) {
            deviceid4 = "";
        }
        phoneIdSet.add(tmDevice);
        phoneIdSet.add(deviceid1);
        phoneIdSet.add(deviceid2);
        phoneIdSet.add(deviceid3);
        phoneIdSet.add(deviceid4);                        //创建treeset

        // Concatenates the IDs in the set's sorted order.
        Iterator<String> it = phoneIdSet.iterator();            //取出treeset组成id
        while (it.hasNext()) {
            deviceidStrs += it.next();
        }

        // The concatenated IDs must be at least 10 characters long and use at least two distinct
        // characters; for example "0000000000" has length 10 but one distinct character, so it
        // throws with the localized failure text.
        TreeSet<String> charSet = new TreeSet<String>();//统计不同字符,判断唯一性
        for (int i = 0; i < deviceidStrs.length(); i++) {
            String s = deviceidStrs.substring(i, i + 1);
            charSet.add(s);
        }

        if (!(deviceidStrs.length() >= 10 && charSet.size() >= 2)) {
            String strId = context.getResources().getString(R.string.zhuceshibai);
            throw new Exception(strId);
        }

        return phoneIdSet;
    }

    @SuppressLint("NewApi")
    public static String getLicenseCode(Context context)throws Exception{
        String fingerprint = getDeviceFingerprint(context);
        String licenseCode = encodeKey(context, fingerprint);
        return licenseCode;
    }

    /**
     * Base64-encodes the fingerprint, then maps each Base64 character c to ((2c + h) >> 1) + h,
     * where h is KeyFile.keyJiami(fingerprint), and appends the result in hex without padding.
     * Example: c = 'Q' (81) and h = 4 give (166 >> 1) + 4 = 87, appended as "57"; a negative
     * result appears as eight hex digits. Base64.DEFAULT inserts line breaks, and those are
     * encoded too.
     */
    public static String encodeKey(Context context, String fingerprint) {
        String str14 = "";
        String new64 = Base64.encodeToString(fingerprint.getBytes(), Base64.DEFAULT);     //使用Base64编码
        int fingerhash = KeyFile.keyJiami(fingerprint);
        int n14;
        char ch14 = 0;
        char[]ch64 = new64.toCharArray();

        for(int i = 0, length = ch64.length;i<length;i++) {
            ch14 = ch64[i];
            n14 = ch14 << 1;
            n14 += fingerhash;
            n14 = n14 >> 1;
            n14 += fingerhash;
            str14 = str14 + Integer.toHexString(n14);
        }
        return str14;
    }

    /**
     * Returns a new KeyFile on each call, so callers share only the file on disk.
     */
    public static KeyFile getLicenseFile() {
        return new KeyFile(AdHelper.getAppDir() + "/xiaonao.opt");
    }

    /**
     * Does nothing unless the user is currently licensed: below SDK 29 the license file must
     * match, otherwise the stored time id must be 16 characters. Exceptions are shown as a toast.
     */
    public static void checkLicensePeriodically(final Activity activity, final AlarmLiveListener listener) {                                                                      //基类判读文件是否存在，是否是最新的key
        try {
            boolean exists = VipAuthManager.isOldSdk() ? verifyLicenseFile(activity) : VipAuthManager.isTimeIdValid();       //对比旧key与当前key是否一致  //对比文件内容是否一致，是否不为空
            if(!exists) return;

            if(VipAuthManager.isOldSdk()) {
                long delta1 = System.currentTimeMillis() - getLicenseFile().lastModified();
                // 604800000 ms = 7 × 24 × 3600 × 1000, one week; Math.abs also triggers a refresh
                // when the file time lies more than a week in the future.
                boolean needRefresh = Math.abs(delta1) > 604800000;
                if (needRefresh && AdHelper.isNetworkAvailable(activity)) {
                    refreshLicenseAsync(activity, listener);                                                                //验证线程
                }
            }else {
                long sinceVerified = Math.abs(System.currentTimeMillis() - VipAuthManager.getTimeIdFile().lastModified());//文件最后更改距现在的时间
                // If the week cache is older than a week, the stored time id is revalidated in the
                // background without rewriting the time-id file; on success only the week cache is
                // refreshed.
                if (Math.abs(System.currentTimeMillis() - VipAuthManager.getWeekCacheFile().lastModified()) > 604800000) { //一周缓存文件内容是否更新现在时间与key更新时间差大于1周
                    if(AdHelper.isNetworkAvailable(activity)) {
                        new Thread() {
                            @Override
                            public void run() {
                                String timeId = VipAuthManager.readTimeId();
                                VipAuthManager.validateAuth(listener, timeId, false);
                            }
                        }.start();
                    }
                }
                // The long literal matters: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 exceeds the
                // int maximum. Once 30 days have passed since the time-id file changed,
                // verifyAuthorizationAsync may prompt the user to log in again.
                if (sinceVerified > 30L * 24 * 60 * 60 * 1000) {
                    if(AdHelper.isNetworkAvailable(activity))
                        VipAuthManager.verifyAuthorizationAsync(activity, listener);
                }
            }
        } catch (final Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Produces the same sorted concatenation that collectDeviceIds builds, followed by
     * Build.SERIAL; collectDeviceIds throws first if the IDs are too short or uniform.
     */
    public static String getDeviceFingerprint(Context context)throws Exception{
        String deviceIdStr = "";
        TreeSet<String> phoneIdSet = collectDeviceIds(context);
        Iterator<String> it = phoneIdSet.iterator();            //取treeset
        while (it.hasNext()) {
            deviceIdStr += it.next();
        }

        String finger = deviceIdStr + Build.SERIAL;             //加treeset
        return finger;
    }

    /**
     * Performs the same check as refreshLicenseAsync, but on the calling thread and without the
     * server status file; all failures are ignored.
     */
    public static void validateAsync(final Context context, final AlarmLiveListener listener) {
        try {
            String code = getLicenseCode(context);
            String id = getDeviceFingerprint(context);
            validateOnServer(listener, code, id);
        } catch (final Throwable t) {
        }
    }

    /**
     * Sends only the fingerprint to validateKey. A "1" reply saves the code and fingerprint, any
     * other reply deletes the license file, and a network exception leaves the file untouched;
     * progress is hidden on each path.
     */
    private static void validateOnServer(AlarmLiveListener listener, String code, String id) {  //将id发送给服务器验证模块
        listener.showProgress();
        try {
            String infoUrl = ServerApi.baseUrl + "validateKey?key=" + id;
            String checkResult = AdHelper.fetchText(infoUrl);

            if (!checkResult.equals("1")) {                                       //服务器模块发送值判断获取是否有权客户是否验证过，id是否一致
                getLicenseFile().delete();
                listener.hideProgress();

                return;
            }

            saveLicense(code, id);
            listener.hideProgress();
        } catch (final Exception e) {
            listener.hideProgress();
        }
    }

    /**
     * Writes two lines, the code and then the fingerprint, after creating the directory; write
     * failures are ignored, so the license is simply not saved.
     */
    private static void saveLicense(String code, String id) {
        try {
            getLicenseFile().getParentFile().mkdirs();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getLicenseFile())));                //验证通过将此次code和id保存到xiaonao.opt内
            writer.write(code);
            writer.newLine();
            writer.write(id);
            writer.close();
        }catch (final Exception e1){}
    }
}
