/*
 * Account-based VIP state, used directly on SDK 29 and later and as a fallback below that. The
 * user id obtained through Alipay authorization is stored as the "time id"; validateAuth checks it
 * against the server's validateKey endpoint, and a rejection deletes the time-id file. File
 * modification times decide when DeviceLicense.checkLicensePeriodically revalidates, with the week
 * cache file marking the last successful check. verifyAuthorizationAsync posts to
 * AuthResultHandler, so any follow-up dialog is shown on the handler's thread.
 */
package com.zenvovex.yybs.zhi;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.AuthTask;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.tool.ConfirmDialog;
import com.zenvovex.yybs.unit.AdHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipAuthManager {

    /**
     * On a new thread, gets the Alipay user id and stores it as the time id. With
     * requiresConsistency, the device fingerprint and user id are first sent to storeKU: reply "0"
     * deletes the license file and fails, "2" means another account is already bound and fails,
     * and any other reply proceeds. resultHandler then receives a message whose obj is the success
     * text or the exception message.
     */
    private static void authorizeAndBind(final Activity activity, final boolean requiresConsistency, final Handler resultHandler) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                try {
                    String timeId = fetchUserId(activity);
                    if (timeId != null) {
                        //向服务器发出绑定请求
                        if(requiresConsistency) {
                            String bindResultUrl = ServerApi.baseUrl + "storeKU?&key=" + DeviceLicense.getDeviceFingerprint(activity) + "&user=" + timeId;
                            byte[] bindResult = ServerApi.downloadBytes(bindResultUrl);
                            String result = new String(bindResult, "UTF-8").trim();
                            if(result.equals("0")) {
                                DeviceLicense.getLicenseFile().delete();
                                throw new Exception("当前手机未购买VIP服务");
                            }
                            if(result.equals("2")) {
                                throw new Exception("当前手机已绑定其它支付宝账号，不允许修改");
                            }
                        }

                        //保存timeId
                        saveTimeId(timeId);

                        msg.obj = "授权成功";
                    }
                } catch (final Exception e) {
                    msg.obj = e.getMessage();
                }

                resultHandler.sendMessage(msg);
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Creates the handler on the calling thread, which must therefore have a Looper. The worker
     * thread revalidates the stored time id and, unless the server explicitly rejects it (network
     * errors also count as success), sends arg1 0, which shows AuthLoginDialog.
     */
    public static void verifyAuthorizationAsync(final Activity context, final AlarmLiveListener listener) {     //用于新sdk（安卓10后）
        final Handler handler = new AuthResultHandler(context, listener);    //handler.activity为获取得到的界面，sendMessage将消息传入handleMessage
        new Thread() {
            @Override
            public void run() {
                String timeId = readTimeId();
                if(validateAuth(listener, timeId, false)) {             //未被服务器拒绝则返回true
                    //发送消息到UI线程
                    Message msg1 = new Message();
                    msg1.arg1 = 0;
                    handler.sendMessage(msg1);
                }
            }
        }.start();
    }

    /**
     * The first line of the time-id file, trimmed, must be exactly 16 characters; the content is
     * not otherwise checked.
     */
    public static boolean isTimeIdValid() {   //文件内容是否符合标准长度
        String timeId = CustomApplication.readFirstLine(VipAuthManager.getTimeIdFile());
        timeId = timeId.trim();
        return timeId.length() == 16;
    }

    /**
     * Below SDK 29, a valid device license or a valid time id makes the user VIP; from 29 on, only
     * the time id counts.
     */
    public static boolean isVip(Context context) {
        if(isOldSdk()) {
            boolean vip = DeviceLicense.isLicensed(context); //对比旧key与当前key是否一致  //对比文件内容是否一致，是否不为空
            return vip ? vip : isTimeIdValid();
        }
        return isTimeIdValid();
    }

    private static String getStoragePath() {
        return CustomApplication.instance.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * The same file name is also written under getFilesAppDir() by saveTimeId.
     */
    public static File getTimeIdFile() {
        return new File(AdHelper.getAppDir() + "timeid.opt");
    }

    public static String readTimeId() {
        return CustomApplication.readFirstLine(VipAuthManager.getTimeIdFile());
    }

    /**
     * Replaces each decimal digit with a fixed letter and leaves letters already present alone;
     * since no replacement produces a digit, the order of the steps does not matter. Example:
     * "2024" becomes "jfja".
     */
    public static String encodeTimeId() {
        String timeId = VipAuthManager.readTimeId();
        timeId = timeId.replaceAll("0", "f");
        timeId = timeId.replaceAll("1", "i");
        timeId = timeId.replaceAll("2", "j");
        timeId = timeId.replaceAll("3", "e");
        timeId = timeId.replaceAll("4", "a");
        timeId = timeId.replaceAll("5", "d");
        timeId = timeId.replaceAll("6", "g");
        timeId = timeId.replaceAll("7", "b");
        timeId = timeId.replaceAll("8", "c");
        timeId = timeId.replaceAll("9", "h");
        return timeId;
    }

    /**
     * Its modification time marks the last successful validateAuth; checkLicensePeriodically
     * revalidates once it is more than a week old.
     */
    public static File getWeekCacheFile() {
        return new File(AdHelper.getFilesAppDir() + "weekc.opt");
    }


    public static File getCancelFile() {
        return new File(getStoragePath() + "zhuxiao.opt");
    }

    /**
     * Returns the first line only when the file has exactly two lines; a missing, empty or
     * otherwise shaped file gives "0".
     */
    public static String readCancelFlag() {
        String[] flagLines = readLines(getCancelFile());
        if(flagLines.length == 2) return flagLines[0];
        return "0";
    }

    public static boolean isOldSdk() {
        return Build.VERSION.SDK_INT < 29;
    }

    /**
     * Returns the lines read before any IOException, so a missing file gives an empty array.
     */
    public static String[] readLines(File file) {
        List<String> list = new ArrayList<String>();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = "";
            while ((line = reader.readLine()) != null) {
                list.add(line);
            }
            reader.close();
        } catch (IOException e) {
        }

        return list.toArray(new String[0]);
    }

    /**
     * Writes the same id to three places: the main time-id file, a copy under getFilesAppDir(),
     * and the week cache, so a successful login also resets the weekly revalidation clock. Only
     * the getFilesAppDir() directory is created here.
     */
    public static void saveTimeId(String timeId) {
        new File(AdHelper.getFilesAppDir()).mkdirs();

        CustomApplication.writeText(timeId, VipAuthManager.getTimeIdFile());
        CustomApplication.writeText(timeId, new File(AdHelper.getFilesAppDir() + "timeid.opt"));
        CustomApplication.writeText(timeId, VipAuthManager.getWeekCacheFile());
    }

    /**
     * Returns true when the server replies "1" and also when the request throws, so being offline
     * never removes VIP; any other reply deletes the time-id file and returns false. With
     * updatesTimeId, all three files are rewritten; otherwise only the week cache is. Progress is
     * shown for the whole call.
     */
    public static boolean validateAuth(AlarmLiveListener listener, String timeId, boolean updatesTimeId) {
        listener.showProgress();
        try {
            //执行VIP验证
            String checkUrl = ServerApi.baseUrl + "validateKey?key=" + timeId;
            String checkResult = AdHelper.fetchText(checkUrl);
            if (checkResult.equals("1")) {
                //收到正常响应，说明VIP服务正常，顺便刷新修改时间
                if(updatesTimeId) saveTimeId(timeId);
                CustomApplication.writeText(timeId, VipAuthManager.getWeekCacheFile());
                listener.hideProgress();
                return true;
            }else{
                //收到错误响应，说明授权检测失效，删除现有VIP服务记录
                getTimeIdFile().delete();
                listener.hideProgress();
                return false;
            }
        } catch (final Exception e) {
            listener.hideProgress();
            return true;
        }
    }

    /**
     * Downloads the authorization string from authInfo, runs Alipay AuthTask.authV2 with it, and
     * accepts only resultStatus "9000". The result is split on "&" and "=", and user_id is
     * returned; pairs that do not split into exactly two parts are skipped. Every other outcome
     * throws.
     */
    public static String fetchUserId(Activity activity) throws Exception {
        String authInfoUrl = ServerApi.baseUrl + "authInfo?";
        byte[] authInfoBuffer = ServerApi.downloadBytes(authInfoUrl);
        String authInfo = new String(authInfoBuffer, "UTF-8");
        AuthTask authTask = new AuthTask(activity);
        Map<String, String> authResult = authTask.authV2(authInfo, true);

        String resultStatus = authResult.get("resultStatus");
        if (resultStatus != null && resultStatus.equals("9000")) {
            String result = authResult.get("result");
            String[] kvPairs = result.split("&");
            Map<String, String> dic = new HashMap<String, String>();
            for (String kvPair : kvPairs) {
                String[] kv = kvPair.split("=");
                if (kv.length == 2) dic.put(kv[0].trim(), kv[1].trim());
            }
            String userId = dic.get("user_id");
            if (userId != null) return userId;
        }

        throw new Exception("授权失败");
    }

    /**
     * Only below SDK 29: a licensed device with no time-id file and a network connection gets a
     * confirmation dialog, and confirming runs authorizeAndBind with the consistency check.
     */
    public static void showVipReminder(final Activity context, final Handler resultHandler) {
        if(!isOldSdk()) return;

        boolean isVip = DeviceLicense.isLicensed(context);
        if(isVip){
            if (!VipAuthManager.getTimeIdFile().exists() && AdHelper.isNetworkAvailable(context)) {  //文件是否存在
                new ConfirmDialog(context, "VIP用户重要提醒", "手机升级安卓10之前，请授权支付宝账号绑定VIP服务，否则在安卓10中无法使用已购买的VIP。") {
                    @Override
                    protected void onOkClicked() {
                        VipAuthManager.authorizeAndBind(context, true, resultHandler);
                    }

                    @Override
                    protected void onCancelClicked() {
                    }
                }.show();
            }
        }
    }

    public static void clearTimeId() {
        getTimeIdFile().delete();
    }

    /**
     * Renames the time-id file to the cancel file; clearTimeId then deletes any time-id file still
     * present, for example when the rename fails.
     */
    public static void revokeVip() {
        getTimeIdFile().renameTo(getCancelFile());
        VipAuthManager.clearTimeId();
    }

}
