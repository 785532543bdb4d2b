/*
 * Edits the default countdown settings: a remark with a vibrate flag, an alarm sound (default, a
 * picked file, a recording or a TTS result), an optional own volume, cycle and loop counts,
 * background music and an auto flag. onCreate binds the views, sizes the volume bar to the music
 * stream and fills everything from the defaults file through loadDefaultArgs. Dialogs, pickers and
 * callbacks then change musicPath, bgMusicPath and the counts. finish writes the screen back
 * through buildDefaultArgs and createConfigFile as a seven-line text file. A custom-sound preview
 * runs on a PlaybackThread, whose end message reaches messageHandler and closes the OK dialog.
 */
package com.zenvovex.yybs.daoji;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.ai.EditInputDialog;
import com.zenvovex.yybs.ai.FileResultCallback;
import com.zenvovex.yybs.ai.LuyinButton;
import com.zenvovex.yybs.ai.OnTTSListener;
import com.zenvovex.yybs.ai.TtsHelper;
import com.zenvovex.yybs.dialog.OkDialog;
import com.zenvovex.yybs.tool.ConfirmDialog;
import com.zenvovex.yybs.tool.HighlightTouchListener;
import com.zenvovex.yybs.tool.MusicSelectCUSActivity;
import com.zenvovex.yybs.tool.NumberInputDialog;
import com.zenvovex.yybs.tool.TouchFeedbackListener;
import com.zenvovex.yybs.unit.AdHelper;
import com.zenvovex.yybs.unit.Finishable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

public class AddDaojiActivity extends OnTTSListener implements View.OnClickListener {
    
    /**
     * Shows the remark without its vibrate prefix. buildDefaultArgs adds the prefix back on save.
     */
    TextView remarkText;
    ToggleButton vibrateToggle;
    Button numButton;// 循环次数按钮  复用
    Button loopButton;//播放次数按钮
    
    /**
     * The two music boxes act as a radio pair: loadDefaultArgs, onTtsResult, the recording
     * callback and the music1/music2 click case each leave one of them checked.
     */
    CheckBox defaultMusicCheck,customMusicCheck,independentVolumeCheck;
    SeekBar volumeBar;
    /**
     * Stays null until loaded or chosen. An empty string after loading means default music, and
     * the path is saved only while customMusicCheck is checked.
     */
    String musicPath = null;
    /**
     * Empty when the file has no background line. It is handed to the picker as the current
     * choice.
     */
    String bgMusicPath = null;
    TextView bgMusicText;
    ToggleButton autoToggle;
    
    
    /**
     * Starts at 5 and is kept at least 1 by the dialog. Saving reads numButton's text, not this
     * field.
     */
    int cycleCount = 5;
    int loopCount = 1;//单个闹铃播放几个来回
    /**
     * While true, any move of the volume bar ticks independentVolumeCheck. The duliylbutton case
     * clears it around its reset to 0 so the untick is not undone.
     */
    boolean volumeSelfadjust = true;
    
    /**
     * 获取文件名
     * @param path
     * @return
     */
    private String getName(String path){
    	// Keeps the text after the last slash, so "/a/b/song.mp3" gives "song.mp3". A name with no
    	// slash is returned whole.
    	String name = path.substring(path.lastIndexOf("/")+1);
    	// An empty path or one ending in a slash leaves nothing, so the wubeijing string is shown
    	// instead.
    	if(name.isEmpty()){
    		name = getResources().getString(R.string.wubeijing);
    	}
    	// A 30-character name becomes its first 25 characters plus "...", which is 28 characters
    	// in all.
    	if(name.length()>25){
        	name = name.substring(0, 25)+"...";
        }
    	return name;
    }
    private String getFileName(String name){
    	// Builds the base name for TTS and recording output files, e.g. "abc" gives "abc-0-0".
    	return name+"-0-0";
    }
    
