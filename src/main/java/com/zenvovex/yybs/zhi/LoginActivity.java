/*
 * Screen for buying or confirming a license. The agreement checkbox gates the pay button. onCreate
 * starts a background price load and runs startPayment(false) to check for an existing license;
 * the pay button runs startPayment(true) to place an order. Both paths do their work on a new
 * thread and report through payHandler on the main thread. what=1 carries the order result map,
 * and what=2 carries toast text, with arg2 1234 meaning the license is confirmed. The accountId
 * field links the two paths: the check path fills it in, and the pay path orders only when it is
 * set.
 */
package com.zenvovex.yybs.zhi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.PrivateActivity;
import com.zenvovex.yybs.XieyiActivity;
import com.zenvovex.yybs.tool.ConfirmDialog;
import com.zenvovex.yybs.tool.TouchFeedbackListener;
import com.zenvovex.yybs.unit.AdHelper;

import java.util.Map;

public class LoginActivity extends AlarmLiveListener implements OnClickListener
{
	/**
	 * Static, so it is shared by every instance. A screen opened while a load is still running
	 * skips loading and keeps the button's default text.
	 */
	private static boolean priceLoading;//主要用于判断是否重复加载
	
	private CheckBox agreeCheckBox;
	private Button payButton;
	/**
	 * Written on the check thread and read on the pay thread. It stays null until the check path
	 * has fetched an id.
	 */
	private String accountId=null;
	

	
	/**
	 * Created while the activity is being built on the main thread, so its messages are handled
	 * there and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler payHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			
			switch (msg.what)
			{
			// On "9000", the user_id is saved and the controls are disabled before finishing. If
			// saving throws, its message is shown but the screen still finishes.
			case 1:
			{
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) msg.obj;

				PayResult resultC = new PayResult(map);
				resultC.parseResult();
				// 判断resultStatus 为"9000"则代表支付成功
				String resultStatus = resultC.getResultStatus();

				if (TextUtils.equals(resultStatus, "9000"))
				{
					
					String strChenggong = LoginActivity.this.getResources().getString(R.string.zhifuchenggong);
	            	
					 try
					 {
						//保存返回的用户id
						  String zhifubaoid= map.get("user_id");
						  VipAuthManager.saveTimeId(zhifubaoid);
						  
					        Toast.makeText(LoginActivity.this,strChenggong, Toast.LENGTH_LONG).show();
					 }
					 catch(Exception e)
					 {
						 Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
					 }
					 
					AdHelper.destroyBannerAds();
					agreeCheckBox.setEnabled(false);
					payButton.setEnabled(false);
					payButton.setBackgroundResource(R.drawable.music_button_none);	

					finish();//重复点击没意义了，直接finish

				}
				else
				{
					// 判断resultStatus 为非"9000"则代表可能支付失败
					String strShibai = LoginActivity.this.getResources().getString(R.string.zhifushibai);
					String shibaiMsg=strShibai;
					if(msg.obj instanceof String)
					{
						shibaiMsg=LoginActivity.this.getResources().getString(R.string.zhifushibai)+":"+(String)msg.obj;
					}
					Toast.makeText(LoginActivity.this,shibaiMsg, Toast.LENGTH_LONG).show();
				}
			}
				break;
			case 2:			
				Toast.makeText(LoginActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
				// Only the successful license check sets 1234. Not-paid and exception messages
				// just show a toast.
				if(msg.arg2==1234)
				{
					agreeCheckBox.setEnabled(false);
					payButton.setEnabled(false);
					payButton.setBackgroundResource(R.drawable.music_button_none);	

					finish();//重复点击没意义了，直接finish
				}
				
				break;				
			default:
				break;
			}
		};
	};
	
	
	//ignoreHuaWei为true且已取得账号时发起支付，否则校验已有授权
	private void startPayment(final boolean ignoreHuaWei) 
	{
		// The outer catch covers resource lookup and thread start failures. Its dialog's OK button
		// opens the system app-details settings for this package.
		try
		{
		final String str_yiyouxuke_shebei=LoginActivity.this.getResources().getString(R.string.yiyouxuke);
		Runnable payRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					
					// A pay tap placed before the check has set accountId falls into the check
					// branch below instead of ordering.
					if(ignoreHuaWei&&accountId!=null)
				    {
						Map<String, String> result;

				        result = ServerApi.payOrder(LoginActivity.this,accountId, accountId);
				        
						Message msg = new Message();
						msg.what = 1;

						msg.obj = result;

						payHandler.sendMessage(msg);
				    }
					else
					{				
						accountId = VipAuthManager.fetchUserId(LoginActivity.this);	
						// When the fetched id equals the stored cancel flag, validation is skipped
						// and the not-paid message is posted.
						if(!VipAuthManager.readCancelFlag().equals(accountId))
						{
				        	// The old-SDK path calls DeviceLicense.validateAsync and then calls
				        	// validateAuth only when isVip is false. The other path always calls
				        	// validateAuth.
				        	if(VipAuthManager.isOldSdk())
				        	{
				            	DeviceLicense.validateAsync(LoginActivity.this,LoginActivity.this);
				            
				        		if(!VipAuthManager.isVip(LoginActivity.this))
				        		{
				        			VipAuthManager.validateAuth(LoginActivity.this,accountId,true);
				        		}
				        	}				        	
				        	else
				        	{
				        		VipAuthManager.validateAuth(LoginActivity.this,accountId,true);
				        	}
						
		    		// Success saves the id and removes the banner ads. It then posts what=2 with
		    		// arg2 1234 so the main thread disables the controls and finishes.
		    		if(VipAuthManager.isTimeIdValid())
		    		{
		    			VipAuthManager.saveTimeId(accountId);

						AdHelper.destroyBannerAds();
						
		    			String strChenggong = str_yiyouxuke_shebei;
		    			Message msg = new Message();
						msg.what = 2;
						msg.arg2=1234;
						msg.obj = strChenggong;
						payHandler.sendMessage(msg);
						
		    		}
		    	   else
		    	   {
		    			Message msg = new Message();
						msg.what = 2;
						msg.obj = LoginActivity.this.getResources().getString(R.string.weizhifuzhanghao);
						payHandler.sendMessage(msg);
		    	   }
					}
					else
					{
						Message msg = new Message();
						msg.what = 2;
						msg.obj = LoginActivity.this.getResources().getString(R.string.weizhifuzhanghao);
						payHandler.sendMessage(msg);
					}
					}
				}
				catch(Exception e)
				{
					// Any failure on this thread becomes a plain what=2 toast carrying the
					// exception message.
					Message msg = new Message();
					msg.what = 2;
					msg.obj = e.getMessage();
					payHandler.sendMessage(msg);					
				}
				

			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	       }
	       catch(Exception e)
	       {
	    	   (new ConfirmDialog(this,this.getResources().getString(R.string.tishi),e.getMessage())
				{
					@Override
					protected void onOkClicked()
					{
						   	//跳到系统的应用信息设置页面
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.parse("package:" + LoginActivity.this.getPackageName());
							intent.setData(uri);
							LoginActivity.this.startActivity(intent);
					}
	    	   
					@Override
					protected void onCancelClicked()
					{
						
					}
				}).show();
	       }
		}
	

	
	@Override
	public void onClick(View v)
	{
		if(v.getId()==R.id.tongyibutton)
		{
			// The pay button follows the checkbox state on each click, and its background changes
			// to match.
			payButton.setEnabled(agreeCheckBox.isChecked());

			if(payButton.isEnabled())
			{
				payButton.setBackgroundResource(R.drawable.music_button);

			}
			else
			{
				payButton.setBackgroundResource(R.drawable.music_button_none);
			}
		
		}
		else if(v.getId()==R.id.zhifubutton)
		{
		        startPayment(true);
		}
		
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);

		//安卓4.4以上设置半透明状态栏和导航栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		
		ImageView backView=(ImageView)findViewById(R.id.backview);
		backView.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				LoginActivity.this.finish();

			}
		});
		backView.setOnTouchListener(new TouchFeedbackListener(backView));
		
		agreeCheckBox=(CheckBox)findViewById(R.id.tongyibutton);
		agreeCheckBox.setOnClickListener(this);
		payButton=(Button)findViewById(R.id.zhifubutton);
		payButton.setOnClickListener(this);
		// Payment stays off until the agreement box is ticked.
		payButton.setEnabled(false);
		payButton.setBackgroundResource(R.drawable.music_button_none);

		View beibutton=findViewById(R.id.xieyibutton);
		beibutton.setOnClickListener(new OnClickListener()
		{
			
			
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(LoginActivity.this,XieyiActivity.class);
				startActivity(intent);					
			}
		});
		View yinsibutton=findViewById(R.id.yinsibutton);
		yinsibutton.setOnClickListener(new OnClickListener()
		{
			
			
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(LoginActivity.this,PrivateActivity.class);
				startActivity(intent);
			}
		});
		
		// The price load and the license check run in parallel on separate threads. If a license
		// is already confirmed, the screen finishes itself.
		loadPrice();
		
		startPayment(false);
		
	}

	
	//启动单独线程加载价格
	public void loadPrice()
	{
		if(priceLoading)return;//防止重复在后台加载
		// Created on the main thread, so the replies from PriceLoader can update the button
		// directly.
		final Handler priceHandler=new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.arg1==11)
				{
		    		// The button reads prefix + price + suffix. The price is an empty string when
		    		// the server returned 0.
		    		payButton.setText(getResources().getString(R.string.zhifujiage)+msg.obj+getResources().getString(R.string.rmbyuan));
				}
				if(msg.arg1==12)
				{
					// Failure locks both controls and reports a lost network. The price shown is
					// empty because it is never set on failure.
					agreeCheckBox.setEnabled(false);
					payButton.setEnabled(false);
					payButton.setBackgroundResource(R.drawable.music_button_none);	
					payButton.setText(getResources().getString(R.string.zhifujiage)+msg.obj+getResources().getString(R.string.rmbyuan));
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.wangluoduankai), Toast.LENGTH_LONG).show();  
				}
			}
		};
		// Set before the thread starts, so a second call made meanwhile returns early.
		priceLoading=true;
		PriceLoader priceLoader=new PriceLoader(priceHandler);
		priceLoader.start();		
	}
	
	private class PriceLoader extends Thread
	{
		private Handler replyHandler;
		public PriceLoader(Handler replyHandler)
		{
			this.replyHandler=replyHandler;
		}
		@Override
		public void run()
		{
			String price="";
			Message msg=new Message();
			msg.arg1=11;
			try
			{
		    	// Examples: "12" gives price "12" with arg1 11. "0" gives an empty price with arg1
		    	// 11. A blank reply becomes "", and Integer.valueOf("") throws, so arg1 becomes
		    	// 12; " 12 " or "abc" throws the same way.
		    	String text=AdHelper.fetchText(ServerApi.priceUrl);
		    	if(text==null||text.trim().isEmpty())
		    	{
		    		text="";
		    	}
				if(Integer.valueOf(text).intValue()!=0)//价格为0时不显示价格
				{
					price=text;
				}
			}
			catch(Exception e)
			{
				msg.arg1=12;
			}
			msg.obj=price;
			replyHandler.sendMessage(msg);
			// Cleared only after the reply is sent, so the next loadPrice call can start a new
			// load.
			priceLoading=false;
		}
	}
	
}
