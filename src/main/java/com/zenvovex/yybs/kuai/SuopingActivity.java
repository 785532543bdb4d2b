/*
 * Full-screen slide-to-close screen shown over the lock screen. onCreate sets the layout and the
 * show-when-locked and dismiss-keyguard flags. Each onStart fills the labels, attaches the slide
 * listener and starts the animations, and starts a screen monitor when power-stop is on. Dragging
 * the slide layout far enough upward calls finish, which clears those window flags, stops the
 * monitor and the play thread, and records the activity time. Tapping the biaoquan view starts
 * playback through the application.
 */
package com.zenvovex.yybs.kuai;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.ScreenStateMonitor;
import com.zenvovex.yybs.tool.TouchFeedbackListener;
import com.zenvovex.yybs.unit.MyAdActivity;

public class SuopingActivity extends MyAdActivity implements View.OnClickListener
{
	private LinearLayout openLayout;// openLayout为接收滑动手势的布局；
	private LinearLayout slideLayout;// slideLayout为存放滑动图片的;
	private ScreenStateMonitor screenMonitor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 加载布局文件
		setContentView(R.layout.suoping_activity);
		Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void setLabels(String[] fields)
	{
		// Reads indexes 0 and 2 to 5 of the localized fields, so at least six entries are needed;
		// index 1 is not shown.
		fields=CustomApplication.localizeRiliFields(this, fields);
		TextView midtv = (TextView) this.findViewById(R.id.nltextView);
		midtv.setText(fields[0]);
		TextView lefttv = (TextView) this.findViewById(R.id.yltextView);
		lefttv.setText(fields[2]+"，"+fields[3]);
		TextView righttv = (TextView) this.findViewById(R.id.backtextView);
		righttv.setText(fields[4]);
		TextView nexttv = (TextView) this.findViewById(R.id.nexttextView);
		nexttv.setText(fields[5]);
	}
	private class SlideTouchListener implements View.OnTouchListener
	{
		int lastX, lastY;// 最后触碰点的x，y坐标
		int left = 0, top = 0, right = 0, bottom = 0;// 右边坐标相对于父容器的位置
		/**
		 * The screen size is read once when the listener is built, and onStart builds a new
		 * listener each time.
		 */
		DisplayMetrics dm = getResources().getDisplayMetrics(); // 得到显示屏的大小
		final int screenWidth = dm.widthPixels;
		final int screenHeight = dm.heightPixels - 50;// 滑动的范围
		float offsetY=0;
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			int action = event.getAction();
			switch (action)
			{
			case MotionEvent.ACTION_DOWN:
				// Raw coordinates are screen-based, so moving the layout does not shift the
				// reference point.
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// 滑动的距离
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;
				left = slideLayout.getLeft() + dx;
				top = slideLayout.getTop() + dy;
				right = slideLayout.getRight() + dx;
				bottom = slideLayout.getBottom() + dy;
				if (left < 0)
				{
					left = 0;
					right = left + slideLayout.getWidth();
				}
				if (right > screenWidth)
				{
					right = screenWidth;
					left = right - slideLayout.getWidth();
				}
				if (top < 0)
				{
					top = 0;
					bottom = top + slideLayout.getHeight();
				}
				if (bottom > screenHeight)
				{
					bottom = screenHeight;
					top = bottom - slideLayout.getHeight();
				}
				// Only non-positive offsets are applied, so the layout moves up from rest but
				// never below it. The last point is updated only when an offset is applied.
				// Example: at translation -100, a move 150 px down is refused; a later point 100
				// px below the kept point gives 0 and is applied.
				offsetY= slideLayout.getTranslationY()+dy;
				if(offsetY<=0)
				{
					slideLayout.setTranslationY(offsetY);
					// 设置滑动后的图片的位置
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
				}
				break;
			case MotionEvent.ACTION_UP:
				// On release, an offset short of -300 px springs back, and -300 or further closes
				// the screen. offsetY holds the last computed move, even a positive one that was
				// not applied, which springs back too.
				if (offsetY>-300)
				{
					slideLayout.setTranslationY(0);
				}
				else if(offsetY<=-300)
				{					
					finish();
				}
				break;
			}
			return false;
		}
	}
	@Override
	public void finish()
	{
		// Clears the two flags set in onCreate, then stops the monitor and the play thread before
		// the activity closes.
		Window window = this.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		if(this.screenMonitor!=null)
		{
			this.screenMonitor.stop();
		}
		((CustomApplication) this.getApplication()).stopPlayThread();
		CustomApplication.instance.recordActivityTime();
		super.finish();

	}
	@Override
	protected void onStart()
	{
		// Runs on every start, so each return to this screen rebuilds the listeners and
		// animations.
		String[][] fields = CustomApplication.buildRiliOptions(true, false, false, false, false, false);
		setLabels(fields[0]);
		slideLayout = (LinearLayout) this.findViewById(R.id.huadongview);
		openLayout = (LinearLayout) this.findViewById(R.id.openlayout);
		SlideTouchListener touchListener = new SlideTouchListener();
		// 设置监听
		openLayout.setOnTouchListener(touchListener);
		// Being long-clickable makes the layout take the down event, so the listener, which
		// returns false, still receives the move and up events.
		openLayout.setLongClickable(true);
		openLayout.getBackground().setAlpha(255);// 0~255透明度值

		View view=findViewById(R.id.biaoquan);
		view.setOnClickListener(this);
		view.setOnTouchListener(new TouchFeedbackListener(view));
		
		// Pulses quan between half and full opacity, 500 ms each way, forever.
		final AlphaAnimation animationQuan=new AlphaAnimation(0.5f, 1.0f);
		animationQuan.setDuration(500);
		animationQuan.setRepeatCount(Animation.INFINITE);
		animationQuan.setRepeatMode(Animation.REVERSE);
		View quan=findViewById(R.id.quanimage);
		quan.setAnimation(animationQuan);
		animationQuan.start();
		
		// Fades stopplay out once over 1500 ms; the listener below restarts it.
		final AlphaAnimation animationStopPlay=new AlphaAnimation(1.0f, 0f);
		animationStopPlay.setDuration(1500);
		animationStopPlay.setRepeatCount(0);
		View stop=findViewById(R.id.stopplay);
		stop.startAnimation(animationStopPlay);
		
		// Moves weiyiview from 20 px below its place to 80 px above it over 1500 ms, repeating;
		// each repeat restarts the stopplay fade so both stay in step.
		final TranslateAnimation animation=new TranslateAnimation(0, 0, 20, -80);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(1500);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setFillAfter(false);
		findViewById(R.id.weiyiview).startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation)
			{}
			public void onAnimationRepeat(Animation animation)
			{
				animation.reset();
				animationStopPlay.reset();
				findViewById(R.id.stopplay).startAnimation(animationStopPlay);
			}
			public void onAnimationEnd(Animation animation)
			{
			}
		});
		// Resets any drag left over from before the activity stopped.
		slideLayout.setTranslationY(0);
		// With power-stop enabled, turning the screen off stops playback. The monitor of an
		// earlier start is stopped before a new one replaces it.
		if(this.screenMonitor!=null)
		{
			this.screenMonitor.stop();
		}
		if(CustomApplication.instance.getPowerStopEnabled())
		{
			this.screenMonitor=new ScreenStateMonitor(this);
			screenMonitor.start(new ScreenStateMonitor.ScreenStateListener()
			{
				public void onUserPresent()
				{
				}
				public void onScreenOn()
				{
				}
				public void onScreenOff()
				{
					CustomApplication.instance.stopPlayThread();
				}
			});
		}
		super.onStart();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// 不保存实例状态
	}
	
	@Override
	public void onClick(View view)
	{
		if(view.getId()==R.id.biaoquan)
		{
			CustomApplication.instance.playSuoping(this);
		}
	}
}
