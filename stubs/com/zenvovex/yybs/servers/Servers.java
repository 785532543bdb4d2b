package com.zenvovex.yybs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement for the outside servers the app calls at fixed addresses; stubs/hosts points their
 * names at 127.0.0.1 (-Djdk.net.hosts.file). start() runs them on daemon threads:
 * - port 80: the version server (server.example), the holiday list (holiday-data.example), the
 *   privacy policy page (policy.example) and the
 *   licence server (license.example/service1/). Each serves the file stubs/data/<host><path> (a
 *   test may name another folder in the system property servers.data) as it is (readers that
 *   compare the body untrimmed need files without a final newline). The licence server always
 *   refuses: whatever it has no file for (validateKey, storeKU, signOrder, authInfo)
 *   answers "0".
 * - port 443: the speech server (openapi.baidu.com/oauth/2.0/token, tsn.baidu.com/text2audio). The
 *   token answer is JSON, a refresh token listed before the access token; text2audio answers 404
 *   to any other token. The text (tex) is spoken by espeak-ng (Mandarin, per=1 male voice, else
 *   female) and returned as mp3 (lame). Certificate: stubs/tts-key.p12; the JVM trusts it with
 *   -Djavax.net.ssl.trustStore=stubs/tts-trust.p12 -Djavax.net.ssl.trustStorePassword=servers.
 */
public class Servers {

	/** Once per JVM: each Robolectric sandbox loads this class anew, so the flag is a system property. */
	public static synchronized void start() throws Exception {
		if (System.getProperty("servers.started") != null)
			return;
		final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		http.createContext("/", Servers::serveFile);
		final HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream("stubs/tts-key.p12"), "servers".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "servers".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", Servers::speak);
		http.setExecutor(Executors.newCachedThreadPool(Servers::daemon));
		https.setExecutor(Executors.newCachedThreadPool(Servers::daemon));
		// The servers' own threads take the daemon flag of the thread that starts them.
		Thread starter = daemon(() -> {
			http.start();
			https.start();
		});
		starter.start();
		starter.join();
		System.setProperty("servers.started", "true");
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		return t;
	}

	private static void serveFile(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
		File file = new File(System.getProperty("servers.data", "stubs/data"), host + ex.getRequestURI().getPath());
		if (file.isFile())
			send(ex, Files.readAllBytes(file.toPath()));
		else if (host.equals("license.example"))
			send(ex, "0".getBytes());
		else
			send(ex, null);
	}

	private static void speak(HttpExchange ex) throws IOException {
		if (ex.getRequestURI().getPath().equals("/oauth/2.0/token")) {
			send(ex, "{\"refresh_token\":\"renew\",\"expires_in\":2592000,\"access_token\":\"local\"}".getBytes("UTF-8"));
			return;
		}
		String text = null, per = "0", tok = null;
		for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
			if (pair.startsWith("tex="))
				text = URLDecoder.decode(pair.substring(4), "UTF-8");
			if (pair.startsWith("per="))
				per = pair.substring(4);
			if (pair.startsWith("tok="))
				tok = pair.substring(4);
		}
		if (!ex.getRequestURI().getPath().equals("/text2audio") || text == null || !"local".equals(tok)) {
			send(ex, null);
			return;
		}
		Process speech = new ProcessBuilder("sh", "-c", "espeak-ng -v cmn" + (per.equals("1") ? "" : "+f3")
				+ " --stdout | lame --quiet - -").start();
		try (OutputStream stdin = speech.getOutputStream()) {
			stdin.write(text.getBytes("UTF-8"));
		}
		send(ex, speech.getInputStream().readAllBytes());
	}

	/** A null body answers 404. */
	private static void send(HttpExchange ex, byte[] body) throws IOException {
		if (body == null || body.length == 0) {
			ex.sendResponseHeaders(body == null ? 404 : 200, -1);
		} else {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}
}
