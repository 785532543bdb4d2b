/*
 * Shows a policy page in a WebView behind a loading dialog. onCreate sets up the handler and the
 * WebView before calling loadPrivatePage. That method's background thread hands the URL to the
 * handler, so loadUrl runs on the main thread. Page progress above 90 dismisses the dialog.
 */
package com.zenvovex.yybs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.tool.TouchFeedbackListener;

// 隐私设置
public class PrivateActivity extends Activity {
	
	/**
	 * Created in onCreate on the main thread, so its messages are handled there. handleMessage
	 * uses webView, which is assigned before any message is sent.
	 */
	private Handler handler;
	private WebView webView;
	LoadingDialog loadingDialog;
	
	/**
	 * The dialog is created and shown before the URL is sent, so it exists by the time page
	 * progress calls cancel on it.
	 */
	private void loadPrivatePage() {		
		loadingDialog = new LoadingDialog(PrivateActivity.this);
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		// 加载隐私政策页面
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.obj = "http://policy.example/private-naozhong.html";
				handler.sendMessage(msg);
				loadingDialog.startCountdown(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}, 5);
			};
		}.start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_activity_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 需要4.4或以上的版本支持
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		final ImageView backView = (ImageView) findViewById(R.id.backview);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backView.setOnTouchListener(new TouchFeedbackListener(backView));
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				webView.loadUrl((String) msg.obj);
			}
		};
		
		webView = (WebView) findViewById(R.id.taifengwebview);
		try {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			// Links load inside this same WebView instead of leaving the app, because returning
			// true tells the WebView the URL was handled.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
	
			});	
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					if(newProgress > 90) {
						loadingDialog.cancel();
					}
				}	
			});
			// Runs last, so the handler, webView and both clients are set when the URL arrives.
			// Any error thrown during this setup is caught, and the screen stays open with its
			// back arrow.
			loadPrivatePage();
		} catch(Throwable e) {
		}
	}
	
	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy so that it is released together with the
		// activity.
		if(webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
	
}
