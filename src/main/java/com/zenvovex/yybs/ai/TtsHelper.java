/*
 * Turns text into a speech audio file through an HTTP text-to-speech service. showTtsDialog opens
 * a confirmation dialog, which can lead to synthesizeToFile on a worker thread. That method
 * fetches an access token with fetchText, builds the synthesis URL with the device id from
 * getCuid, downloads the audio with download and writes it to the record path. Failures surface
 * only as a false return, never as exceptions. The device id is cached in the static cuid field
 * for the rest of the process.
 */
package com.zenvovex.yybs.ai;

import android.net.Uri;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.unit.AdHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

public class TtsHelper {

    /**
     * Null until getCuid reads or creates the id; shared by all callers in the process.
     */
    public static String cuid;

    /**
     * Buffers the whole body in memory. Connecting or a read that waits more than 15 s throws. The
     * loop ends when read() returns -1 at end of stream.
     */
    public static ByteArrayOutputStream download(String url) throws IOException {
        URL address = new URL(url);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        HttpURLConnection conn = (HttpURLConnection) address.openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setDoInput(true);
        conn.connect();
        InputStream iStream = conn.getInputStream();
        try {
            byte[] buffer = new byte[64 * 1024];
            while (true) {
                int len = iStream.read(buffer);
                if (len <= 0) {
                    break;
                }
                baos.write(buffer, 0, len);
            }
        } finally {
            iStream.close();
            conn.disconnect();
        }
        return baos;
    }

    /**
     * Returns an id cached in memory and stored in tts.opt as GBK. The first call writes a random
     * UUID to that file. An empty file or a blank first line gives a fresh UUID for this process
     * only, and the file is not rewritten. Any exception returns the fixed string
     * "com.zenvovex.android", which is not cached.
     */
    public static String getCuid() {
        try {
            if (cuid == null) {
                File file = new File(AdHelper.getAppDir() + "tts.opt");
                if (file.exists() == false) {
                    BufferedWriter bw = new BufferedWriter(
                            new OutputStreamWriter(new FileOutputStream(file),
                                    "gbk"));
                    UUID uuid = UUID.randomUUID();
                    cuid = uuid.toString();
                    bw.write(cuid);
                    bw.close();
                } else {
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(new FileInputStream(file),
                                    "gbk"));
                    cuid = br.readLine();
                    if (cuid == null || cuid.trim().isEmpty())
                        cuid = UUID.randomUUID().toString();
                    br.close();
                }
            }
            return cuid;
        } catch (Exception ignored) {

        }
        return "com.zenvovex.android";

    }

    /**
     * Returns the whole body decoded as UTF-8, or an empty string for an empty body. Returns null
     * when the URL is malformed or any I/O step fails.
     */
    private static String fetchText(String strUrl) {
        StringBuffer sb = new StringBuffer();
        URL url;
        URLConnection conn;
        InputStream stream = null;
        ByteArrayOutputStream ostream;
        byte[] buffer;
        int len;
        try {
            url = new URL(strUrl);
            conn = url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            stream = conn.getInputStream();
            ostream = new ByteArrayOutputStream();
            // The body grows in a ByteArrayOutputStream, so responses larger than this 1 MB buffer
            // are still read in full across several reads.
            buffer = new byte[1024 * 1024];
            len = stream.read(buffer);
            while (len > 0) {
                ostream.write(buffer, 0, len);
                len = stream.read(buffer);
            }
            sb.append(new String(ostream.toByteArray(), "UTF-8"));
        } catch (MalformedURLException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * Blank or whitespace-only text returns without a dialog, and null text throws. The listener
     * also serves as the dialog's host Activity and as the source of its strings.
     */
    public static void showTtsDialog(OnTTSListener listener, String ttsText, String label) {
        if (ttsText.trim().isEmpty())
            return;
        String recordPath = CustomApplication.getRecordPath(label);
        TtsConfirmDialog dialog = new TtsConfirmDialog(listener, listener.getResources().getString(R.string.tishi),
                listener.getResources().getString(R.string.ttsxunwen),
                listener, ttsText, recordPath);
        dialog.show();
    }

    /**
     * Returns true only after the audio bytes are written to outFile, which is overwritten. A
     * failed token request, a missing token, or any exception during download or writing gives
     * false.
     */
    static boolean synthesizeToFile(String text, String outFile) {
        String response = fetchText("https://openapi.baidu.com/oauth/2.0/token" +
                "?grant_type=client_credentials&client_id=YOUR_CLIENT_ID" +
                "&client_secret=YOUR_CLIENT_SECRET");
        if (response == null)
            return false;
        // The token is the quoted value of the access_token key. For {"access_token":"abc",...} it
        // is abc.
        int idx = response.indexOf("\"access_token\":\"");
        String token = null;
        if (idx != -1) {
            // 16 is the length of the searched marker, so the cut starts at the token's first
            // character.
            response = response.substring(idx + 16);
            idx = response.indexOf("\"");
            if (idx != -1) {
                token = response.substring(0, idx);
            } else {
                return false;
            }
        } else {
            return false;
        }
        // The per-device id from getCuid goes into every request; it falls back to the fixed
        // string when the id file cannot be read or written.
        String url = "https://tsn.baidu.com/text2audio?lan=zh&ctp=1&cuid="
                + getCuid();
        url += "&tok=" + token;
        // Uri.encode percent-encodes the text so spaces, ampersands and non-ASCII characters
        // cannot break the query string.
        url += "&tex=" + Uri.encode(text);
        // Voice 1 is requested only when getYuyinType() returns 2; every other setting requests
        // voice 0.
        url += "&vol=9&per=" + (CustomApplication.instance.getYuyinType() == 2 ? 1 : 0) + "&spd=5&pit=5";
        try {
            ByteArrayOutputStream baos = download(url);
            if (baos == null) {
                return false;
            }
            File file = new File(outFile);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.close();
        } catch (Exception e) {

            return false;
        }
        return true;
    }
}