    private void updateBgMusicContentDescription(){
    	View bgLayout = findViewById(R.id.daobeijingbutton);
    	
    	// Reads daobjtext's current text, so call it after bgMusicText changes.
    	String des = getResources().getString(R.string.des_didabeijingyinyue)+" "+getResources().getString(R.string.des_dangqianyinyue)+" "+((TextView)findViewById(R.id.daobjtext)).getText();
    	bgLayout.setContentDescription(des);
    }
    private void updateRepeatContentDescription(){
    	// xunhuansetbutton is numButton, so this describes the cycle count.
    	View repeatButton = findViewById(R.id.xunhuansetbutton);
    	String des = getResources().getString(R.string.des_baoshicishu)+","+getResources().getString(R.string.des_dangqiancishu)+((Button)findViewById(R.id.xunhuansetbutton)).getText();
    	repeatButton.setContentDescription(des);
    	
    }
    private void updateCountContentDescription(){
    	// numsetbutton is loopButton, so this describes the loop count even though its labels say
    	// countdown count.
    	View countButton = findViewById(R.id.numsetbutton);
    	String des = getResources().getString(R.string.des_daojicishu)+","+getResources().getString(R.string.des_dangqiancishu)+((Button)findViewById(R.id.numsetbutton)).getText();
    	countButton.setContentDescription(des);
    }
    
