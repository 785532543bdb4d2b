/*
 * Central static helper for ads and update checks. It picks ad slot IDs by package name, loads
 * express banner ads into a given layout, and gates rewarded videos behind a two-minute cooldown
 * stored in a file. Whether ads may show at all is decided by isAdAllowed, which combines
 * isAdPeriodActive (network, a remote channel flag and a fixed cutoff time) with the VIP check,
 * and records the result in isPaid. Banners are cached in bannerAds, and an entry is dropped when
 * the host activity is destroyed or the user dismisses the ad. showDonate starts the reward chain
 * RewardDialog → RewardVideoLoadListener → RewardInteractionListener, and checkVersion runs a
 * VersionFetcher thread whose result is handled by VersionCheckHandler on the thread that created
 * it.
 */
package com.zenvovex.yybs.unit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.clickeye.ClickEyeUtils;
import com.zenvovex.yybs.csjutils.view.CustomDislikeDialog;
import com.zenvovex.yybs.tool.TipDialog;
import com.zenvovex.yybs.zhi.VipAuthManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdHelper {
    /**
     * Channel ad flag, set to true by the background fetch in loadChannelAdFlag once the server
     * replies "1"; once true, loadChannelAdFlag returns at once without fetching again.
     */
    public static boolean enabled=false;
    /**
     * Returns one ID for the package com.zenvovex.yybs and another for any other package name;
     * each slot-ID getter below makes the same two-way choice.
     */
    public static String getAppId(){

        if(CustomApplication.instance.getPackageName().equals("com.zenvovex.yybs"))
        {
            return "YOUR_APP_ID_YYBS";
        }
        else
        {
            return "YOUR_APP_ID";
        }
    }
    public static String getPlatformAppId(){

        if(CustomApplication.instance.getPackageName().equals("com.zenvovex.yybs"))
        {
            return "YOUR_PLATFORM_APP_ID_YYBS";
        }
        else
        {
            return "YOUR_PLATFORM_APP_ID";
        }
    }

    /**
     * Both directories end up under the internal files dir, because getCachePath falls back to
     * getFilesDirPath; a files dir F gives F/xiaohaonz/ for both.
     */
    public static String getFilesAppDir()
    {
        return getFilesDirPath()+"xiaohaonz/";
    }

    public static String getAppDir()
    {
        return getCachePath()+"xiaohaonz/";
    }
    /**
     * Filled by getCachePath on its first call and reused afterwards; the only value ever assigned
     * is the files-dir path.
     */
    private static String cachePath;
    private static String getFilesDirPath()
    {
        // The trailing slash lets callers append a file or folder name directly.
        return CustomApplication.instance.getFilesDir().getAbsolutePath()+"/";
    }

    public static String getCachePath()
    {
        if(cachePath==null)
        {
            cachePath=getFilesDirPath();
        }
        return cachePath;
    }
    public static String getSplashCodeId(){

        if(CustomApplication.instance.getPackageName().equals("com.zenvovex.yybs"))
        {
            return "YOUR_SPLASH_CODE_ID_YYBS";
        }
        else
        {
            return "YOUR_SPLASH_CODE_ID";
        }

    }
    public static String getInteractionCodeId(){

        if(CustomApplication.instance.getPackageName().equals("com.zenvovex.yybs"))
        {
            return "YOUR_INTERACTION_CODE_ID_YYBS";
        }
        else
        {
            return "YOUR_INTERACTION_CODE_ID";
        }

    }

    public static String getFeedCodeId(){

        if(CustomApplication.instance.getPackageName().equals("com.zenvovex.yybs"))
        {
            return "YOUR_FEED_CODE_ID_YYBS";
        }
        else
        {
            return "YOUR_FEED_CODE_ID";
        }

    }
    public static String getExpressBannerCodeId(){
        if(CustomApplication.instance.getPackageName().equals("com.zenvovex.yybs"))
        {
            return "YOUR_EXPRESS_BANNER_CODE_ID_YYBS";
        }
        else
        {
            return "YOUR_EXPRESS_BANNER_CODE_ID";
        }

    }
    public static String getRewardVideoCodeId(){
        if(CustomApplication.instance.getPackageName().equals("com.zenvovex.yybs"))
        {
            return "YOUR_REWARD_VIDEO_CODE_ID_YYBS";
        }
        else
        {
            return "YOUR_REWARD_VIDEO_CODE_ID";
        }

    }

    /**
     * Live banner ads keyed by activity class name, code ID and layout ID, so each slot in each
     * screen holds at most one ad; entries leave on activity destroy, on dislike, or through
     * destroyBannerAds.
     */
    private static Map<String, TTNativeExpressAd> bannerAds=new HashMap<>();
    /**
     * Screen-wide, 75dp-high bitmap built once at the first allowed banner load and kept for the
     * rest of the process.
     */
    private static Bitmap bannerBitmap;

    /**
     * The steps are: stop on an empty code ID or while the banner cooldown runs; size the layout
     * (wrap content when ads are allowed, zero height otherwise); then, if allowed, request one
     * banner from the SDK unless one already lives under the same key. With forceBanner the
     * existing ad is destroyed and a replacement is requested instead of returning.
     */
    private static void loadBannerAd(Activity activity, String codeId, LinearLayout bannerLayout, boolean forceBanner){
        if(codeId.isEmpty())return;

        // Returning here leaves the layout at whatever height the last call set; a missing or
        // unreadable timestamp file lets the check pass.
        if(!isBannerCooldownOver())
        {
            return;
        }

        boolean isAdAllowed=isAdAllowed(activity);
        if (isAdAllowed) {
            ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bannerLayout.setLayoutParams(params);
        }
        else
        {
            // Zero height hides the slot entirely when ads are off, for example for VIP users.
            ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
            params.height = 0;
            bannerLayout.setLayoutParams(params);
        }


        if(isAdAllowed && bannerBitmap==null)
        {
            Bitmap picture = BitmapFactory.decodeResource(activity.getResources(), R.drawable.nongfutianqi);
            // The 75dp height matches the 75 passed as the accepted view height below, and the
            // whole picture is stretched over the whole bitmap.
            int bannerHeight= ClickEyeUtils.dpToPx(activity,75f);
            bannerBitmap = Bitmap.createBitmap(ClickEyeUtils.screenWidth(activity), bannerHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(bannerBitmap);
            Rect src = new Rect(0, 0, picture.getWidth(), picture.getHeight());
            Rect des = new Rect(0,0, bannerBitmap.getWidth(), bannerBitmap.getHeight());
            canvas.drawBitmap(picture,src,des,null);
            // The decoded source is recycled once drawn; only the scaled copy is kept.
            picture.recycle();
        }
        if(isAdAllowed) {


            // Accepted express view size handed to the SDK, 300 by 75.
            int expressViewWidth = 300, expressViewHeight = 75;
        // For example, activity class a.b.Main, code X and layout id 7 give the key
        // "a.b.Main_X_7".
        final String adKey = activity.getClass().getName() + "_" + codeId + "_" + bannerLayout.getId();

        TTNativeExpressAd existAd = bannerAds.get(adKey);
        // Without forceBanner an existing ad blocks a new request. With it, the old ad is
        // destroyed and its map entry is overwritten once the new ad loads.
        if (existAd != null) {
            if(forceBanner){
                existAd.destroy();
            }
            else{
                return;
            }
        }


        // Clears any previous ad view and gives the slot a white, right-aligned background before
        // the new ad renders.
        bannerLayout.removeAllViews();
        bannerLayout.setGravity(Gravity.RIGHT);
        bannerLayout.setBackgroundColor(Color.WHITE);

        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);

        //创建广告请求参数AdSlot
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)//广告位id
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)//期望
                    .setAdLoadType(TTAdLoadType.LOAD)
                    .build();
        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            // Load errors are ignored, so the slot stays empty until a later call.
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {

                    // Only the first ad is used, since the slot asks for a count of one.
                    if (ads == null || ads.size() == 0) {
                        return;
                    }
                    TTNativeExpressAd ad = ads.get(0);
                    // Carousel interval of 30 seconds (30 * 1000 ms).
                    ad.setSlideIntervalTime(30 * 1000);
                    // Rendering finishes asynchronously; onRenderSuccess, set up in bindBannerAd,
                    // puts the view into the layout.
                    ad.render();
                    bindBannerAd(activity, bannerLayout, ad, adKey);

                    // The activity must implement AdHost or these casts throw ClassCastException.
                    // The host then owns the ad and runs the cleanup that drops the key.
                    bannerAds.put(adKey, ad);
                    ((AdHost) activity).addAd(ad);
                    ((AdHost) activity).addDestroyable(new Destroyable() {
                        @Override
                        public void onDestroy() {
                            bannerAds.remove(adKey);
                        }
                    });
                }
        });

        }

    }
    /**
     * The public entry points never force a reload, so an ad already held for the same key is
     * kept.
     */
    public static void loadBanner(MyAdActivity activity, String codeId, LinearLayout bannerLayout){
       loadBannerAd(activity,codeId,bannerLayout,false);
    }

    public static void loadFragmentBanner(MyAdFragmentActivity activity, String codeId, LinearLayout bannerLayout){
       loadBannerAd(activity,codeId,bannerLayout,false);
    }

    /**
     * These files hold the last banner and reward timestamps as decimal millisecond text.
     */
    private static File getBannerTimeFile()
    {
        return new File(CustomApplication.instance.getFilesDir().getAbsolutePath()+"/vtimebanner.opt");
    }

    private static File getRewardTimeFile()
    {
        return new File(CustomApplication.instance.getFilesDir().getAbsolutePath()+"/vtime.opt");
    }

    //距离文件中记录的时间超过两分钟，或记录无法读取时返回true
    private static boolean isBannerCooldownOver()
    {
        try {
            String ts= CustomApplication.readFirstLine(getBannerTimeFile());
            // Math.abs makes a record that lies in the future count too: a record 3 minutes ahead
            // of the clock also passes. Empty or non-numeric text throws inside the try and counts
            // as over.
            long timeSlice=Math.abs((System.currentTimeMillis()-Long.valueOf(ts)));
            return timeSlice>(120*1000);
        }catch (Exception e){
            return true;
        }
    }

    //距离文件中记录的时间超过两分钟，或记录无法读取时返回true
    private static boolean isRewardCooldownOver()
    {
        try {
            String ts= CustomApplication.readFirstLine(getRewardTimeFile());
            // For example, a reward saved 90 s ago gives 90000 ≤ 120000, so the cooldown is still
            // running; at 121 s it is over.
            long timeSlice=Math.abs((System.currentTimeMillis()-Long.valueOf(ts)));
            return timeSlice>(120*1000);
        }catch (Exception e){
            return true;
        }
    }

    /**
     * Writes the current time only when no record exists, so a fresh install starts with a
     * two-minute reward cooldown; an existing record is left alone.
     */
    public static void ensureRewardTimeFile()
    {
        File file = getRewardTimeFile();
        if(!file.exists())
        {
            saveRewardTime();
        }
    }
    /**
     * This is the only writer of the banner file here, and it writes only when the file is
     * missing. Banners therefore wait two minutes from that first write.
     */
    public static void ensureBannerTimeFile()
    {
        try {
            File file = getBannerTimeFile();
            if (!file.exists()) {
                file.createNewFile();
                // Any I/O failure is swallowed, and the cooldown check then treats the missing or
                // unreadable file as expired.
                CustomApplication.writeText(String.valueOf(new Date().getTime()),file);
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Called from RewardInteractionListener after a reward verification; writing the current time
     * restarts the two-minute cooldown that showDonate checks.
     */
    static void saveRewardTime()
    {
        try {
            File file = getRewardTimeFile();
            file.createNewFile();
            CustomApplication.writeText(String.valueOf(new Date().getTime()),file);
        }
        catch (Exception e)
        {

        }
    }
    /**
     * Last rewarded video delivered by RewardVideoLoadListener; it is held here while it plays.
     */
    static TTRewardVideoAd rewardVideoAd;
    /**
     * Entry point outside the menu, so VIP users skip straight to onFinish.
     */
    public static void requestDonate(Activity activity, Finishable onFinish){
        showDonate(activity, onFinish,false);
    }
    /**
     * Each early exit calls onFinish itself. The order is: ad period off → finish; VIP and not
     * from the menu → finish; cooldown running → a toast for VIP or menu callers, then finish.
     * Otherwise a RewardDialog is shown, worded by VIP status, and from then on onFinish is called
     * by the load or playback listeners.
     */
    public static void showDonate(Activity activity, Finishable onFinish,boolean fromMenu){
        if(!isAdPeriodActive(activity)){
            onFinish.onFinish();
            return;
        }
        boolean isVip=VipAuthManager.isVip(activity);
        if(!fromMenu && isVip){
            onFinish.onFinish();
            return;
        }
        if(!isRewardCooldownOver())
        {
            if(isVip){
                Toast.makeText(activity,"感谢您的支持，请过一会儿再打赏",Toast.LENGTH_SHORT).show();

            }
            else if(fromMenu){
                Toast.makeText(activity,"当前已开通高级功能，请过一会儿再打赏",Toast.LENGTH_SHORT).show();

            }
            onFinish.onFinish();
            return;
        }

        String msg=isVip?"通过观看完一段视频来打赏开发者，感谢支持":"通过观看完一段广告视频，可以获取一次VIP专业版全部高级功能";
        String title=isVip?"打赏开发者":"开通高级功能";
        // The same activity serves both as the dialog's owner and as the activity that shows the
        // reward video.
        RewardDialog d=new RewardDialog(activity,title,msg,activity,onFinish,isVip);
        d.show();
    }

    /**
     * True for Wi-Fi, or for a mobile network whose extra info is not blank; every other case
     * counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        int nt = getNetworkType(context);
        return nt != 0;
    }

    /**
     * Set by VersionFetcher from a server flag: false only when the reply is exactly "0", and
     * fetch failures reset it to true. It is left untouched when isPaid is set.
     */
    public static boolean remindOnUpdate=true;
    /**
     * Updated as a side effect of isAdAllowed: true when the ad period is active and the user is
     * VIP.
     */
    public static boolean isPaid=false;

    /**
     * Ads show only while the ad period is active and the user is not VIP. When the period is
     * inactive, isPaid keeps its previous value.
     */
    public static boolean isAdAllowed(Context context)
    {
        boolean ok= isAdPeriodActive(context);
        if(ok) {
            ok = !VipAuthManager.isVip(context);
            isPaid=!ok;
        }

        return ok;
    }

    /**
     * Before the fixed cutoff, the result depends on network access and then on the remote channel
     * flag; from the cutoff on it is always true, even offline. If parsing fails, the cutoff stays
     * at the epoch, so now is never before it and the result is true.
     */
    public static boolean isAdPeriodActive(Context context)
    {
        boolean adAllowTime = true;
        SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd_HHmmss");

        String cutoffText="20231027_180000";
        Date cutoff=new Date(0);
        try {
            cutoff=format.parse(cutoffText);
        } catch (ParseException e) {

        }
        Date now=new Date();

        if (now.before(cutoff)){
            // Network is checked first, so the channel fetch is attempted only when online.
            adAllowTime = isNetworkAvailable(context);
            if(adAllowTime)
            {
                adAllowTime=loadChannelAdFlag(context);
            }
        }
        return adAllowTime;
    }


    /**
     * An instance method, so UpdateDialog reaches it through VersionCheckHandler.helper.
     * startActivity throws ActivityNotFoundException when no app handles the URL.
     */
    final void openUrl(Context ctx,String url)
    {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ctx.startActivity(intent);

    }

    /**
     * Worker thread that fetches the server version and a download line, posts both to the
     * handler, then refreshes remindOnUpdate and clears versionCheckRunning.
     */
    private class VersionFetcher extends Thread{
        public VersionFetcher(Handler handler, String codeId){
            this.handler=handler;
            this.codeId=codeId;
        }
        private Handler handler;
        private String codeId="";
        @Override
        public void run() {
            String newVersion=null;
            String url=null;
            String msg="";
            try {
                newVersion= fetchText("http://server.example/version/ver_" +codeId+ ".txt");
                String dz= fetchText("http://server.example/version/url_" +codeId+ ".txt");
                // The reply is split on "####": part 0 is the download URL, and part 1, when there
                // are exactly two parts, is the update message. "U####M" gives url U and message
                // M; a reply without the separator gives only the url and an empty message.
                String [] strings=dz.split("####");
                url=strings[0];
                if(strings.length==2){msg=strings[1];}

            }catch (Exception e){
                // Any failure, including a failed second fetch, drops both values, so the handler
                // receives a null payload.
                newVersion=null;
                url=null;
            }


            Message message=new Message();

            // The payload is {version, url, message}; VersionCheckHandler and UpdateDialog read
            // indexes 0, 1 and 2.
            if(newVersion!=null){message.obj=new String[]{newVersion,url,msg};}
            else {message.obj=null;}

            // The message is handled on the handler's own thread, so the dialogs are shown there
            // and not on this worker.
            handler.sendMessage(message);


            // Paid users keep their current remindOnUpdate; everyone else gets it from the server
            // flag.
            if(!isPaid) {
                try {
                    remindOnUpdate = !fetchText("http://server.example/version/naozhong_shengji_show.txt").equals("0");
                } catch (Exception e) {
                    remindOnUpdate = true;
                }
            }

            // Cleared last, after the reminder flag is set, so a new check can start only once
            // this run is done.
            versionCheckRunning=false;
        }
    }

    /**
     * Static guard shared by all AdHelper instances; it keeps a second check from starting while a
     * fetch thread is in flight.
     */
    private static boolean versionCheckRunning =false;

    /**
     * manual controls feedback: offline, a manual check shows a not-connected tip, and
     * VersionCheckHandler shows the no-update tip only for manual checks. The fetch ID is the
     * package name plus "_" plus the UMENG_CHANNEL meta-data value: package P with channel C gives
     * "P_C", and without the value it is just P.
     */
    public void checkVersion(Activity activity, final boolean manual){
        if(versionCheckRunning) return;

        String packageName=activity.getPackageName();
        if(isNetworkAvailable(activity)) {

            String channelId=null;
            // Missing meta-data throws here and is swallowed, leaving channelId null.
            try {
                ApplicationInfo appInfo = activity.getPackageManager()
                        .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                channelId = appInfo.metaData.getString("UMENG_CHANNEL");

            }
            catch (Exception e){

            }
            final String cid = (channelId != null ? packageName + "_" + channelId : packageName);
            // If the version code cannot be read, nothing starts and versionCheckRunning stays
            // false.
            try {
                final int versionCode = activity.getApplicationContext().getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0).versionCode;

                final VersionCheckHandler handler = new VersionCheckHandler(this, versionCode,manual, activity);
                versionCheckRunning=true;
                new VersionFetcher(handler, cid).start();
            } catch (Throwable e) {
            }
        }
        else if(manual){
            new TipDialog(activity,activity.getResources().getString(R.string.tishi),activity.getResources().getString(R.string.weilianjie)) {
                @Override
                protected void onOkClicked() {

                }
            }.show();
        }
    }

    //返回 0：无网络，1：WIFI，2：移动网络
    private static int getNetworkType(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null)
        {
            return 0;
        }
        int nType = networkInfo.getType();
        // A mobile connection with null or blank extra info, and any type other than mobile or
        // Wi-Fi, falls through to 0, so isNetworkAvailable reports it as offline.
        if (nType == ConnectivityManager.TYPE_MOBILE)
        {
            String extraInfo = networkInfo.getExtraInfo();
            if (extraInfo != null && extraInfo.trim().length() != 0)
            {
                return 2;
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI)
        {
            return 1;
        }
        return 0;
    }
    /**
     * Returns the flag as it stands now while a background thread fetches this channel's flag
     * file, so the answer helps only later calls. For example, the first call returns false and
     * starts a fetch; once the server has replied "1", later calls return true at once. Each call
     * made while the flag is false starts another fetch.
     */
    public static boolean loadChannelAdFlag(Context context)
    {
        if(enabled)return true;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            final String channelId = appInfo.metaData.getString("UMENG_CHANNEL");

            new Thread(){
                @Override
                public void run() {
                    try {
                        String r= fetchText("http://server.example/qudao/xhnz/" +channelId+ ".txt");
                        enabled = r.equals("1");
                    } catch (Exception e) {

                    }
                }
            }.start();
        } catch (PackageManager.NameNotFoundException e) {

        }
        return enabled;
    }

    /**
     * Destroys each cached banner and then empties the map; exceptions are swallowed.
     */
    public static void destroyBannerAds()
    {
        try {
            for(TTNativeExpressAd ad:bannerAds.values())
            {
                ad.destroy();
            }
            bannerAds.clear();
        }
        catch (Exception e){

        }
    }

    /**
     * copyStream closes both streams; any failure is rethrown as a plain Exception carrying only
     * the message.
     */
    public static void copyFile(File src, File dst) throws Exception
    {
        try {
            copyStream(new FileInputStream(src), new FileOutputStream(dst));
        }
        catch (Throwable e)
        {
            throw new Exception(e.getMessage());
        }
    }

    public static void copyStream(InputStream input, OutputStream output) throws Exception
    {
        try {
            // Copies in 1 KB chunks until read returns -1. The finally block closes both streams
            // even on failure and ignores errors from close.
            byte [] buffer=new byte[1024];
            int read;
            while ((read=input.read(buffer))!=-1)
            {
                output.write(buffer,0,read);
            }
        }
        catch (Throwable e)
        {
            throw new Exception(e.getMessage());
        }
        finally {
            try {
                input.close();
            } catch (IOException e) {
            }
            try {
                output.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Decodes a single read of at most 512 bytes as GBK, so it fits short replies such as a
     * version number or a flag. A connect timeout of 0 means wait without limit. An empty body
     * makes read return -1; copyOfRange then throws, and the callers' catch blocks treat that as a
     * failed fetch.
     */
    public static String fetchText(String urlString) throws IOException
    {

        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(0);
        conn.setDoInput(true);
        conn.connect();
        InputStream input = conn.getInputStream();


        byte [] buffer=new byte[512];
        int a=input.read(buffer);
        input.close();
        conn.disconnect();
        return new String(Arrays.copyOfRange(buffer,0,a),"GBK");
    }

    /**
     * Wires render and dislike handling for one banner. The rendered view replaces the layout's
     * contents, the SDK's own dislike callback clears the slot and drops the cache key, and
     * download-type ads also get a listener with empty callbacks.
     */
    private static void bindBannerAd(final Activity activity, final LinearLayout bannerLayout, TTNativeExpressAd ad,String key)
    {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {

                // Clearing first keeps the slot to a single ad view.
                bannerLayout.removeAllViews();

                bannerLayout.addView(view);

            }
        });
        // false selects the SDK dislike callback path rather than CustomDislikeDialog.
        setDislike(activity,bannerLayout, ad, false,key);
        //仅下载类广告设置下载监听
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }
        });


    }
    /**
     * On the custom path, an ad without filter words gets no dialog at all, and choosing a word
     * only clears the view. On the SDK callback path, the key is also removed from bannerAds.
     */
    private static void setDislike(Activity activity, final LinearLayout bannerLayout, final TTNativeExpressAd ad, boolean customDialog, final String key){

        if(customDialog) {
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }
            CustomDislikeDialog dislikeDialog = new CustomDislikeDialog(activity, dislikeInfo);
            dislikeDialog.setFilterWordListener(new CustomDislikeDialog.FilterWordListener() {
                @Override
                public void onFilterWordSelected(FilterWord filterWord) {
                    bannerLayout.removeAllViews();
                }
            });
            dislikeDialog.setPersonalizeListener(new CustomDislikeDialog.PersonalizeListener() {
                @Override
                public void onPersonalizeClick(PersonalizationPrompt personalizationPrompt) {

                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                bannerLayout.removeAllViews();
                // Dropping the key lets a later non-forced load request a fresh banner for this
                // slot.
                bannerAds.remove(key);
            }
            @Override
            public void onCancel() {

            }

            @Override
            public void onShow() {

            }
        });


    }
}
