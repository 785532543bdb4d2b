/*
 * Builds a help screen where a set of radio buttons, one per phone type, chooses the help text
 * that typeText shows. Beside them are a contact row that copies a group number and a banner ad.
 * onCreate binds every view to a field and makes this activity the click listener of the buttons
 * and the contact row, so all clicks meet in onClick. It then reads a channel string from the
 * app's meta-data and, through the same onClick, preselects the matching button and its text.
 * uncheckOthers is what keeps a single button checked, and onClick calls it before setting the
 * text.
 */
package com.zenvovex.yybs;

import android.content.ClipboardManager;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.tool.HighlightTouchListener;
import com.zenvovex.yybs.tool.TipDialog;
import com.zenvovex.yybs.tool.TouchFeedbackListener;
import com.zenvovex.yybs.unit.AdHelper;
import com.zenvovex.yybs.unit.MyAdActivity;

// 寻求帮助页面
public class HelpActivity extends MyAdActivity implements View.OnClickListener {
	
	/**
	 * Contact row; a tap on it reaches the copy branch of onClick.
	 */
	private LinearLayout kefuView;
	
	/**
	 * Target of every button branch in onClick; until a button is clicked or preselected it shows
	 * whatever the layout gives it.
	 */
	private TextView typeText;
	
	/**
	 * All ten are assigned in onCreate, and uncheckOthers reads every one of them, so each must be
	 * set before the first click or preselection.
	 */
	private RadioButton xiaomiButton;
	private RadioButton huaweiButton;
	private RadioButton oppoButton;
	private RadioButton vivoButton;
	private RadioButton jinliButton;
	private RadioButton meizuButton;
	private RadioButton zhongxingButton;
	private RadioButton lianxiangButton;
	private RadioButton sanxingButton;
	private RadioButton leshiButton;
	
	/**
	 * Clears every button whose id differs from selectedId and leaves that one as it is, so it
	 * never checks anything itself. If the button with id selectedId is already checked, that one
	 * stays the only checked button. An id that matches none of the ten unchecks all of them.
	 */
	private void uncheckOthers(int selectedId) {
		if(selectedId != xiaomiButton.getId()) {
			xiaomiButton.setChecked(false);
		}
		if(selectedId != huaweiButton.getId()) {
			huaweiButton.setChecked(false);
		}
		if(selectedId != oppoButton.getId()) {
			oppoButton.setChecked(false);
		}
		if(selectedId != vivoButton.getId()) {
			vivoButton.setChecked(false);
		}
		if(selectedId != jinliButton.getId()) {
			jinliButton.setChecked(false);
		} 
		if(selectedId != lianxiangButton.getId()) {
			lianxiangButton.setChecked(false);
		}
		if(selectedId != meizuButton.getId()) {
			meizuButton.setChecked(false);
		} 
		if(selectedId != sanxingButton.getId()) {
			sanxingButton.setChecked(false);
		}
		if(selectedId != leshiButton.getId()) {
			leshiButton.setChecked(false);
		}
		if(selectedId != zhongxingButton.getId()) {
			zhongxingButton.setChecked(false);
		}
	}
	
    /**
     * Dispatches on the view id. Each button branch first unchecks the other buttons and then
     * writes that button's help string into typeText. It relies on the clicked RadioButton already
     * being checked. Ids not listed here fall through with no effect. onCreate also calls this
     * method directly to apply a preselection.
     */
    @Override
    public void onClick(View v) {
    	// Copies the group number to the clipboard and shows it in a tip dialog. onOkClicked adds
    	// nothing, so OK has no further effect.
    	if(v.getId() == R.id.kefuview) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            String groupNumber = CustomApplication.getGroupNumber(HelpActivity.this);
            clipboard.setText(groupNumber);
            TipDialog dialog = new TipDialog(this, getResources().getString(R.string.tishi), getResources().getString(R.string.qunhao) + groupNumber + getResources().getString(R.string.yifuzhii)) {
                @Override
                protected void onOkClicked() {
                }
            };
            dialog.show();
    	} else if(v.getId() == R.id.huaweibutton) {
    		uncheckOthers(v.getId());
    		typeText.setText(getResources().getString(R.string.huaweihelp));
    	} else if(v.getId() == R.id.xiaomibutton) {
    		uncheckOthers(v.getId());
    		typeText.setText(getResources().getString(R.string.xiaomihelp));
    	} else if(v.getId() == R.id.oppobutton) {
    		uncheckOthers(v.getId());
    		typeText.setText(getResources().getString(R.string.oppohelp));
    	} else if(v.getId() == R.id.vivobutton) {
    		uncheckOthers(v.getId());
    		typeText.setText(getResources().getString(R.string.vivohelp));
    	} else if(v.getId() == R.id.sanxingbutton) {
    		uncheckOthers(v.getId());
    		typeText.setText(getResources().getString(R.string.sanxinghelp));
    	} else if(v.getId() == R.id.lianxiangbutton) {
    		uncheckOthers(v.getId());
    		typeText.setText(getResources().getString(R.string.lianxianghelp));
    	} else if(v.getId() == R.id.leshibutton) {
    		uncheckOthers(v.getId());
    		typeText.setText(getResources().getString(R.string.leshihelp));
    	} else if(v.getId() == R.id.jinlibutton) {
    		uncheckOthers(v.getId());
    		typeText.setText(getResources().getString(R.string.jinlihelp));
    	} else if(v.getId() == R.id.meizubutton) {
    		uncheckOthers(v.getId());
    		typeText.setText(getResources().getString(R.string.meizuhelp));
    	} else if(v.getId() == R.id.zhongxingbutton) {
    		uncheckOthers(v.getId());
    		typeText.setText(getResources().getString(R.string.zhongxinghelp));
    	}
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Translucent status and navigation bars are requested only from API 19, where these
		// window flags exist.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		// The back arrow only closes the screen; a touch listener is attached to it besides the
		// click listener.
		final ImageView backView = (ImageView) findViewById(R.id.backview);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backView.setOnTouchListener(new TouchFeedbackListener(backView));
		