    /**
     * Reads the defaults file one line at a time. These seven reads must keep the order of the
     * writes in createConfigFile: remark with vibrate flag, music, volume, cycle count,
     * background, auto, loop count. Any exception, such as a missing file or a non-numeric volume
     * or count, skips every later read; the volume bar's listener is attached after them all the
     * same.
     */
    private Map<String, Object> loadDefaultArgs() {
    	// The loaded values go straight into views and fields. The returned map gets no entries.
    	Map<String, Object> defaultArgs = new HashMap<String, Object>();
    	BufferedReader reader = null;
    	try{
    		reader = new BufferedReader(new InputStreamReader(new FileInputStream(CustomApplication.instance.getDefaultCountdownFile())));
    		String des = reader.readLine();
    		String music = reader.readLine();
    		String defVolume = reader.readLine();
    		String defNum = reader.readLine();
    		String defBeiJing = reader.readLine();
    		String automatic = reader.readLine();
    		String defLoop = reader.readLine();//播放次数
    		
    		// Only an exact "1" turns auto on. A missing or other line turns it off.
    		if(automatic!=null && automatic.equals("1")){
    			autoToggle.setChecked(true);
    		}else{
    			autoToggle.setChecked(false);
    		}
    		
    		if(defBeiJing==null){
    			defBeiJing = "";
    		}
    		bgMusicPath = defBeiJing;
    		bgMusicText.setText(getName(defBeiJing));
    		
    		if(music==null){
    			music = "";
    		}
    		musicPath = music;
    		
    		// An empty or missing music line selects the default sound.
    		defaultMusicCheck.setChecked(music.isEmpty());
    		customMusicCheck.setChecked(!music.isEmpty());
    		
    		if(defVolume==null){
    			defVolume = "";
    		}
    		
    		// The listener is not attached yet, so these setProgress calls cannot tick the box.
    		// Only a non-empty volume line ticks it.
    		independentVolumeCheck.setChecked(!defVolume.isEmpty());
    		if(defVolume==null || defVolume.isEmpty()){
    			volumeBar.setProgress(0);
    		}else{
    			int volume = Integer.valueOf(defVolume);
    			volumeBar.setProgress(volume);
    		}
    		// A missing first line becomes "1", which means vibrate on and an empty remark.
    		if(des==null){
    			des = "1";
    		}
    		String vibrate = "1";
    		// The first character is the vibrate flag and the rest is the remark. "1Hello" gives
    		// vibrate on and "Hello". A line of only spaces is not split, so vibrate stays on.
    		if(des.trim().length()>=1){
        		vibrate = des.substring(0,1);
        		des = des.substring(1);
        	}
    		remarkText.setText(des);
    		vibrateToggle.setChecked(vibrate.equals("1"));
    		if(defNum==null){
    			defNum = "5";
    		}
    		
    		// A non-numeric count throws here, so loop count is never read. Otherwise the stored
    		// text is shown on numButton without clamping.
    		cycleCount = Integer.valueOf(defNum);
    		numButton.setText(defNum);
    		//播放次数
    		if(defLoop==null){
    			defLoop = "1";
    		}
    		loopCount = Integer.valueOf(defLoop);
    		// A stored "0" or a negative count becomes 1, and the button shows "1".
    		if(loopCount<1){
    			loopCount = 1;
    			defLoop = "1";
    			
    		}
    		loopButton.setText(defLoop);
    		
    	}catch (Exception ignored) {
		}finally{
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ignored) {
			}
		}
    	// Attached only after loading, so just later changes, by the user or by code, tick the
    	// independent-volume box.
    	volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(volumeSelfadjust){
					if(!independentVolumeCheck.isChecked()){
						independentVolumeCheck.setChecked(true);
					}
				}
				
			}
		});
    	return defaultArgs;
    	
    }
    /**
     * Packs the screen state into an Intent and writes it through createConfigFile. The remark
     * gets a "1" or "0" vibrate prefix, matching the split in loadDefaultArgs. Music is stored
     * only while custom music is selected. Otherwise its line is empty, and loading selects
     * default music.
     */
    private void buildDefaultArgs(){
    	boolean vibrate = vibrateToggle.isChecked();
    	String vibrateStr = "0";
    	if(vibrate){
    		vibrateStr = "1";
    	}
    	// With vibrate on and remark "Hi", the line saved is "1Hi".
    	String des = vibrateStr+remarkText.getText();
    	Intent intent = new Intent();
    	intent.putExtra("des", des);
    	
    	if(musicPath!=null){
    		if(customMusicCheck.isChecked()){
    			intent.putExtra("music", musicPath);
    		}
    	}
    	
    	// Unticked, the volume line is empty, so the next load leaves the box unticked and the bar
    	// at 0.
    	if(independentVolumeCheck.isChecked()){
    		int volume = volumeBar.getProgress();
    		intent.putExtra("vol", String.valueOf(volume));
    	}else{
    		intent.putExtra("vol", "");
    	}
    	
    	// Both counts are saved from the button texts, which onClick's dialogs keep in step with
    	// cycleCount and loopCount.
    	intent.putExtra("num", numButton.getText());
    	
    	intent.putExtra("loop", loopButton.getText());
    	
    	intent.putExtra("beijing", bgMusicPath);
    	
    	// Auto is stored as "1" or as an empty line. Empty reads back as off.
    	String autoStr = "";
    	if(autoToggle.isChecked()){
    		autoStr = "1";
    	}
    	intent.putExtra("auto", autoStr);
    	createConfigFile(intent);
    }
    /**
     * Writes seven lines in the order loadDefaultArgs reads them. The loop line is last and has no
     * line break after it.
     */
    private void createConfigFile(Intent intent){
    	String des = intent.getStringExtra("des");
    	String music = intent.getStringExtra("music");
    	String vol = intent.getStringExtra("vol");
    	String num = intent.getStringExtra("num");
    	String loop = intent.getStringExtra("loop");//播放次数
    	String automatic = intent.getStringExtra("auto");
    	String bgMusic = intent.getStringExtra("beijing");
    	File file = CustomApplication.instance.getDefaultCountdownFile();
    	// Creates any missing parent folders before the file is opened.
    	file.getParentFile().mkdirs();
    	BufferedWriter writer = null;
    	try {
			file.createNewFile();
			// Opening a FileOutputStream empties the old file, so every save replaces the whole
			// file.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
			
			writer.write(des);
			writer.newLine();
			// Absent values are written as empty lines so the later lines keep their positions.
			if(music==null){
				music = "";
			}
			writer.write(music);
			writer.newLine();
			if(vol==null){
				vol = "";
			}
			writer.write(vol);
			writer.newLine();
			writer.write(num);
			writer.newLine();
			if(bgMusic==null){
				bgMusic = "";
			}
			writer.write(bgMusic);
			writer.newLine();
			// "1" is used only when the auto extra is absent. buildDefaultArgs sets it on every
			// call.
			String auto = "1";
			if(automatic!=null){
				auto = automatic;
			}
			writer.write(auto);
			writer.newLine();
			writer.write(loop);//播放次数
			writer.flush();
		} catch (IOException ignored) {
		}finally{
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException ignored) {
			}
		}
    	
    }
    
    
    @Override
    public void finish() {
    	// The defaults are written on every close, including the back arrow, after super.finish
    	// has been asked to finish the activity.
    	super.finish();
    	buildDefaultArgs();
    	
    }
    
    
    @SuppressLint("HandlerLeak")
	Handler messageHandler;
    @Override
	protected void onSaveInstanceState(Bundle outState) {
	}
    
    
    @Override
    public void onTtsResult(String result) {
    	// A TTS output path becomes the custom sound and moves the check to the custom box.
    	musicPath = result;
    	defaultMusicCheck.setChecked(false);
    	customMusicCheck.setChecked(true);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 888 is the background picker and 798 is the custom sound picker, both
		// started in onClick. Only RESULT_OK with a non-null "file" extra changes anything.
		if(resultCode==RESULT_OK){
			if(requestCode==888){
				if(data!=null){
    				String path = data.getStringExtra("file");
    				if(path!=null){
    					bgMusicPath = path;
    					bgMusicText.setText(getName(bgMusicPath));
    					updateBgMusicContentDescription();
    				}
    			}
			}
			if(requestCode==798){
    			if(data!=null){
    				String path = data.getStringExtra("file");
    				if(path!=null){
    					// The custom box was already ticked by the click that opened the picker.
    					// Cancelling keeps it ticked with the earlier musicPath.
    					musicPath = path;
    				}
    			}
    		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.beizhulayout:
			new EditInputDialog(this, getResources().getString(R.string.beizhu), remarkText.getText().toString()) {
				
				
				@Override
				protected void onConfirm() {
					String text = getInputText();
					// Line breaks are removed because the remark must stay on the file's first
					// line. Otherwise every later line would shift on the next load.
					text = text.trim().replaceAll("\n", "").replaceAll("\r", "");
					remarkText.setText(text);
					// Offers a TTS version of the remark, named from dzhuanyuyinhead plus "-0-0".
					// Its path comes back through onTtsResult.
					TtsHelper.showTtsDialog(AddDaojiActivity.this, remarkText.getText().toString(), AddDaojiActivity.this.getFileName(AddDaojiActivity.this.getResources().getString(R.string.dzhuanyuyinhead)));
					//备注
					View remarkView = AddDaojiActivity.this.findViewById(R.id.beizhulayout);
					remarkView.setContentDescription(AddDaojiActivity.this.getResources().getString(R.string.des_beizhu)+remarkText.getText());
				}
				
				
				@Override
				protected void onCancel() {
				}
			}.show();
			break;
		case R.id.numsetbutton:
			
			// The loop-count dialog opens only once AdHelper.requestDonate calls onFinish.
			AdHelper.requestDonate(this, new Finishable() {
				@Override
				public void onFinish() {
					new NumberInputDialog(AddDaojiActivity.this,getResources().getString(R.string.looplabel),loopButton.getText().toString()) {
						@Override
						protected void onOkClicked() {
							try{
								// Non-numeric input throws and is ignored, and a value below 1
								// becomes 1, so "0" shows as "1".
								loopCount = Integer.valueOf(getInput().trim());
								if(loopCount<1){
									loopCount = 1;
									
								}
								loopButton.setText(String.valueOf(loopCount));
								updateCountContentDescription();
							}catch(Exception ignored){
							}
						}
						
						@Override
						protected void onCancelClicked() {
						}
					}.show();
				}
			});
			
			break;
		case R.id.xunhuansetbutton:
			new NumberInputDialog(this, getResources().getString(R.string.shichang1),numButton.getText().toString()) {
				@Override
				protected void onOkClicked() {
					try{
						// Same rules as the loop count: bad input leaves the old value, and
						// anything below 1 becomes 1.
						cycleCount = Integer.valueOf(getInput().trim());
						if(cycleCount<1){
							cycleCount = 1;
							
						}
						numButton.setText(String.valueOf(cycleCount));
						updateRepeatContentDescription();
					}catch(Exception ignored){
					}
				}
				
				@Override
				protected void onCancelClicked() {
				}
			}.show();
			break;
		case R.id.daobeijingbutton:
			Intent intent = new Intent(AddDaojiActivity.this, MusicSelectCUSActivity.class);
			
			intent.putExtra("file", bgMusicPath);
			startActivityForResult(intent, 888);
			break;
		case R.id.music1:
		case R.id.music2:
			// A CheckBox toggles itself before its click listener runs. Tapping an unchecked
			// music1 checks it, so custom is cleared. Tapping a checked one unchecks it, and the
			// else branch checks it again.
			if(v.getId()==R.id.music1 && defaultMusicCheck.isChecked()){
				customMusicCheck.setChecked(false);
			}else if(v.getId()==R.id.music2 && customMusicCheck.isChecked()){
				defaultMusicCheck.setChecked(false);
			}else{
				//点击了一个选中状态的box
				if(v.getId()==R.id.music1){
					defaultMusicCheck.setChecked(true);
				}else if(v.getId()==R.id.music2){
					customMusicCheck.setChecked(true);
				}
			}
			
			
			// Tapping music2 opens the picker even when it was already checked.
			if(v.getId()==R.id.music2){
				Intent intent2 = new Intent(AddDaojiActivity.this, MusicSelectCUSActivity.class);
				
				intent2.putExtra("file", musicPath);
				startActivityForResult(intent2, 798);
			}
			break;
		case R.id.duliylbutton:
			// The box has already toggled. When it is now off, the bar is reset to 0 with
			// volumeSelfadjust false so the listener does not tick it back.
			if(!independentVolumeCheck.isChecked()){
				volumeSelfadjust = false;
				volumeBar.setProgress(0);
				volumeSelfadjust = true;
			}
			break;
			
			
			//下面是试听
		case R.id.shitingbutton:
			// The preview uses the app's own volume unless independent volume is ticked.
			int defaultVolume = CustomApplication.instance.getVolume();
			int newVolume = defaultVolume;
			if(independentVolumeCheck.isChecked()){
				newVolume = volumeBar.getProgress();
			}
			if(defaultMusicCheck.isChecked()){
				// The default sound is previewed through CustomApplication.startPlayback with the
				// dianjibaoshi text and the chosen volume.
				CustomApplication.instance.startPlayback(this, 0, true, true, true, true, true, false, getResources().getString(R.string.dianjibaoshi), 1, newVolume,
						null, null, null, null, true);
				
			}else{
				// While a preview is playing, another tap does nothing. Otherwise both branches
				// start a new thread and an OK dialog whose button stops playback.
				if(playerThread!=null){
					if(playing){
						return;
					}else{
						playing = true;
						playerThread = new PlaybackThread(musicPath, newVolume);
						playerThread.start();
						playDialog = new OkDialog(this) {
							
							
							@Override
							protected void onOk() {
								if(playerThread!=null){
									playerThread.stopPlayback();
								}
							}
						};
						playDialog.show();
					}
				}else{
					playing = true;
					playerThread = new PlaybackThread(musicPath, newVolume);
					playerThread.start();
					
					playDialog = new OkDialog(this) {
						
						
						@Override
						protected void onOk() {
							if(playerThread!=null){
								playerThread.stopPlayback();
							}
							
						}
					};
					
					playDialog.show();
				}
			}
			
			
			break;
		}
    }
    /**
     * Set true on the UI thread before a preview starts, and false at the end of
     * PlaybackThread.run.
     */
    private boolean playing = false;
    /**
     * Plays one preview, then tells messageHandler to close the dialog. During playback the music
     * stream is set to the given volume. The previous level is restored afterwards.
     */
    private class PlaybackThread extends Thread{
		/**
		 * Created in run, then released and nulled there. stopPlayback stops it from the UI
		 * thread, which ends the isPlaying loop.
		 */
		private MediaPlayer player;
		private String path;
		private int volume;
		PlaybackThread(String path,int volume){
			this.path = path;
			this.volume = volume;
		}
		
		public void stopPlayback(){
            if(player!=null){
                try{
                    player.stop();
                }catch (Throwable ignored) {
                }

            }
        }
		@Override
		public void run() {
			//调整音量
			AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
			// Read before changing the volume so it can be put back afterwards.
			int oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			try {
				player = new MediaPlayer();
				
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
				
				// A path with a slash is a file. If that file is missing, the yuyin/youyang.mp3
				// asset plays instead. A path with no slash is an asset name under yuyin/.
				if(path.contains("/")){
					File file = new File(path);
					if(file.exists()){
						player.setDataSource(path);
					}else{
						AssetFileDescriptor fileDescriptor = getAssets().openFd("yuyin/youyang.mp3");
						player.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());
						fileDescriptor.close();
					}
				}else{
					AssetFileDescriptor fileDescriptor = getAssets().openFd("yuyin/"+path);
					player.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());
					fileDescriptor.close();
				}
				player.prepare();
				player.start();
				// Polls every 10 ms until the sound ends or stopPlayback stops it.
				while(player.isPlaying()){
					Thread.sleep(10);
				}
			} catch (Throwable ignored) {
			}
			// Reached even after a failure, so the player is released, the volume put back, the
			// dialog closed and a later preview can still start.
			if(player!=null){
				player.release();
				player = null;
			}
			
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
			Message message = new Message();
			// arg1 = 1 is the value messageHandler checks before cancelling playDialog.
			message.arg1 = 1;
			messageHandler.sendMessage(message);
			playing = false;
		}
	}
    private PlaybackThread playerThread;
    private OkDialog playDialog;
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_daoji_time_layout);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // On KitKat and later, the status and navigation bars are made translucent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
        ImageView backImageView = (ImageView) findViewById(R.id.backview);
       
        backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes through finish, so the back arrow also saves the defaults.
				finish();
			}
		});
        backImageView.setOnTouchListener(new TouchFeedbackListener(backImageView));
        remarkText = (TextView) findViewById(R.id.beizhutext);
        vibrateToggle = (ToggleButton) findViewById(R.id.zhendongbutton);
        numButton = (Button) findViewById(R.id.xunhuansetbutton);//复用,循环次数
        numButton.setOnClickListener(this);
        
        loopButton = (Button) findViewById(R.id.numsetbutton);//播放次数
        loopButton.setOnClickListener(this);
        LinearLayout remarkLayout = (LinearLayout) findViewById(R.id.beizhulayout);
        remarkLayout.setOnTouchListener(new HighlightTouchListener());
        remarkLayout.setOnClickListener(this);
        
        
        bgMusicText = (TextView) findViewById(R.id.daobjtext);
        autoToggle = (ToggleButton) findViewById(R.id.dautoliangbutton);
        findViewById(R.id.daobeijingbutton).setOnClickListener(this);
        defaultMusicCheck = (CheckBox) findViewById(R.id.music1);
        defaultMusicCheck.setOnClickListener(this);
        customMusicCheck = (CheckBox) findViewById(R.id.music2);
        customMusicCheck.setOnClickListener(this);
        independentVolumeCheck = (CheckBox) findViewById(R.id.duliylbutton);
        independentVolumeCheck.setOnClickListener(this);
        volumeBar = (SeekBar) findViewById(R.id.voibutton);
        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The bar spans the music stream's own range. It is set before loadDefaultArgs applies a
        // stored level to it.
        volumeBar.setMax(max);
        // Needs every view above bound first, and the bar's max set, because it writes into them.
        loadDefaultArgs();
       
        View shitingButton = findViewById(R.id.shitingbutton);
        shitingButton.setOnClickListener(this);
        shitingButton.setOnTouchListener(new TouchFeedbackListener(shitingButton));
        
        LuyinButton recordButton = (LuyinButton) findViewById(R.id.luyin);
        recordButton.setActivity(this);
        recordButton.setOnTouchListener(new TouchFeedbackListener(recordButton));
        recordButton.setOnFinishedRecordListener(new FileResultCallback() {
			
			@Override
			public String getFileName() {
				// Recordings are named from daojishiluyin plus "-0-0".
				return AddDaojiActivity.this.getFileName(getResources().getString(R.string.daojishiluyin));
			}
			
			@Override
			public void onResult(final String path) {
				// A recording becomes the custom sound only if its file exists and the user
				// confirms.
				if(new File(path).exists()){
					new ConfirmDialog(AddDaojiActivity.this, getResources().getString(R.string.shezhinaolingxunwen), getResources().getString(R.string.quedingluyin)) {
						
						@Override
						protected void onOkClicked() {
							AddDaojiActivity.this.musicPath = path;
							AddDaojiActivity.this.defaultMusicCheck.setChecked(false);
							AddDaojiActivity.this.customMusicCheck.setChecked(true);
						}
						
						@Override
						protected void onCancelClicked() {
						}
					}.show();
				}
			}
		});
		 // Built after loading but before any preview can start, since a preview needs a click.
		 messageHandler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.arg1 == 1){
					if(playDialog!=null){
						playDialog.cancel();
					}
				}
			}
			
		};
		//备注
		View remarkView = findViewById(R.id.beizhulayout);
		// Set after loadDefaultArgs so the description includes the loaded remark.
		remarkView.setContentDescription(getResources().getString(R.string.des_beizhu)+remarkText.getText());
        updateRepeatContentDescription();
        updateCountContentDescription();
        updateBgMusicContentDescription();
        
    }
	

}
