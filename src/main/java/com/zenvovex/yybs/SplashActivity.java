/*
 * Launch screen that either shows a full or half-screen splash ad through TTAdSdk or, for VIP
 * users or when ads are not allowed, waits briefly. It then opens NongliActivity unless the
 * launching intent sets openmain to false. onCreate checks the privacy agreement first, and
 * acceptance leads to startSplash, which loads the ad or schedules the short wait. Ad errors,
 * timeouts, skips and countdown ends all finish the activity, except while the click-eye view is
 * showing, a state kept in the shared ClickEyeManager singleton. The nested listener classes hold
 * the activity only through soft or weak references.
 */
package com.zenvovex.yybs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.ISplashClickEyeListener;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.clickeye.ClickEyeManager;
import com.zenvovex.yybs.tool.PrivacyAgreementDialog;
import com.zenvovex.yybs.unit.AdHelper;
import com.zenvovex.yybs.zhi.VipAuthManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SplashActivity extends Activity {

	private FrameLayout splashContainer;
	/**
	 * Set in onStop; onResume uses it to tell a return after a stop, such as after an ad click
	 * opened another screen, from the first resume.
	 */
	private boolean stopped = false;

	private SplashClickEyeHandler clickEyeListener = null;
	private ClickEyeManager clickEyeManager = null;

	private TTSplashAd splashAd;
	private TTAdNative adNative;

	/**
	 * Passed to AdSlot.Builder.setCodeId as the slot the splash ad is loaded for.
	 */
	private String codeId = AdHelper.getPlatformAppId();

	private boolean useExpressAd = false;// 代码位是否使用模板广告

	private boolean halfSizeMode = false;// 是否使用半屏开屏布局

	private LinearLayout halfSizeLayout;
	private FrameLayout halfSizeContainer;

	private boolean clickEyeEnabled = false;// 是否使用点睛

	/**
	 * Cleared for VIP users or when ads are disallowed; decides whether the flow after permissions
	 * goes to the ad SDK or to the plain wait.
	 */
	private boolean needsAdLoad = true;
	private boolean openMain = true;// 结束后是否打开主界面

	private int splashDelayMs = 200;// 不加载广告时的最短停留时间(毫秒)
	/**
	 * Set only on the no-ad path, which is also the only path that reaches scheduleFinish.
	 */
	private long startTimeMillis = 0;// 开始计时的时间

	/**
	 * Bound to the main looper so the delayed finish runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@TargetApi(Build.VERSION_CODES.M)
	private void requestMissingPermissions(Set<String> requestPermissions) {
		List<String> missing = new ArrayList<String>();
		for (String requestPermission : requestPermissions) {
			if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(requestPermission)) {
				missing.add(requestPermission);
			}
		}
		// startSplash passes an empty set, so this branch runs in that case and the flow continues
		// at once.
		if (0 == missing.size()) {
			if (needsAdLoad) {
				initAdSdk();
			} else {
				scheduleFinish();
			}
		} else {
			String[] permissions = new String[missing.size()];
			missing.toArray(permissions);
			requestPermissions(permissions, 1024);
		}
	}

	/**
	 * fromClick is true when the user has just accepted the agreement in the dialog; only then,
	 * and on Android M or later, does the flow pass through requestMissingPermissions.
	 */
	private void startSplash(boolean fromClick) {
		HashSet<String> permissions = new HashSet<String>();
		if (VipAuthManager.isVip(this) || !AdHelper.isAdAllowed(this)) {
			// The no-ad wait is cut to 100 ms from the 200 ms default.
			splashDelayMs = 100;
			needsAdLoad = false;
			startTimeMillis = System.currentTimeMillis();
			if (fromClick) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestMissingPermissions(permissions);
				} else {
					scheduleFinish();
				}
			} else {
				scheduleFinish();
			}
		} else {
			if (fromClick) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestMissingPermissions(permissions);
				} else {
					initAdSdk();
				}
			} else {
				initAdSdk();
			}
		}
	}

	private void scheduleFinish() {
		long now = System.currentTimeMillis();
		long interval = 0;
		// Waits out only the part of splashDelayMs still left. With a 100 ms delay and 30 ms
		// already gone, goToMain runs after 70 ms; after more than 100 ms it runs at once.
		if (now - startTimeMillis > splashDelayMs)
			interval = 0;
		else
			interval = splashDelayMs - (now - startTimeMillis);
		Runnable run = new Runnable() {

			@Override
			public void run() {
				goToMain();
			}
		};
		handler.postDelayed(run, interval);
	}

	private void initAdSdk() {
		// The ad native object is created against this activity before loadSplashAd uses it.
		adNative = TTAdSdk.getAdManager().createAdNative(SplashActivity.this);
		loadSplashAd();
	}

	/**
	 * Receives the SDK's click-eye events. The activity is held through a SoftReference, so the
	 * listener kept by the ad does not stop it from being reclaimed.
	 */
	public static class SplashClickEyeHandler implements ISplashClickEyeListener {
		private boolean clickEyeEnabled = false;
		private SoftReference<SplashActivity> activityRef;
		private TTSplashAd splashAd;
		private View container;

		public SplashClickEyeHandler(SplashActivity splashActivity, TTSplashAd splashAd, View container, boolean clickEyeEnabled) {
			this.activityRef = new SoftReference<>(splashActivity);
			this.splashAd = splashAd;
			this.container = container;
			this.clickEyeEnabled = clickEyeEnabled;
		}

		@Override
		public boolean isSupportSplashClickEye(boolean isSupport) {

			// Stores the SDK's support flag in the shared manager, where jumpToMain and
			// finishActivity read it to stay open while the click-eye view shows.
			ClickEyeManager.getInstance().setShowing(isSupport);
			return false;
		}

		@Override
		public void onSplashClickEyeAnimationStart() {

			if (clickEyeEnabled) {
				showClickEyeView();
			}
		}

		@Override
		public void onSplashClickEyeAnimationFinish() {

			// Navigation happens only when click-eye is enabled and still showing. The manager is
			// cleared in every case, so the next load starts with no ad attached.
			ClickEyeManager clickEyeManager = ClickEyeManager.getInstance();
			boolean showing = clickEyeManager.isShowing();
			if (clickEyeEnabled && showing) {
				// 开屏finish流程
				goToMainFromClickEye();
			}
			// 清空广告
			clickEyeManager.clear();

		}

		private void goToMainFromClickEye() {

			// Each use re-reads the reference because the activity may already have been
			// reclaimed.
			if (activityRef.get() == null) {
				return;
			}

			if (activityRef.get().openMain) {
				Intent intent = new Intent(activityRef.get(), NongliActivity.class);
				activityRef.get().startActivity(intent);
			}
			activityRef.get().finish();
		}

		private void showClickEyeView() {

			// If any of the three is missing, the click-eye view is not shown.
			if (activityRef.get() == null || splashAd == null || container == null) {
				return;
			}

			ClickEyeManager clickEyeManager = ClickEyeManager.getInstance();
			ViewGroup contentLayout = activityRef.get().findViewById(android.R.id.content);
			clickEyeManager.showClickEye(container, contentLayout, contentLayout, new ClickEyeManager.ClickEyeCallback() {

				@Override
				public void onStart(int duration) {

				}

				@Override
				public void onEnd() {
					if (splashAd != null) {
						splashAd.splashClickEyeAnimationFinish();
					}
				}
			});
		}

	}

	/**
	 * Ends the splash when the ad is skipped or its countdown ends; clicks and impressions are
	 * ignored. The activity is held weakly.
	 */
	public static class AdInteractionHandler implements TTSplashAd.AdInteractionListener {

		public WeakReference<SplashActivity> activityRef;
		private boolean clickEyeActive;
		private ViewGroup container;

		public AdInteractionHandler(SplashActivity activity, boolean clickEyeEnabled, ViewGroup container) {
			this.activityRef = new WeakReference<>(activity);
			this.clickEyeActive = clickEyeEnabled;
			this.container = container;
		}

		@Override
		public void onAdClicked(View view, int type) {

		}

		@Override
		public void onAdShow(View view, int type) {

		}

		@Override
		public void onAdSkip() {
			finishActivity(clickEyeActive, container);

		}

		@Override
		public void onAdTimeOver() {
			finishActivity(clickEyeActive, container);
		}

		/**
		 * With click-eye enabled and its view showing, returns and leaves the activity open.
		 * Otherwise it clears the manager, opens the main screen if openMain is set, empties the
		 * container and finishes.
		 */
		private void finishActivity(boolean clickEyeEnabled, ViewGroup container) {

			if (activityRef.get() == null) {
				return;
			}
			ClickEyeManager clickEyeManager = ClickEyeManager.getInstance();
			boolean showing = clickEyeManager.isShowing();
			if (clickEyeEnabled) {
				if (showing) {
					return;
				}
				clickEyeManager.clear();
			}

			if (activityRef.get().openMain) {
				Intent intent = new Intent(activityRef.get(), NongliActivity.class);
				activityRef.get().startActivity(intent);
			}

			if (container != null) {
				container.removeAllViews();
			}

			activityRef.get().finish();
		}
	}

	/**
	 * Registers a click-eye handler on the ad and attaches the ad, its view and this window's
	 * decor view to the shared manager; a null ad or view skips all of it.
	 */
	private void showSplashAd(TTSplashAd splashAd, View decorView) {

		if (splashAd == null || decorView == null) {
			return;
		}

		clickEyeListener = new SplashClickEyeHandler(this, splashAd, splashContainer, clickEyeEnabled);
		splashAd.setSplashClickEyeListener(clickEyeListener);

		clickEyeManager = ClickEyeManager.getInstance();
		clickEyeManager.attach(splashAd, decorView, getWindow().getDecorView());
	}

	/**
	 * 加载开屏广告 (先加载，后布局)
	 */
	private void loadSplashAd() {

		// Resets the shared flag so that a value left from an earlier ad cannot hold jumpToMain
		// back.
		ClickEyeManager.getInstance().setShowing(false);
		AdSlot adSlot;
		// Template ads take an express view size and others an image size; both ask for 1080 by
		// 1920.
		if (useExpressAd) {
			adSlot = new AdSlot.Builder()
					//代码位ID
					.setCodeId(codeId)
					//加载开屏广告：设置LOAD
					.setAdLoadType(TTAdLoadType.LOAD)
					//设置期望的广告宽高
					.setExpressViewAcceptedSize(1080, 1920)
					.build();
		} else {
			adSlot = new AdSlot.Builder()
					//代码位ID
					.setCodeId(codeId)
					//加载开屏广告：设置LOAD
					.setAdLoadType(TTAdLoadType.LOAD)
					//设置期望的广告宽高
					.setImageAcceptedSize(1080, 1920)
					.build();
		}
		// Built once before the load and used inside the callback below; it captures
		// clickEyeEnabled and splashContainer as they are at this point.
		TTSplashAd.AdInteractionListener listener = new AdInteractionHandler(this, clickEyeEnabled, splashContainer);
		int timeOut = 5000;//广告超时时间(毫秒)
		adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

			@Override
			@MainThread
			public void onError(int code, String message) {
				jumpToMain();
			}

			@Override
			@MainThread
			public void onSplashAdLoad(TTSplashAd ad) {
				if (ad == null) {
					return;
				}
				//获取SplashView
				splashAd = ad;
				View view = ad.getSplashView();
				showSplashAd(splashAd, view);
				// Half-size mode puts the view in the half-size container and hides the full one;
				// otherwise the reverse. A missing view or container, or a finishing activity,
				// ends the splash instead.
				if (halfSizeMode) {
					if (view != null && halfSizeContainer != null && !isFinishing()) {
						halfSizeLayout.setVisibility(View.VISIBLE);
						halfSizeContainer.setVisibility(View.VISIBLE);
						if (splashContainer != null) {
							splashContainer.setVisibility(View.GONE);
						}
						halfSizeContainer.removeAllViews();
						halfSizeContainer.addView(view);
					} else {
						jumpToMain();
					}
				} else {
					if (view != null && splashContainer != null && !isFinishing()) {
						splashContainer.setVisibility(View.VISIBLE);
						if (halfSizeLayout != null) {
							halfSizeLayout.setVisibility(View.GONE);
						}
						splashContainer.removeAllViews();
						splashContainer.addView(view);
					} else {
						jumpToMain();
					}
				}

				//设置SplashView的交互监听器
				ad.setSplashInteractionListener(listener);

				// Only ads that download an app get a download listener; its callbacks just note
				// whether download progress was seen.
				if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
					ad.setDownloadListener(new TTAppDownloadListener() {
						boolean hasShow = false;

						@Override
						public void onIdle() {
						}

						@Override
						public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
							if (!hasShow) {
								hasShow = true;
							}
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
			}

			@Override
			@MainThread
			public void onTimeout() {
				jumpToMain();
			}
		}, timeOut);
	}

	/**
	 * Unlike goToMain, this stays put while the click-eye view shows and empties splashContainer
	 * before finishing.
	 */
	private void jumpToMain() {
		// 点睛展示中不退出
		boolean showing = ClickEyeManager.getInstance().isShowing();
		if (clickEyeEnabled) {
			if (showing) {
				return;
			}
			ClickEyeManager.getInstance().clear();
		}
		if (openMain) {
			Intent intent = new Intent(SplashActivity.this, NongliActivity.class);
			startActivity(intent);
		}
		if (splashContainer != null) {
			splashContainer.removeAllViews();
		}
		finish();
	}

	/**
	 * Plain exit used after the no-ad wait, with no click-eye checks.
	 */
	private void goToMain() {
		if (openMain) {
			Intent intent = new Intent(SplashActivity.this, NongliActivity.class);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Continues with the ad when one is wanted; otherwise it leaves at once, without the minimum
	 * wait.
	 */
	private void onPermissionsDone() {
		if (needsAdLoad)
			initAdSdk();
		else
			goToMain();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		splashContainer = findViewById(R.id.splash_container);
		halfSizeLayout = findViewById(R.id.splash_half_size_layout);
		halfSizeContainer = findViewById(R.id.splash_container_half_size);
		// Defaults to true, so only an explicit false keeps the main screen from opening.
		openMain = getIntent().getBooleanExtra("openmain", true);
		CustomApplication.instance.recordActivityTime();
		// A true result from checkAgreement(false) skips the agreement dialog and starts the
		// splash without the permission step.
		if(CustomApplication.instance.checkAgreement(false)){
			startSplash(false);
		}else{
			PrivacyAgreementDialog d = new PrivacyAgreementDialog(this){
				@Override
				protected void onCancelClicked() {
					String channelName = null;
					try {
						// Reads the UMENG_CHANNEL meta-data; any failure leaves the name null,
						// which leads to the exit path.
						ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
						channelName = info.metaData.getString("UMENG_CHANNEL");
					} catch (Exception exception) {
					}
					// A channel name containing this text makes declining behave like accepting,
					// so the splash continues.
					boolean debug = channelName != null && channelName.contains("sanxing");
					if (debug) {
						CustomApplication.instance.checkAgreement(true);
						startSplash(true);
						return;
					}
					// Declining otherwise finishes this activity, stops AtTimePlayService and ends
					// the process.
					SplashActivity.this.finish();
					Intent intent = new Intent(SplashActivity.this, AtTimePlayService.class);
					stopService(intent);
					System.exit(0);
				}

				@Override
				protected void onOkClicked() {
					CustomApplication.instance.checkAgreement(true);
					startSplash(true);
				}

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
				}
			};
			d.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home are consumed so the splash cannot be left by key before it finishes
		// itself.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	@SuppressLint("NewApi")
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Runs whatever the user granted or denied.
		CustomApplication.initOnce();
		onPermissionsDone();
	}
	@Override
	protected void onResume() {
		// Coming back after a stop, once the ad SDK has started, leaves the splash instead of
		// resuming the ad.
		if(stopped&&CustomApplication.instance.adSdkStarted)
			jumpToMain();
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
	}
}
