/*
 * Plain HTTP access to the license server. fetchText reads a short text reply and downloadBytes
 * reads a whole body. payOrder chains both: it checks a server switch file, downloads a signed
 * order string and passes it to the Alipay PayTask. The other classes build their endpoints from
 * baseUrl.
 */
package com.zenvovex.yybs.zhi;

import android.app.Activity;
import android.os.Build;

import com.alipay.sdk.app.PayTask;
import com.dsocial.dzpq.all.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Map;

public class ServerApi {

    /**
     * priceUrl is built once from this value when the class is initialised, so reassigning baseUrl
     * later changes the other endpoints but not priceUrl.
     */
    public static String baseUrl = "http://license.example/service1/";

    public static final String priceUrl = baseUrl + "getJiage";

    /**
     * Reads the reply with a single read into a 512-byte buffer and decodes it as GBK, so only the
     * first chunk received is returned; a connect timeout of 0 means waiting without limit.
     */
    public static String fetchText(String infoUrl) throws IOException {
        URL url = new URL(infoUrl);
        URLConnection conn = url.openConnection();
        HttpURLConnection httpconn = (HttpURLConnection)conn;
        httpconn.setConnectTimeout(0);
        httpconn.setDoInput(true);
        httpconn.connect();
        InputStream is = httpconn.getInputStream();
        byte[] b = new byte[512];
        int len = is.read(b);
        is.close();
        httpconn.disconnect();
        byte[] validBytes = Arrays.copyOfRange(b, 0, len);
        return new String(validBytes, "GBK");
    }

    public static Map<String, String> payOrder(Activity activity, String exinfo, String userId) throws Exception {
        // Below SDK 29, extra info longer than 128 characters is refused with the localized
        // failure text.
        if(Build.VERSION.SDK_INT < 29 && exinfo.length() > 128) {
            String strId = activity.getResources().getString(R.string.zhuceshibai);
            throw new Exception(strId);
        }

        // Defaults to "1": if the switch file cannot be fetched, payment continues, and only an
        // explicit "0" stops it.
        String needPayText = "1";
        try {
            String nzurl = ServerApi.baseUrl + "nz_cn_zhifu.txt";                 //读取nz_cn_zhifu.txt来判读服务器状态0“停止支付”，1“正常”
            needPayText = ServerApi.fetchText(nzurl);
        } catch (Exception e) {}
        if(needPayText.equals("0")){
            String strId = activity.getResources().getString(R.string.tingzhizhifu);
            throw new Exception(strId);
        }

        // Any failure here, from the download through payV2, is reported with the network-error
        // text and the cause is dropped.
        try {
            String url = baseUrl + "signOrder?" + "&ExInfo=" + exinfo;
            byte[] payInfo = downloadBytes(url);
            String payString = new String(payInfo, "UTF-8");
            PayTask alipay = new PayTask(activity);
            Map<String, String> result = alipay.payV2(payString, true);
            // Adds the caller's user id to the Alipay result map.
            result.put("user_id", userId);
            return result;
        } catch (Exception e) {
            String strId = activity.getResources().getString(R.string.wangluoyichang);
            throw new Exception(strId);
        }
    }

    public static byte[] downloadBytes(String url) throws IOException {
        URL connection = new URL(url);
        URLConnection urlConnection = connection.openConnection();
        InputStream inputStream = urlConnection.getInputStream();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // Reads through a 1 MiB buffer until read returns 0 or -1, collecting every chunk.
        byte[] buffer = new byte[1024 * 1024];
        int len = inputStream.read(buffer);
        while (len > 0) {
            outputStream.write(buffer, 0, len);
            len = inputStream.read(buffer);
        }
        inputStream.close();
        byte[] result = outputStream.toByteArray();
        outputStream.close();
        return result;
    }
}