		// Fills the hengfu1 container with a banner through AdHelper, before the help views are
		// wired.
		AdHelper.loadBanner(this, AdHelper.getInteractionCodeId(), (LinearLayout) findViewById(R.id.hengfu1));
		
		typeText = (TextView) findViewById(R.id.shoujileixingtext);
		
		// Each button gets this activity as its listener, so its clicks reach the matching branch
		// of onClick.
		huaweiButton = (RadioButton) findViewById(R.id.huaweibutton);
		huaweiButton.setOnClickListener(this);
		
		xiaomiButton = (RadioButton) findViewById(R.id.xiaomibutton);
		xiaomiButton.setOnClickListener(this);
		
		oppoButton = (RadioButton) findViewById(R.id.oppobutton);
		oppoButton.setOnClickListener(this);
		
		vivoButton = (RadioButton) findViewById(R.id.vivobutton);
		vivoButton.setOnClickListener(this);
		
		sanxingButton = (RadioButton) findViewById(R.id.sanxingbutton);
		sanxingButton.setOnClickListener(this);
		
		lianxiangButton = (RadioButton) findViewById(R.id.lianxiangbutton);
		lianxiangButton.setOnClickListener(this);
		
		meizuButton = (RadioButton) findViewById(R.id.meizubutton);
		meizuButton.setOnClickListener(this);
		
		leshiButton = (RadioButton) findViewById(R.id.leshibutton);
		leshiButton.setOnClickListener(this);
		
		jinliButton = (RadioButton) findViewById(R.id.jinlibutton);
		jinliButton.setOnClickListener(this);
		
		zhongxingButton = (RadioButton) findViewById(R.id.zhongxingbutton);
		zhongxingButton.setOnClickListener(this);
		
		// The row takes a highlighting touch listener as well as the click listener. The label
		// below it shows a prefix string followed by the same group number that a click copies.
		kefuView = (LinearLayout) findViewById(R.id.kefuview);
		kefuView.setOnTouchListener(new HighlightTouchListener());
		kefuView.setOnClickListener(this);
		((TextView) findViewById(R.id.qqtext)).setText(getResources()
				.getString(R.string.kefutou) + CustomApplication.getGroupNumber(HelpActivity.this));
		
		// Reads the channel string from the application's meta-data. A null value skips the
		// preselection, leaving no button checked and typeText as the layout set it.
		try {
			String channelName = HelpActivity.this.getPackageManager().getApplicationInfo(HelpActivity.this.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
			if (channelName != null) {
				// The channel is lower-cased and searched for each keyword in turn, so the first
				// branch whose keyword appears wins, and a channel holding two keywords takes the
				// earlier one. Each branch checks the button before calling onClick, because
				// onClick only unchecks the others and sets the text. Any other non-null channel
				// falls to the last branch, which picks the same button as the second branch.
				if (channelName.toLowerCase().contains("xiaomi")) {
					RadioButton radio = (RadioButton) findViewById(R.id.xiaomibutton);
					radio.setChecked(true);
					onClick(radio);
				} else if (channelName.toLowerCase().contains("huawei")) {
					RadioButton radio = (RadioButton) findViewById(R.id.huaweibutton);
					radio.setChecked(true);
					onClick(radio);
				} else if (channelName.toLowerCase().contains("oppo")) {
					RadioButton radio = (RadioButton) findViewById(R.id.oppobutton);
					radio.setChecked(true);
					onClick(radio);
				} else if (channelName.toLowerCase().contains("vivo")) {
					RadioButton radio = (RadioButton) findViewById(R.id.vivobutton);
					radio.setChecked(true);
					onClick(radio);
				} else if (channelName.toLowerCase().contains("sanxing")) {
					RadioButton radio = (RadioButton) findViewById(R.id.sanxingbutton);
					radio.setChecked(true);
					onClick(radio);
				} else if (channelName.toLowerCase().contains("meizu")) {
					RadioButton radio = (RadioButton) findViewById(R.id.meizubutton);
					radio.setChecked(true);
					onClick(radio);
				} else if (channelName.toLowerCase().contains("lianxiang")) {
					RadioButton radio = (RadioButton) findViewById(R.id.lianxiangbutton);
					radio.setChecked(true);
					onClick(radio);
				} else if (channelName.toLowerCase().contains("jinli")) {
					RadioButton radio = (RadioButton) findViewById(R.id.jinlibutton);
					radio.setChecked(true);
					onClick(radio);
				} else if (channelName.toLowerCase().contains("leshi")) {
					RadioButton radio = (RadioButton) findViewById(R.id.leshibutton);
					radio.setChecked(true);
					onClick(radio);
				} else if (channelName.toLowerCase().contains("zhongxing")) {
					RadioButton radio = (RadioButton) findViewById(R.id.zhongxingbutton);
					radio.setChecked(true);
					onClick(radio);
				} else {
					RadioButton radio = (RadioButton) findViewById(R.id.huaweibutton);
					radio.setChecked(true);
					onClick(radio);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}		
	}
	
	/**
	 * Writes nothing into outState and does not call super, so none of the views' own state goes
	 * into the bundle. After a recreate, onCreate runs the channel preselection again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
}
