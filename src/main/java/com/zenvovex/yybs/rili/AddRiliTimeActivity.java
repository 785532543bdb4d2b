/*
 * Edits one timed entry for a calendar day: a time to the second, a note, a vibrate flag, an alert
 * sound, an optional own volume, and interval, repeat and loop counts. In onCreate the entry's
 * settings are read from a GBK text file stored in a per-day folder under the calendar directory
 * and named "HH-MM-SS" after its time; defaults are used when there is no file. Each picker or
 * count change recomputes the label of upcoming times through goshijian. On OK the old file is
 * deleted, a new one is written under the picked time, and the application reloads its schedules.
 * Preview either uses the application's player or a background thread that plays the chosen sound
 * and tells the UI thread, through a Handler, to close the preview dialog.
 */
package com.zenvovex.yybs.rili;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public class AddRiliTimeActivity extends OnTTSListener implements View.OnClickListener,NumberPicker.OnValueChangeListener {

	/**
	 * Hour runs 0 to 23 and minute and second 0 to 59; the three values form both the file name
	 * and the label.
	 */
	private NumberPicker minute;
	private NumberPicker hour;
	private NumberPicker second;
	/**
	 * Shows the goshijian label; the OK branch also reads this text for its toast.
	 */
	private TextView timeText;

	private ScrollView scrollview;

	private Button repeatButton;
	private Button jiangesetbutton;

	/**
	 * Held one higher than the number shown on repeatButton: entering 2 stores 3, and the button
	 * shows repeatCount-1.
	 */
	private int repeatCount = 1;
	/**
	 * Default 5 matches the interval fallback in both loaders.
	 */
	private int intervalMinutes = 5;

	private Button xunhuansetbutton;
	/**
	 * Default 3 matches the loaders; the loop dialog keeps it at 1 or more.
	 */
	private int loopCount = 3;


	private CheckBox music1;
	private CheckBox music2;
	/**
	 * A file path (from TTS, the recorder or the music picker) or an asset name without "/"; an
	 * empty value after loading means the default sound is selected.
	 */
	private String musicPath = null;

	private ToggleButton zhendongbutton;
	
	private TextView beizhutext;



	/**
	 * Day key from the "dirtime" extra, in formatDate's "year-month-day" form; used as the sub
	 * folder name and parsed by goshijian.
	 */
	private String dirName="";

	private CheckBox duliylbutton;
	private SeekBar voibutton;
	/**
	 * While false, the seek bar listener leaves duliylbutton alone.
	 */
	private boolean volumeListening=true;
	
	/**
	 * File name of the entry being edited, from the "name" extra; null for a new entry, which
	 * makes loadMyRiliSetting return defaults.
	 */
	private String name = "";

	/**
	 * Built on the UI thread in onCreate; PlaybackThread posts arg1 == 1 to it when a preview
	 * ends.
	 */
	private Handler messageHandler;
	private PlaybackThread playerThread;
	private OkDialog previewDialog;
	
	/**
	 * Set on the UI thread before a preview thread starts and cleared by that thread as its last
	 * step.
	 */
	private boolean playing=false;
	
	/**
	 * dateKey is "year-month-day" as produced by formatDate. The month is reduced by one because
	 * Calendar months start at 0. Milliseconds are cleared so the label is based on whole seconds.
	 * If both label parts are empty, the "yiguoqi" string is returned instead.
	 */
	public static String goshijian(String dateKey,int h,int m,int s,int intervalMinutes,int count){

		GregorianCalendar date= new GregorianCalendar();
		// A key without three "-" parts fails on the array index, and a non-numeric part fails in
		// Integer.valueOf; either exception reaches the caller.
		String[] dateParts=dateKey.split("-");
		date.set(Integer.valueOf(dateParts[0]),Integer.valueOf(dateParts[1])-1,Integer.valueOf(dateParts[2]),h,m,s);
		date.set(Calendar.MILLISECOND,0);
		List<Date> dates=new ArrayList<Date>();
		dates.add(date.getTime());

		// The single parsed time is handed over with the interval and count; the code reads two
		// label parts from the result and joins them.
		String[] labels=CustomApplication.computeNextLabels(dates, intervalMinutes, count);
		if ((labels[0]!=null&&(!labels[0].isEmpty()))||(labels[1]!=null&&(!labels[1].isEmpty())))
			return labels[0]+labels[1];

		return CustomApplication.instance.getResources().getString(R.string.yiguoqi);
	}

	/**
	 * Pads each part to two digits, so 7 h 5 m 0 s gives "07-05-00", the form loadMyRiliSetting
	 * splits back into three fields.
	 */
	private String getTimeFile(){
		String hi = hour.getValue()+"";
		if(hi.length()==1){
			hi="0"+hi;
		}
		String mi = minute.getValue()+"";
		if(mi.length()==1){
			mi="0"+mi;
		}
		String sec = second.getValue()+"";
		if(sec.length()==1){
			sec="0"+sec;
		}
		return hi+"-"+mi+"-"+sec;
	}

	/**
	 * Inverse of the parse in goshijian: the month gets one added back, and no part is zero
	 * padded, so single-digit months and days stay one digit.
	 */
	public static String formatDate(Date date){

		GregorianCalendar gc=new GregorianCalendar();
		gc.setTime(date);
		return gc.get(Calendar.YEAR)+"-"+String.valueOf(gc.get(Calendar.MONTH)+1)+"-"+gc.get(Calendar.DAY_OF_MONTH);
	}


	private void refreshTimeText(){

		// Passes repeatCount as stored (one above the shown number); loopCount does not affect the
		// label.
		timeText.setText(goshijian(dirName,hour.getValue(),minute.getValue(),second.getValue(), intervalMinutes,repeatCount));

	}

	// Returns hour, minute and second followed by the seven settings stored in the file
	public static List<String> loadMyRiliSetting(String dirtime,String fileName){

		// The default time is one minute ahead with seconds at 0, e.g. 10:59 now gives hour "11"
		// and minute "0".
		GregorianCalendar gc=new GregorianCalendar();
		gc.setTime(new Date());
		gc.add(Calendar.MINUTE, 1);

		String h = gc.get(Calendar.HOUR_OF_DAY)+"";
		String m = gc.get(Calendar.MINUTE)+"";
		String s="0";
		if(fileName!=null){
			// A name such as "07-05-00" splits into three strings; the leading zeros are kept and
			// onCreate's Integer.valueOf accepts them.
			String nameParts[]=fileName.split("-");
			h = nameParts[0];
			m = nameParts[1];
			s=nameParts[2];
		}

		// Final layout: 0 to 2 time, 3 vibrate, 4 note, 5 sound, 6 volume, 7 interval, 8 repeat, 9
		// loops.
		List<String> out=new ArrayList<String>();
		out.add(h);
		out.add(m);
		out.add(s);

		InputStreamReader ir=null;
		try{
			// A null name skips the file and lands in the catch, which appends the defaults.
			if(fileName==null)
				throw new Exception("");
			
			
			File file =new File(CustomApplication.getCalendarDir()+dirtime+"/"+fileName);		

			FileInputStream fis=new FileInputStream(file);	
			// GBK must match the encoding saveRili writes with.
			ir= new InputStreamReader(fis,"gbk");

			BufferedReader br=new BufferedReader(ir);
			// Line order is the one saveRili writes: vibrate, note, sound, volume, interval,
			// repeat, loops.
			String vibrate=br.readLine();
			String note=br.readLine();
			String music=br.readLine();
			String vol=br.readLine();
			String interval=br.readLine();
			String repeat=br.readLine();
			String loops=br.readLine();
			
			br.close();


			// Each missing trailing line gets its own default, so a shorter file still loads with
			// the lines it has.
			out.add( (vibrate==null)?"1":vibrate);
			out.add( (note==null)?"":note);
			out.add( (music==null)?"":music);
			out.add( (vol==null)?"":vol);
			out.add( (interval==null)?"5":interval);
			out.add( (repeat==null)?"1":repeat);
			out.add( (loops==null)?"3":loops);
			

			if(out.size()!=10){
				out.clear();
				throw new NullPointerException();
			}


		}catch(Exception e){
			// Reached when fileName is null or the file cannot be read. The three time entries are
			// already in the list, so these seven defaults bring it to ten.
			out.add("1");
			out.add("");
			out.add("");
			out.add("");
			out.add("5");
			out.add("1");
			out.add("3");

		}


		return out;
	}

	// Reads a nine-line setting file; falls back to defaults timed 70 seconds from now
	public static List<String> loadRiliTimeFile(String path){

		// A different nine-line layout: hour and minute sit on lines five and six, and there is no
		// second.
		List<String> out=new ArrayList<String>();
		try{
			File file =new File(CustomApplication.getCalendarDir()+path);

			BufferedReader br=new BufferedReader(new InputStreamReader(new FileInputStream(file),"gbk"));
			String vibrate=br.readLine();
			String note=br.readLine();
			String music=br.readLine();
			String vol=br.readLine();
			String h=br.readLine();
			String m=br.readLine();
			String interval=br.readLine();
			String repeat=br.readLine();
			String loops=br.readLine();

			br.close();

			// Null lines are skipped rather than defaulted, so a file with fewer than nine lines
			// yields a short list.
			if(vibrate!=null)
				out.add(vibrate);
			if(note!=null)
				out.add(note);
			if(music!=null)
				out.add(music);
			if(vol!=null)
				out.add(vol);
			if(h!=null)
				out.add(h);
			if(m!=null)
				out.add(m);
			if(m!=null)
				out.add(interval);
			if(repeat!=null)
				out.add(repeat);
			if(loops!=null)
				out.add(loops);

			// A short list discards everything read and falls back to the complete default set.
			if(out.size()!=9){
				out.clear();
				throw new Exception();
			}

		}catch(Exception e){
			out.add("1");
			out.add("");
			out.add("");
			out.add("");
			GregorianCalendar gc=new GregorianCalendar();
			gc.setTime(new Date());
			// The default time is 70 seconds ahead, e.g. 10:59:30 gives hour "11" and minute "0",
			// with no zero padding.
			gc.add(Calendar.SECOND, 70);
			out.add(String.valueOf(gc.get(Calendar.HOUR_OF_DAY)));
			out.add(String.valueOf(gc.get(Calendar.MINUTE)));
			out.add("5");
			out.add("1");
			out.add("3");
		}

		return out;
	}
	
	private boolean saveRili(String hour,String minute,String second,String vibrate,String beizhu,String music,String vol){

		// The old file is removed first so that changing the time moves the entry rather than
		// leaving a copy; if the time is unchanged, the same file is created again below.
		if(name!=null){
			
			File file =new File(CustomApplication.getCalendarDir()+dirName+"/"+name);		

			file.delete();
			
		}
		
		File file =new File(CustomApplication.getCalendarDir()+dirName+"/"+getTimeFile());		
		// Creates the day folder when this is its first entry.
		file.getParentFile().mkdirs();
		BufferedWriter bw=null;
		boolean saved=true;
		try {
			file.createNewFile();

			FileOutputStream stream=new FileOutputStream(file);	
			bw=new BufferedWriter(new OutputStreamWriter(stream,"gbk"));
			// Field order is the contract loadMyRiliSetting reads by; no newline follows the last
			// field.
			bw.write(vibrate);
			bw.newLine();
			bw.write(beizhu);
			bw.newLine();
			bw.write((music==null)?"":music);
			bw.newLine();
			bw.write((vol==null)?"":vol);
			bw.newLine();	
			// The three counts come from the fields, not from the parameters.
			bw.write(""+intervalMinutes);	
			bw.newLine();
			bw.write(""+repeatCount);
			bw.newLine();	
			bw.write(""+loopCount);	

			bw.flush();

		} catch (IOException e) {
			saved=false;
		} finally {
			try{if(bw!=null)bw.close();}catch(IOException e){}
		}
		
		((CustomApplication)getApplication()).reloadSchedules(true);
		return saved;
		
	}
	@Override
	public void onTtsResult(String file) {

		// A TTS-produced file becomes the custom sound, and the checkboxes switch to the custom
		// option.
		musicPath=file;
		music1.setChecked(false);
		music2.setChecked(true);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			// 798 is the request code onClick uses for the music picker; a null "file" extra keeps
			// the previous path.
			case 798:				
				String music=data.getStringExtra("file");
				if (music!=null) {
					musicPath=music;
				}
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Plays the chosen sound at the chosen volume, then restores the volume and closes the dialog
	private class PlaybackThread extends Thread{
		private String sourceFileName;
		private MediaPlayer mp;
		private int vol;
	
		PlaybackThread(String path,int vol){
			sourceFileName=path;
			this.vol=vol;
			}
		/**
		 * Stopping makes isPlaying false, which ends the polling loop in run; errors are ignored
		 * because the player may already be released.
		 */
		public void stopPlayback(){
			if (mp!=null) {
				try{
					mp.stop();
				}catch(Throwable e){}
			}
		}
		@Override
		public void run() {
			AudioManager am= (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			// Saved so the music stream volume can be restored whatever happens during playback.
			int previousVolume=am.getStreamVolume(AudioManager.STREAM_MUSIC);	
			try{			
				mp=new MediaPlayer();	
				
				// The preview plays on the music stream at the chosen level; flag 0 shows no
				// volume UI.
				am.setStreamVolume(AudioManager.STREAM_MUSIC, vol,0);
		
				// A path with "/" is a file, and a missing file falls back to the bundled asset; a
				// name without "/" is looked up under the yuyin asset folder.
				if (sourceFileName.contains("/")) {
				File file=new File(sourceFileName);
				if (file.exists()) {
					mp.setDataSource(sourceFileName);				
				}else{
					AssetFileDescriptor descriptor= getAssets().openFd("yuyin/youyang.mp3");
					try{mp.setDataSource(descriptor.getFileDescriptor(),descriptor.getStartOffset(), descriptor.getLength());}finally{descriptor.close();}

				}
				
				}else{
					AssetFileDescriptor descriptor= getAssets().openFd("yuyin/"+sourceFileName);
					try{mp.setDataSource(descriptor.getFileDescriptor(),descriptor.getStartOffset(), descriptor.getLength());}finally{descriptor.close();}

				}


				mp.prepare();						
				mp.start();
				
				// Polls every 10 ms until the sound ends or stopPlayback stops it.
				while(mp.isPlaying()){
					Thread.sleep(10);
				}

			}catch(Throwable e){

			}
			// Also reached when the sound cannot be opened or played.
			if(mp!=null)mp.release();						
			mp=null;
			
			am.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume,0);
			
			// Sent to messageHandler so the dialog is closed on the UI thread, not on this thread.
			Message msg=new Message();
			msg.arg1=1;
			messageHandler.sendMessage(msg);
			playing=false;
		}


	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.beizhulayout:
			
			EditInputDialog dialog=new EditInputDialog(this,getResources().getString(R.string.beizhu),beizhutext.getText().toString()){

				@Override
				protected void onConfirm() {
					
					
					// Line breaks are removed because the note is stored as one line; a break
					// would shift every later field in the file.
					beizhutext.setText(getInputText().trim().replaceAll("\n", "").replaceAll("\r", ""));
					// Offers the note as speech; the output name combines a prefix with the day
					// and time, and a result arrives through onTtsResult.
					TtsHelper.showTtsDialog(AddRiliTimeActivity.this, beizhutext.getText().toString(), buildRecordPath(getResources().getString(R.string.rzhuanyuyinhead)));
					
					AddRiliTimeActivity.this.findViewById(R.id.beizhulayout).setContentDescription(getResources().getString(R.string.des_beizhu)+ beizhutext.getText());
					
				}
				
				@Override
				protected void onCancel() {
					
				}
				
			};
			

			dialog.show();
			
			
			break;
		case R.id.music1:
		case R.id.music2:
			// The pair acts like radio buttons. A box is toggled before onClick runs, so a newly
			// checked box clears the other one, and a tap that unchecked the only checked box
			// checks it again.
			if(v.getId()==R.id.music1&&music1.isChecked()){
				music2.setChecked(false);
			}else if(v.getId()==R.id.music2&&music2.isChecked()){
				music1.setChecked(false);
			}else if(v.getId()==R.id.music1){
				music1.setChecked(true);
			}else if(v.getId()==R.id.music2){
				music2.setChecked(true);
			}

			// A tap on the custom option always opens the picker with the current path; the choice
			// comes back in onActivityResult.
			if(v.getId()==R.id.music2){
				Intent musicIntent=new Intent(this,MusicSelectCUSActivity.class);
				musicIntent.putExtra("file", musicPath);

				this.startActivityForResult(musicIntent,798 );

			}
			break;
		case R.id.numsetbutton:
			// The repeat dialog is shown only once requestDonate calls onFinish.
			AdHelper.requestDonate(this, new Finishable() {
				@Override
				public void onFinish() {
					
					NumberInputDialog repeatDialog = new NumberInputDialog(AddRiliTimeActivity.this,
							getResources().getString(R.string.chongfu), repeatButton.getText().toString()) {

						@Override
						protected void onOkClicked() {
							
							try{
								int input=Integer.valueOf(getInput().trim());
								// The entered number is stored plus one, so 0 gives 1, and any
								// negative entry is raised to 1 and shows as 0; non-numeric input
								// is dropped by the catch.
								repeatCount = input+1;

								if(repeatCount < 1){
									repeatCount = 1;
								}

								repeatButton.setText(repeatCount-1+"");
								refreshTimeText();
								
								updateDescriptions();
								
							}catch(Exception e){}
						}

						@Override
						protected void onCancelClicked() {}
					};

					repeatDialog.show();
					
					
				}
			});
			
			break;
		case R.id.jiangesetbutton:
			AdHelper.requestDonate(this, new Finishable() {
				@Override
				public void onFinish() {
					
					NumberInputDialog intervalDialog = new NumberInputDialog(AddRiliTimeActivity.this,
							getResources().getString(R.string.jiangefen), jiangesetbutton.getText().toString()) {

						@Override
						protected void onOkClicked() {
							
							try{
								String input=getInput().trim();
								// The interval is not range-checked, so zero or negative entries
								// are kept as typed.
								intervalMinutes = Integer.valueOf(input);

								jiangesetbutton.setText(intervalMinutes+"");
								refreshTimeText();
								
								updateDescriptions();
								
							}catch(Exception e){}
						}

						@Override
						protected void onCancelClicked() {}
					};

					intervalDialog.show();
					
					
				}
			});
			
			break;
		case R.id.xunhuansetbutton:
			
			
			// Unlike the two count dialogs above, this one opens directly, without requestDonate.
			NumberInputDialog loopDialog = new NumberInputDialog(AddRiliTimeActivity.this,
					getResources().getString(R.string.shichang1), xunhuansetbutton.getText().toString()) {

				@Override
				protected void onOkClicked() {
					
					try{
						int loops=Integer.valueOf(getInput().trim());

						loopCount=loops;
						if(loopCount<1)
							loopCount=1;
						xunhuansetbutton.setText(loopCount+"");
						refreshTimeText();
						
						updateDescriptions();
						
					}catch(Exception e){}				

				}

				@Override
				protected void onCancelClicked() {}
			};

			loopDialog.show();
			
			break;
		case R.id.duliylbutton:

			// The reset is done with volumeListening false so the seek bar listener does not tick
			// the box straight back on.
			if (!duliylbutton.isChecked()) {
				volumeListening=false;
				
				voibutton.setProgress(0);
				volumeListening=true;

			}
			
			break;
		case R.id.okbutton:

			// A sound file is saved only when the custom sound option is checked, and a volume
			// only when the independent volume box is checked; otherwise empty lines are written.
			// A failed write keeps the screen open, so OK can be pressed again.
			if(!saveRili(hour.getValue()+"",minute.getValue()+"",second.getValue()+"",(zhendongbutton.isChecked())?"1":"0",
					beizhutext.getText().toString(),(musicPath!=null&&music2.isChecked())?musicPath:"",(duliylbutton.isChecked())?(voibutton.getProgress()+""):"")){
				Toast.makeText(this.getApplicationContext(), R.string.baocunshibai, Toast.LENGTH_SHORT).show();
				break;
			}
			
			// The toast shows the label that refreshTimeText last produced.
			String timeLabel=((TextView)this.findViewById(R.id.attimetext)).getText().toString();
			Toast toast=Toast.makeText(this.getApplicationContext(),  timeLabel, Toast.LENGTH_SHORT);
			toast.show();
			
			// RESULT_OK tells the caller an entry was saved.
			this.setResult(RESULT_OK);
			this.finish();

			break;
		case R.id.cancelbutton:
			

			this.setResult(RESULT_CANCELED);
			
			finish();
			break;
			
		case R.id.shitingbutton:
			
			// The application-wide volume is used unless the own-volume box is checked, in which
			// case the seek bar level is used.
			int volume=CustomApplication.instance.getVolume();
			
			if(duliylbutton.isChecked()){
				volume=voibutton.getProgress();
			}
			if(music1.isChecked()){
				CustomApplication.instance.startPlayback(this, 0, true, true, true, true, true,false,
						getResources().getString(R.string.dianjibaoshi),1, volume,null,null,null,null,true);
			}else{
				// Only one preview thread runs at a time. playing is cleared by the thread when
				// it ends.
				if(playerThread!=null&&playing){
					break;
				}
				playing=true;

				playerThread=new PlaybackThread(musicPath,volume);
				playerThread.start();

				// The dialog's OK stops the thread; when the sound ends by itself, the thread
				// closes the dialog through messageHandler.
				previewDialog=new OkDialog(this){

					@Override
					protected void onOk() {
						if(playerThread!=null){
							playerThread.stopPlayback();
						}

					}

				};

				previewDialog.show();
			}

			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.add_rili_time_layout);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// On KitKat and later, the status and navigation bars are made translucent.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();

			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		Intent intent=this.getIntent();

		// Both extras drive loading, the title text and the save path.
		name = intent.getStringExtra("name");
		dirName = intent.getStringExtra("dirtime");

		((TextView)this.findViewById(R.id.titleview)).setText(dirName);

		this.findViewById(R.id.okbutton).setOnClickListener(this);
		this.findViewById(R.id.cancelbutton).setOnClickListener(this);

		music1=(CheckBox)this.findViewById(R.id.music1);
		music1.setOnClickListener(this);
		music2=(CheckBox)this.findViewById(R.id.music2);
		music2.setOnClickListener(this);

		repeatButton=(Button)this.findViewById(R.id.numsetbutton);
		jiangesetbutton=(Button)this.findViewById(R.id.jiangesetbutton);
		repeatButton.setOnClickListener(this);
		jiangesetbutton.setOnClickListener(this);

		xunhuansetbutton=(Button)this.findViewById(R.id.xunhuansetbutton);
		xunhuansetbutton.setOnClickListener(this);

		beizhutext=(TextView)this.findViewById(R.id.beizhutext);

		zhendongbutton=(ToggleButton)this.findViewById(R.id.zhendongbutton);

		timeText=(TextView)this.findViewById(R.id.attimetext);

		LinearLayout remarkLayout=(LinearLayout)this.findViewById(R.id.beizhulayout);
		remarkLayout.setOnTouchListener(new HighlightTouchListener());
		remarkLayout.setOnClickListener(this);

		hour=(NumberPicker)this.findViewById(R.id.hourtext);
		hour.setMaxValue(23);hour.setMinValue(0);
		hour.setOnValueChangedListener(this);

		// These pickers serve as fixed unit labels between the time pickers: disabled, each
		// showing a single string.
		NumberPicker shiext=(NumberPicker)this.findViewById(R.id.shiext);
		shiext.setMaxValue(0);shiext.setMinValue(0);shiext.setEnabled(false);
		shiext.setDisplayedValues(new String[]{getResources().getString(R.string.shi)});

		NumberPicker fentext=(NumberPicker)this.findViewById(R.id.fentext);
		fentext.setMaxValue(0);fentext.setMinValue(0);fentext.setEnabled(false);
		fentext.setDisplayedValues(new String[]{getResources().getString(R.string.fen)});

		NumberPicker miaotext=(NumberPicker)this.findViewById(R.id.miaotext);
		miaotext.setMaxValue(0);miaotext.setMinValue(0);miaotext.setEnabled(false);
		miaotext.setDisplayedValues(new String[]{getResources().getString(R.string.miao)});

		NumberPicker othertext=(NumberPicker)this.findViewById(R.id.othertext);
		othertext.setMaxValue(0);othertext.setMinValue(1);othertext.setEnabled(false);
		othertext.setDisplayedValues(new String[]{" "});


		duliylbutton=(CheckBox)this.findViewById(R.id.duliylbutton);
		duliylbutton.setOnClickListener(this);

		voibutton=(SeekBar)this.findViewById(R.id.voibutton);
		AudioManager audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The seek bar range equals the device's maximum music volume, so its progress can be
		// passed straight to setStreamVolume.
		voibutton.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));


		minute=(NumberPicker)this.findViewById(R.id.minutetext);
		minute.setMaxValue(59);
		minute.setMinValue(0);

		minute.setOnValueChangedListener(this);


		second=(NumberPicker)this.findViewById(R.id.secondtext);
		second.setMaxValue(59);
		second.setMinValue(0);
		second.setOnValueChangedListener(this);

		// Indices follow the layout loadMyRiliSetting documents at its list.
		List<String> list = loadMyRiliSetting(dirName,name);

		musicPath = list.get(5);
		if(musicPath==null){
			musicPath="";
		}

		music1.setChecked(musicPath.isEmpty());
		music2.setChecked(!musicPath.isEmpty());

		String vol=list.get(6);
		if(vol==null)
			vol="";
		// An own volume is in effect only when the stored volume line is non-empty.
		duliylbutton.setChecked(!vol.isEmpty());
		if(vol!=null&&!vol.isEmpty()){
			voibutton.setProgress(Integer.valueOf(vol));
		}else{
			voibutton.setProgress(0);
		}

		// The listener is attached after the stored level is set, so loading does not trigger it;
		// later moves of the bar tick the own-volume box.
		voibutton.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if(volumeListening&&(!duliylbutton.isChecked()))
					duliylbutton.setChecked(true);
			}
		});


		String vibrate=list.get(3);
		String beizhu=list.get(4);

		String intervalText=list.get(7);
		String repeatText=list.get(8);
		String loopText=list.get(9);
		
		// Integer.valueOf accepts zero-padded parts such as "07"; non-numeric text in the file
		// would throw here.
		int savedHour = Integer.valueOf(list.get(0));
		int savedMinute = Integer.valueOf(list.get(1));
		int savedSecond = Integer.valueOf(list.get(2));

		beizhutext.setText(beizhu);
		zhendongbutton.setChecked(vibrate.equals("1"));

		intervalMinutes=Integer.valueOf(intervalText);

		this.repeatCount =Integer.valueOf(repeatText);
		loopCount=Integer.valueOf(loopText);

		hour.setValue(savedHour);

		minute.setValue(savedMinute);
		second.setValue(savedSecond);


		// Shows the repeat number one below the stored repeatCount, as the repeat dialog expects.
		repeatButton.setText(this.repeatCount-1+"");
		jiangesetbutton.setText(intervalText);
		xunhuansetbutton.setText(loopText);

		// Runs once every field the label depends on has been set.
		refreshTimeText();

		scrollview=(ScrollView)this.findViewById(R.id.scrollview);

		// Sending a message defers the scroll until onCreate has returned and the view can be
		// scrolled.
		final Handler scrollHandler=new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				if(msg.arg1==5)
					scrollview.fullScroll(View.FOCUS_DOWN);

				return false;
			}
		});

		Message msg=new Message();
		msg.arg1=5;
		scrollHandler.sendMessage(msg);

		View shitingbutton=this.findViewById(R.id.shitingbutton);
		shitingbutton.setOnClickListener(this);
		shitingbutton.setOnTouchListener(new TouchFeedbackListener(shitingbutton));
		
		
		LuyinButton luyinbutton=(LuyinButton)this.findViewById(R.id.luyin);		
		luyinbutton.setActivity(this);
		luyinbutton.setOnTouchListener(new TouchFeedbackListener(luyinbutton));
		// A finished recording that exists becomes the custom sound once the user confirms.
		luyinbutton.setOnFinishedRecordListener(new FileResultCallback() {			
			@Override
			public void onResult(final String path) {			
				if (new File(path).exists()) {
					
					new ConfirmDialog(AddRiliTimeActivity.this,getResources().getString(R.string.shezhinaolingxunwen), getResources().getString(R.string.quedingluyin)){

						@Override
						protected void onOkClicked() {

							AddRiliTimeActivity.this.musicPath=path;
							music1.setChecked(false);

							music2.setChecked(true);
						}

						@Override
						protected void onCancelClicked() {

						}
						
					}.show();

					
				}		
			}
			@Override
			public String getFileName(){

				return buildRecordPath(getResources().getString(R.string.rnaozhongluyin));
			}
						
		});
		
		
		// Created before any preview can start, so PlaybackThread always finds it set.
		messageHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				if(msg.arg1==1){
					if (previewDialog!=null) {
						previewDialog.cancel();
					}
					
				}
				
			}
			
			
		};
		
		this.findViewById(R.id.beizhulayout).setContentDescription(getResources().getString(R.string.des_beizhu)+beizhutext.getText());
		
		updateDescriptions();

	}
	
	/**
	 * Joins a prefix, the day key and the padded time, e.g. prefix p with time 07-05-00 gives "p-"
	 * + day key + "-07-05-00".
	 */
	private String buildRecordPath(String name){
		return name + "-" + dirName + "-" + getTimeFile();
	}
	
	/**
	 * Reads each button's current text, so it is called after every count change and once at the
	 * end of onCreate.
	 */
	private void updateDescriptions(){
		findViewById(R.id.xunhuansetbutton).setContentDescription(getResources().getString(R.string.des_baoshicishu)+","+getResources().getString(R.string.des_dangqiancishu)+
				((Button)findViewById(R.id.xunhuansetbutton)).getText());
		findViewById(R.id.numsetbutton).setContentDescription(getResources().getString(R.string.des_chongxiangcishu)+","+getResources().getString(R.string.des_dangqiancishu)+
				((Button)findViewById(R.id.numsetbutton)).getText());
		findViewById(R.id.jiangesetbutton).setContentDescription(getResources().getString(R.string.des_chongxiangjiange)+","+getResources().getString(R.string.des_dangqiancishu)+
				((Button)findViewById(R.id.jiangesetbutton)).getText());
	}


	/**
	 * Saves no state; after recreation onCreate rebuilds the screen from the intent extras and the
	 * entry's file.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * All three time pickers share this callback, so any change updates the label.
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

		refreshTimeText();

	}

}
