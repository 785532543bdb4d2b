/*
 * Edits one spoken time alarm and saves it as a small text file whose name encodes the day pattern
 * and the time. onCreate fills the pickers, checkboxes and fields from the launching intent's
 * extras, and each picker change or option click calls refreshTimeText to rebuild the next-trigger
 * label. Pressing OK packs the choices into an Intent. saveAlarm then writes those values line by
 * line, deletes saved files that clash with the new day pattern and time, and asks the application
 * to reload schedules. Music preview runs on AlarmPlayerThread, which signals messageHandler on
 * the main thread to close the preview dialog when playback ends.
 */
package com.zenvovex.yybs.custom;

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
import com.zenvovex.yybs.tool.CalendarUtils;
import com.zenvovex.yybs.tool.ConfirmDialog;
import com.zenvovex.yybs.tool.HighlightTouchListener;
import com.zenvovex.yybs.tool.MinuteSecondInputDialog;
import com.zenvovex.yybs.tool.MusicSelectCUSActivity;
import com.zenvovex.yybs.tool.NumberInputDialog;
import com.zenvovex.yybs.tool.TouchFeedbackListener;
import com.zenvovex.yybs.unit.AdHelper;
import com.zenvovex.yybs.unit.Finishable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Extends OnTTSListener so onTtsResult receives generated speech files. Every clickable view is
 * routed to onClick, and the hour, minute and second pickers report to onValueChange, which only
 * refreshes the time label.
 */
public class AddTimeActivity extends OnTTSListener implements View.OnClickListener, NumberPicker.OnValueChangeListener {
	/**
	 * Set on the UI thread just before a preview thread starts and cleared by that thread as its
	 * last step; onClick uses it to refuse a second custom-music preview while one is running.
	 */
	private boolean playing=false;
	private OkDialog previewDialog;
	private AlarmPlayerThread alarmPlayer;
	/**
	 * A value containing "/" is played as a file path by AlarmPlayerThread; any other value is
	 * opened as an asset under "yuyin/". onCreate turns a missing extra into "", which also
	 * selects the default music checkbox.
	 */
	private String musicPath=null;
	/**
	 * Path of the file being edited, or "" for a new alarm. saveAlarm deletes it before writing,
	 * and refreshTimeText shows a fixed text when it contains "close" and neither monthly nor
	 * yearly mode is set.
	 */
	private String filePath="";
	private CheckBox onceCheck,week1Check,week2Check,week3Check,week4Check,week5Check,week6Check,week7Check,monthlyOnceCheck;
	private CheckBox yearlyOnceCheck;
	private CheckBox defaultMusicCheck,customMusicCheck;
	private CheckBox independentVolumeCheck;
	private NumberPicker hourPicker,minutePicker,secondPicker;
	private TextView remarkText,timeText;
	/**
	 * The incoming "name" extra, null for a new alarm; onCreate parses the day pattern, hour,
	 * minute and counts from it, and saveAlarm drops its custom count when the saved name differs.
	 */
	private String alarmName="";
	/**
	 * Held as the shown value plus one: repeatButton displays repeatCount-1, so a user entry of 2
	 * is stored as 3 and written into the name as 3.
	 */
	private int repeatCount=1;
	private int intervalMinutes=5;
	private int intervalSeconds=0;
	private int loopCount=30;
	/**
	 * The three texts below come from the launching intent or from the advanced screen (request
	 * 888); saveAlarm writes any that are null as empty lines.
	 */
	private String prefixText=null;
	private String backgroundText=null;
	private String suffixText=null;
	/**
	 * Written to the file as "0" when true and "1" when false; onCreate reads a "gonggong" extra
	 * of "1" back as false, so the two ends agree.
	 */
	private boolean publicFlag=true;
	private Handler messageHandler;
	private ToggleButton vibrateToggle;

	private SeekBar volumeSeekBar;
	/**
	 * While false, slider moves do not tick independentVolumeCheck; onClick clears it briefly so
	 * resetting the slider to 0 leaves the box unticked.
	 */
	private boolean volumeListening=true;

	private Button dateButton;
	private ScrollView scrollContainer;

	/**
	 * Month and day are kept as strings because they may carry letter markers: "N" in front of
	 * either, and "F" in the day. They start as today's date and are replaced by the "date" extra
	 * when present.
	 */
	private String monthValue="1";
	private String dayValue="1";
	private String yearValue=null;
	/**
	 * Keeps the year from the extra or the birthday picker, so updateWeekChecks can restore
	 * yearValue when yearly mode is ticked again after resetWeekChecks or another mode has cleared
	 * it.
	 */
	private String yearValueOriginal=null;
	private Button repeatButton,intervalButton,loopButton;
	// Removes saved alarms in either folder that share this alarm's day pattern and time of day.
	private void deleteExistingFiles(String alarmLabel){
		// Builds a comparison key from the day part plus the minute of day. Example:
		// "0111110-7-30" gives "0111110" + "450" = "0111110450". Each file in both folders whose
		// name yields the same key is deleted.
		String dayPart=alarmLabel.split("-")[0];
		int hour=Integer.valueOf(alarmLabel.split("-")[1]);
		String dayMinute=dayPart+String.valueOf(hour*60+Integer.valueOf(alarmLabel.split("-")[2]));
		File openDir=new File(CustomApplication.getOpenDir());
		File closedDir=new File(CustomApplication.getCloseDir());
		// listFiles returns null for a folder that is missing or unreadable; such entries are
		// skipped instead of iterated.
		File[][] dirs={openDir.listFiles(),closedDir.listFiles()};
		for(File[] dir : dirs){
			if(dir==null)continue;
			for(File child : dir){
				String[] seg=child.getName().split("-");
				// Only names with three or six dash-separated parts are compared; the six-part
				// form is the one built in onClick for OK, and anything else is left untouched.
				if(seg.length==3||seg.length==6){
					int otherHour=Integer.valueOf(seg[1]);
					String otherKey=seg[0]+String.valueOf(otherHour*60+Integer.valueOf(seg[2]));
					if(dayMinute.equals(otherKey)){
						child.delete();
					}
				}
			}
		}
	}
	/**
	 * Joins a type prefix with the date and time. Example: prefix "X", yearly mode, month "3", day
	 * "5", 7:30 gives "X-3-5-7-30"; in weekly mode the same call gives "X-7-30". It names TTS
	 * output and voice recordings.
	 */
	private String buildFileName(String type){
		int hour=hourPicker.getValue();
		String fileName=type+"-";
		if(yearlyOnceCheck.isChecked()){fileName+=monthValue+"-"+dayValue+"-";}
		else if(monthlyOnceCheck.isChecked()){fileName+=dayValue+"-";}
		return fileName+hour+"-"+minutePicker.getValue();
	}
	/**
	 * Rebuilds the accessibility text of the loop, repeat and interval buttons from their current
	 * captions, so it must run after any of those captions change.
	 */
	private void updateDescriptions(){
		findViewById(R.id.xunhuansetbutton).setContentDescription(getResources().getString(R.string.des_baoshicishu)+","+getResources().getString(R.string.des_dangqiancishu)+((Button)findViewById(R.id.xunhuansetbutton)).getText());
		findViewById(R.id.numsetbutton).setContentDescription(getResources().getString(R.string.des_chongxiangcishu)+","+getResources().getString(R.string.des_dangqiancishu)+((Button)findViewById(R.id.numsetbutton)).getText());
		findViewById(R.id.jiangesetbutton).setContentDescription(getResources().getString(R.string.des_chongxiangjiange)+","+getResources().getString(R.string.des_dangqiancishu)+((Button)findViewById(R.id.jiangesetbutton)).getText());
	}
	/**
	 * Only monthly or yearly mode updates the date button's description; in other modes its
	 * previous text is left as is.
	 */
	private void updateDateDescription(){
		if(monthlyOnceCheck.isChecked()){
			dateButton.setContentDescription(getResources().getString(R.string.des_shezhiri)+dateButton.getText());
		}else if(yearlyOnceCheck.isChecked()){
			dateButton.setContentDescription(getResources().getString(R.string.des_shezhiyueri)+dateButton.getText());
		}
	}
	/**
	 * Picks one of three label sources. An edited file under a "close" path in weekly or onceCheck
	 * mode shows a fixed string. Monthly or yearly dates carrying "N" are computed with
	 * CalendarUtils for the current year, passing -1 as the month in monthly mode. Every other
	 * case goes through computeNextLabel with the weekday flags.
	 */
	private void refreshTimeText(){
		int hourValue=hourPicker.getValue();
		String format=getResources().getString(R.string.weixuanzexingqi);
		if(filePath.contains("close")&&!yearlyOnceCheck.isChecked()&&!monthlyOnceCheck.isChecked()){
			format=getResources().getString(R.string.weikaiqi);
		}else if((monthlyOnceCheck.isChecked()||yearlyOnceCheck.isChecked())&&(monthValue.contains("N")||dayValue.contains("N"))){
			// Lunar ("N") dates are resolved against the current year
			GregorianCalendar calendar=new GregorianCalendar();
			calendar.setTime(new Date());
			int currentYear=calendar.get(Calendar.YEAR);
			int hour=hourPicker.getValue();
			// "N" and "F" are stripped before parsing the numbers, and whether the day held "F" is
			// passed separately as the last argument; the first two strings returned are joined to
			// form the label.
			String[] times=CustomApplication.computeNextLabelsAt(CalendarUtils.getDatesByYearRule(currentYear, monthlyOnceCheck.isChecked()?-1:Integer.valueOf(monthValue.replace("N","")), Integer.valueOf(dayValue.replace("N","").replace("F","")), hour, minutePicker.getValue(), secondPicker.getValue(), false, dayValue.contains("F")),intervalMinutes,intervalSeconds,repeatCount);
			format=times[0]+times[1];
		}else{
			// Converts to 12-hour form: 0 becomes 12 and 13 becomes 1. amPm is 1 for hours 12
			// to 23.
			int hour=hourValue%12;
			if(hour==0)hour=12;
			int amPm=hourPicker.getValue()>=12?1:0;
			format=CustomApplication.computeNextLabel(hour, minutePicker.getValue(),secondPicker.getValue(), amPm, week1Check.isChecked(),week2Check.isChecked(),week3Check.isChecked(),week4Check.isChecked(),week5Check.isChecked(),week6Check.isChecked(),week7Check.isChecked(),onceCheck.isChecked(), monthlyOnceCheck.isChecked(),yearlyOnceCheck.isChecked(),repeatCount,intervalMinutes,intervalSeconds,monthValue,dayValue,0);
		}
		timeText.setText(format);
	}

	/**
	 * Reads back the extras put on the intent in onClick for OK. When "name" is null nothing is
	 * written, yet schedules are still reloaded and true is returned. A false result means the
	 * IOException path ran.
	 */
	private boolean saveAlarm(Intent data){
		boolean saved=true;
		String oldFile=data.getStringExtra("path");
		String timeLabel=data.getStringExtra("name");
		String des=data.getStringExtra("des");
		String music=data.getStringExtra("music");
		String vol=data.getStringExtra("vol");
		String date=data.getStringExtra("date");
		String year=data.getStringExtra("year");
		String miaoStr=data.getStringExtra("miao");
		if(timeLabel!=null){
			String base=CustomApplication.getOpenDir();
			File target=new File(base+timeLabel);
			// When an existing file is edited in weekly or onceCheck mode, the new file goes into
			// that file's folder instead of the open folder. Monthly and yearly alarms always go
			// to the open folder. The old file is deleted first in either case.
			if(!oldFile.isEmpty()){
				File oldFileObj=new File(oldFile);
				if(!monthlyOnceCheck.isChecked()&&!yearlyOnceCheck.isChecked())
					target=new File(oldFileObj.getParentFile().getAbsolutePath()+"/"+timeLabel);
				oldFileObj.delete();
			}
			if(!timeLabel.equals(alarmName)){
				CustomApplication.instance.removeCustomCount(alarmName);
			}
			// Runs after the old file is removed and before the new file is created, so the file
			// about to be written cannot be deleted by the clash check.
			deleteExistingFiles(timeLabel);
			File parentDir=target.getParentFile();
			parentDir.mkdirs();
			BufferedWriter writer=null;
			try {
				// Eleven values are written in a fixed order: description, music, volume, date,
				// year, public flag, background, prefix, suffix, seconds, interval seconds. The
				// last one has no trailing newline. Null optional values become empty lines so
				// later values keep their positions.
				target.createNewFile();
				writer=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(target)));
				writer.write(des);
				writer.newLine();
				if(music==null)music="";
				writer.write(music);
				writer.newLine();
				if(vol==null)vol="";
				writer.write(vol);
				writer.newLine();
				if(date==null)date="";
				writer.write(date);
				writer.newLine();
				if(year==null)year="";
				writer.write(year);
				writer.newLine();
				if(publicFlag)writer.write("0");else writer.write("1");
				writer.newLine();
				if(backgroundText==null)backgroundText="";
				writer.write(backgroundText);
				writer.newLine();
				if(prefixText==null)prefixText="";
				writer.write(prefixText);
				writer.newLine();
				if(suffixText==null)suffixText="";
				writer.write(suffixText);
				writer.newLine();
				writer.write(miaoStr);
				writer.newLine();
				writer.write(String.valueOf(intervalSeconds));
				writer.flush();

			} catch (IOException e) {
				// The writer is closed in finally, so a failed write does not leave the stream
				// open; a partly written file may remain.
				saved=false;
			} finally {
				try{if(writer!=null)writer.close();}catch(IOException e){}
			}
		}
		((CustomApplication)getApplication()).reloadSchedules(true);
		return saved;
	}
	/**
	 * Called after a weekday box is clicked. It clears onceCheck, monthly and yearly mode, hides
	 * the date button and drops the year. If the click left no weekday ticked, onceCheck is turned
	 * back on, so unticking the last day falls back to that mode.
	 */
	private void resetWeekChecks(){
		yearValue=null;
		onceCheck.setChecked(false);
		monthlyOnceCheck.setChecked(false);
		yearlyOnceCheck.setChecked(false);
		dateButton.setVisibility(View.INVISIBLE);
		if(!week1Check.isChecked()&&!week2Check.isChecked()&&!week3Check.isChecked()&&!week4Check.isChecked()&&!week5Check.isChecked()
				&&!week6Check.isChecked()&&!week7Check.isChecked()){
			onceCheck.setChecked(true);
		}
	}
	/**
	 * Weekdays are all ticked only when onceCheck, monthly and yearly are all off. Turning a mode
	 * on clears every weekday, and turning the last mode off ticks all seven. The date button is
	 * visible only in monthly or yearly mode.
	 */
	private void updateWeekChecks(){
		boolean weekly=!onceCheck.isChecked()&&!monthlyOnceCheck.isChecked()&&!yearlyOnceCheck.isChecked();
		if(yearlyOnceCheck.isChecked()){
			yearValue=yearValueOriginal;
		}else{
			yearValue=null;
		}
		week1Check.setChecked(weekly);
		week2Check.setChecked(weekly);
		week3Check.setChecked(weekly);
		week4Check.setChecked(weekly);
		week5Check.setChecked(weekly);
		week6Check.setChecked(weekly);
		week7Check.setChecked(weekly);
		if(monthlyOnceCheck.isChecked()||yearlyOnceCheck.isChecked()){
			dateButton.setVisibility(View.VISIBLE);
		}else{
			dateButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Plays a music preview off the UI thread at a chosen music-stream volume. It polls isPlaying
	 * every 10 ms until playback ends or stopPlayback stops the player, which ends the loop.
	 */
	private class AlarmPlayerThread extends Thread{
		private String path;
		private MediaPlayer player;
		private int playVolume;


		AlarmPlayerThread(String path,int volume){
			this.path=path;
			this.playVolume=volume;
		}
		
		/**
		 * Called from the preview dialog on the UI thread; errors from stop, such as a player not
		 * yet prepared, are swallowed.
		 */
		public void stopPlayback(){
			if(player!=null){
				try{player.stop();}catch(Throwable e){}
			}
		}

		@Override
		public void run() {
			AudioManager am=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
			// Read before the volume is changed, so it can be restored after playback.
			int volume=am.getStreamVolume(AudioManager.STREAM_MUSIC);
			try {
				player=new MediaPlayer();
				// Preview plays with the music stream at the chosen volume. The earlier level is put
				// back after playback ends.
				am.setStreamVolume(AudioManager.STREAM_MUSIC, playVolume, 0);
				// A path with "/" is a file; if that file no longer exists the bundled
				// "yuyin/youyang.mp3" asset is played instead. A bare name is looked up as an
				// asset in "yuyin/".
				if(path.contains("/")){
					if(new File(path).exists()){
						player.setDataSource(path);
					}else{
						AssetFileDescriptor descriptor=getAssets().openFd("yuyin/youyang.mp3");
						try{player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());}finally{descriptor.close();}
					}
				}else{
					AssetFileDescriptor descriptor=getAssets().openFd("yuyin/"+path);
					try{player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());}finally{descriptor.close();}
				}
				player.prepare();
				player.start();
				while(player.isPlaying()){
					Thread.sleep(10);
				}
			} catch (Throwable e) {
			}
			// This is reached even after an exception, so the player is released, the volume put
			// back, the preview dialog closed and the click guard in onClick released.
			if(player!=null)player.release();
			player=null;
			am.setStreamVolume(AudioManager.STREAM_MUSIC,volume,0);
			// messageHandler was created on the main thread, so this message is handled there;
			// arg1 of 1 makes it cancel previewDialog.
			Message msg=new Message();
			msg.arg1=1;
			messageHandler.sendMessage(msg);
			playing=false;
		}
	}

	@Override
	public void onTtsResult(String ttsFile) {
		musicPath=ttsFile;
		defaultMusicCheck.setChecked(false);
		customMusicCheck.setChecked(true);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			if(requestCode==798){
				if(data!=null){
					String music=data.getStringExtra("file");
					if(music!=null){musicPath=music;}
				}
			}else if(requestCode==888){
				if(data!=null){
					publicFlag=data.getBooleanExtra("gonggong", true);
					backgroundText=data.getStringExtra("beijing");
					prefixText=data.getStringExtra("qianzou");
					suffixText=data.getStringExtra("houzou");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancelbutton:{
			finish();
			break;
		}
		// The remark has line breaks removed because it becomes the first line of the saved file
		// after the vibrate flag; a newline would shift every later value. After editing, a TTS
		// dialog is offered with a file name from buildFileName.
		case R.id.beizhulayout:{
			new EditInputDialog(AddTimeActivity.this,getResources().getString(R.string.beizhu),remarkText.getText().toString()){
				@Override
				protected void onConfirm() {
					remarkText.setText(getInputText().trim().replaceAll("\n","").replaceAll("\r", ""));
					TtsHelper.showTtsDialog(AddTimeActivity.this, remarkText.getText().toString(),buildFileName(AddTimeActivity.this.getResources().getString(R.string.zhuanyuyinhead)));
					AddTimeActivity.this.findViewById(R.id.beizhulayout).setContentDescription(AddTimeActivity.this.getResources().getString(R.string.des_beizhu)+remarkText.getText());
				}

				@Override
				protected void onCancel() {

				}
			}.show();
			break;
		}
		// The preview volume is the slider value when the independent box is ticked, else the
		// application's own volume. Default music plays through the application's startPlayback;
		// custom music uses AlarmPlayerThread with a dialog whose OK stops it, and the thread
		// closes that dialog when it ends.
		case R.id.shitingbutton:{
			int ownVolume=CustomApplication.instance.getVolume();
			int selectedVolume=independentVolumeCheck.isChecked()?volumeSeekBar.getProgress():ownVolume;
			if(defaultMusicCheck.isChecked()){
				CustomApplication.instance.startPlayback(this, 0, true, true, true, true, true,false,getResources().getString(R.string.dianjibaoshi),1, selectedVolume,null,null,null,null,true);
			}else{
				// Ignore the click while a preview is still playing
				if(alarmPlayer!=null&&playing)break;
				playing=true;
				alarmPlayer=new AlarmPlayerThread(musicPath,selectedVolume);
				alarmPlayer.start();
				previewDialog=new OkDialog(this){
					@Override
					protected void onOk() {
						if(alarmPlayer!=null){
							alarmPlayer.stopPlayback();
						}
					}
				};
				previewDialog.show();
			}
			break;
		}
		// Builds the day pattern as seven digits, week1 first: Monday to Friday on week1 to week5
		// gives "1111100". onceCheck turns it into "1111111", monthly mode into day plus "H", and
		// yearly mode into month, "Y", day without "F", then "H".
		case R.id.okbutton:{
			final Intent intent=new Intent();
			String alarmLabel="";
			if(week1Check.isChecked())alarmLabel+="1";else alarmLabel+="0";
			if(week2Check.isChecked())alarmLabel+="1";else alarmLabel+="0";
			if(week3Check.isChecked())alarmLabel+="1";else alarmLabel+="0";
			if(week4Check.isChecked())alarmLabel+="1";else alarmLabel+="0";
			if(week5Check.isChecked())alarmLabel+="1";else alarmLabel+="0";
			if(week6Check.isChecked())alarmLabel+="1";else alarmLabel+="0";
			if(week7Check.isChecked())alarmLabel+="1";else alarmLabel+="0";
			if(onceCheck.isChecked())alarmLabel="1111111";
			else if(monthlyOnceCheck.isChecked()){
				alarmLabel=dayValue+"H";
			}else if(yearlyOnceCheck.isChecked()){
				alarmLabel=monthValue+"Y"+dayValue.replace("F","")+"H";
			}
			// Six dash-separated parts: pattern, hour, minute, interval minutes, repeatCount, loop
			// text; for example "1111100-7-30-5-1-3". That six-part shape is what
			// deleteExistingFiles and onCreate expect.
			intent.putExtra("name", alarmLabel+"-"+hourPicker.getValue()+"-"+minutePicker.getValue()+"-"+String.valueOf(intervalMinutes)+"-"+String.valueOf(repeatCount)+"-"+loopButton.getText());
			// The first character is the vibrate flag that onCreate strips off again; the remark
			// follows it.
			String label=(vibrateToggle.isChecked()?"1":"0")+remarkText.getText();
			intent.putExtra("path", filePath);
			intent.putExtra("des", label);
			// With default music selected no "music" extra is set, so saveAlarm writes an empty
			// music line.
			if(musicPath!=null&&customMusicCheck.isChecked()){
				intent.putExtra("music", musicPath);
			}
			if(independentVolumeCheck.isChecked()){
				intent.putExtra("vol", String.valueOf(volumeSeekBar.getProgress()));
			}else{
				intent.putExtra("vol", "");
			}
			// Four date forms are stored: "0" for onceCheck, the day for monthly mode, "month-day"
			// for yearly mode, and "" for weekdays. onCreate tells them apart the same way. Only
			// yearly mode also stores a year.
			if(onceCheck.isChecked()){
				intent.putExtra("date", "0");
			}else if(monthlyOnceCheck.isChecked()){
				intent.putExtra("date", dayValue);
			}else if(yearlyOnceCheck.isChecked()){
				intent.putExtra("year", yearValue);
				intent.putExtra("date", monthValue+"-"+dayValue.replace("F",""));
			}else{
				intent.putExtra("date", "");
			}
			intent.putExtra("miao", String.valueOf(secondPicker.getValue()));
			// A failed write keeps the screen open, so OK can be pressed again.
			if(!saveAlarm(intent)){
				Toast.makeText(getApplicationContext(), R.string.baocunshibai,Toast.LENGTH_SHORT).show();
				break;
			}
			Toast.makeText(getApplicationContext(), timeText.getText(),Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
		case R.id.gaojiview:{
			// The advanced screen opens only after AdHelper.requestDonate calls onFinish. It
			// receives the current values and returns them through request 888.
			AdHelper.requestDonate(AddTimeActivity.this,new Finishable(){
				@Override
				public void onFinish() {
					Intent intent=new Intent();
					intent.setClass(AddTimeActivity.this,GaojiSetActivity.class);
					intent.putExtra("gonggong", publicFlag);
					intent.putExtra("beijing", backgroundText);
					intent.putExtra("qianzou",prefixText);
					intent.putExtra("houzou", suffixText);
					startActivityForResult(intent, 888);
				}
			});

			break;
		}
		// The CheckBox has already toggled when onClick runs. If the clicked box is now ticked,
		// the other is cleared; if the click unticked it, it is ticked again. One music box stays
		// selected either way. A click on the custom box always opens the picker with the current
		// path.
		case R.id.music1:
		case R.id.music2:{
			if(v.getId()==R.id.music1&&defaultMusicCheck.isChecked()){
				customMusicCheck.setChecked(false);
			}else if(v.getId()==R.id.music2&&customMusicCheck.isChecked()){
				defaultMusicCheck.setChecked(false);
			}else if(v.getId()==R.id.music1){
				defaultMusicCheck.setChecked(true);
			}else if(v.getId()==R.id.music2){
				customMusicCheck.setChecked(true);
			}
			if(v.getId()==R.id.music2){
				Intent intent=new Intent(this,MusicSelectCUSActivity.class);
				intent.putExtra("file", musicPath);
				startActivityForResult(intent, 798);
			}
			break;
		}
		// Ticking onceCheck clears monthly and yearly mode, and updateWeekChecks then clears every
		// weekday. Unticking it with no other mode on ticks all seven weekdays instead.
		case R.id.yicitext:{
			if(onceCheck.isChecked()){
				monthlyOnceCheck.setChecked(false);
				yearlyOnceCheck.setChecked(false);
				dateButton.setVisibility(View.INVISIBLE);
				refreshTimeText();
			}
			updateWeekChecks();
			refreshTimeText();
			updateDateDescription();
			break;
		}
		case R.id.nianyicitext:{
			if(yearlyOnceCheck.isChecked()){
				monthlyOnceCheck.setChecked(false);
				onceCheck.setChecked(false);
				// Switching to yearly moves an "N" from the day to the front of the month.
				// Example: month "3", day "N5" becomes month "N3", day "5". The caption drops "F"
				// and shows the label string for "N".
				if(dayValue.contains("N")&&!monthValue.contains("N")){
					monthValue="N"+monthValue;
				}
				dayValue=dayValue.replace("N","");
				dateButton.setText(monthValue.replace("N",getResources().getString(R.string.nongli))+"-"+dayValue.replace("F","").replace("N",getResources().getString(R.string.nongli)));
			}
			updateWeekChecks();
			refreshTimeText();
			updateDateDescription();
			break;
		}
		case R.id.yueyicitext:{
			if(monthlyOnceCheck.isChecked()){
				onceCheck.setChecked(false);
				yearlyOnceCheck.setChecked(false);
				// The reverse move for monthly mode: month "N3" with day "5" makes the day "N5".
				// Any "F" is moved to the front, so "N5F" becomes "FN5", and the caption then uses
				// the label strings for both markers.
				if(monthValue.contains("N")&&!dayValue.contains("N")){
					dayValue="N"+dayValue;
				}
				if(dayValue.contains("F")){
					dayValue=dayValue.replace("F","");
					dayValue="F"+dayValue;
					dateButton.setText(dayValue.replace("F",getResources().getString(R.string.daolabel)).replace("N",getResources().getString(R.string.nongli))+getResources().getString(R.string.rilabel));
				}else{
					dateButton.setText(dayValue.replace("N",getResources().getString(R.string.nongli))+getResources().getString(R.string.rilabel));
				}
			}
			updateWeekChecks();
			refreshTimeText();
			updateDateDescription();
			break;
		}
		case R.id.week1text:
		case R.id.week2text:
		case R.id.week3text:
		case R.id.week4text:
		case R.id.week5text:
		case R.id.week6text:
		case R.id.week7text:{
			// A weekday click leaves the other modes off, or restores onceCheck if no day is left,
			// before the label is rebuilt.
			resetWeekChecks();
			refreshTimeText();
			updateDateDescription();
			break;
		}
		case R.id.datesetbutton:{
			// Behind the same requestDonate gate. Yearly mode opens a month, day and year picker,
			// whose confirm also sets yearValueOriginal. Monthly mode opens a day picker; the
			// button does nothing in other modes because it is hidden there.
			AdHelper.requestDonate(this, new Finishable() {
				@Override
				public void onFinish() {
					if(yearlyOnceCheck.isChecked()){
						new BirthdayPickerDialog(AddTimeActivity.this,monthValue,dayValue,yearValue){
							@Override
							protected void onConfirmed() {
								monthValue=this.getMonth();
								dayValue=this.getDay();
								yearValueOriginal=this.getYear();
								yearValue=yearValueOriginal;
								dateButton.setText(monthValue.replace("N",getResources().getString(R.string.nongli))+"-"+dayValue.replace("N",getResources().getString(R.string.nongli)));
								refreshTimeText();
								updateDateDescription();
							}
							@Override
							protected void onCancelled() {
							}
						}.show();
					}else if(monthlyOnceCheck.isChecked()){
						new DayPickerDialog(AddTimeActivity.this,dayValue) {
							@Override
							protected void onConfirmed() {
								dayValue=getResult();
								// A day chosen without "N" also removes "N" from the month, so a
								// later switch to yearly mode does not carry the marker from an
								// earlier choice.
								if(!dayValue.contains("N")){
									monthValue=monthValue.replace("N","");
								}
								if(dayValue.contains("F")){
									dateButton.setText(dayValue.replace("F",getResources().getString(R.string.daolabel)).replace("N",getResources().getString(R.string.nongli))+getResources().getString(R.string.tian));
								}else{
									dateButton.setText(dayValue.replace("N",getResources().getString(R.string.nongli))+getResources().getString(R.string.rilabel));
								}
								refreshTimeText();
								updateDateDescription();
							}
							@Override
							protected void onCancelled() {}
						}.show();
					}
				}
			});
			break;
		}
		case R.id.numsetbutton:{
			AdHelper.requestDonate(AddTimeActivity.this, new Finishable() {
				@Override
				public void onFinish() {
					NumberInputDialog numberInputDialog=new NumberInputDialog(AddTimeActivity.this,getResources().getString(R.string.chongfu),repeatButton.getText().toString()){
						@Override
						protected void onOkClicked() {
							try{
								// The typed number is the shown repeat count; the stored value
								// adds one. Input -3 gives -2, which is raised to 1 and shown as
								// 0. Input that fails to parse is ignored and changes nothing.
								repeatCount=Integer.valueOf(getInput().trim())+1;
								if(repeatCount<1){repeatCount=1;}
								repeatButton.setText(String.valueOf(repeatCount-1));
								refreshTimeText();
								updateDescriptions();
							}catch(Exception e){}
						}
						@Override
						protected void onCancelClicked() {

						}
					};
					numberInputDialog.show();
				}
			});
			break;
		}
		case R.id.xunhuansetbutton:{
			// Not behind the donate gate. Values below 1 become 1, and the button caption, not the
			// field, is what onClick puts into the saved name.
			NumberInputDialog numberInputDialog=new NumberInputDialog(AddTimeActivity.this,getResources().getString(R.string.shichang1),loopButton.getText().toString()){
				@Override
				protected void onOkClicked() {
					try{
						loopCount=Integer.valueOf(getInput().trim());
						if(loopCount<1){loopCount=1;}
						loopButton.setText(String.valueOf(loopCount));
						refreshTimeText();
						updateDescriptions();
					}catch(Exception e){}
				}
				@Override
				protected void onCancelClicked() {}
			};
			numberInputDialog.show();
			break;
		}
		case R.id.jiangesetbutton:{
			AdHelper.requestDonate(AddTimeActivity.this, new Finishable() {
				@Override
				public void onFinish() {
					MinuteSecondInputDialog intervalInputDialog=new MinuteSecondInputDialog(AddTimeActivity.this,getResources().getString(R.string.jiange),intervalButton.getText().toString()){
						@Override
						protected void onOkClicked() {
							try{
								// Input is read as "minutes:seconds"; "5:30" sets 5 minutes and 30
								// seconds and becomes the button caption. Parse errors are caught
								// and the caption is left unchanged.
								String time=getTimeInput().trim();
								intervalMinutes=Integer.valueOf(time.split(":")[0]);
								intervalSeconds=Integer.valueOf(time.split(":")[1]);
								intervalButton.setText(time);
								refreshTimeText();
								updateDescriptions();
							}catch(Exception e){}
						}
						@Override
						protected void onCancelClicked() {

						}
					};
					intervalInputDialog.show();
				}
			});
			break;
		}
		case R.id.duliylbutton:{
			// Unticking the box resets the slider to 0; the guard keeps the slider listener from
			// ticking the box again.
			if(!independentVolumeCheck.isChecked()){
				// Reset the slider without re-checking the independent volume box
				volumeListening=false;
				volumeSeekBar.setProgress(0);
				volumeListening=true;
			}
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_time_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// On KitKat and later the status and navigation bars are made translucent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		findViewById(R.id.okbutton).setOnClickListener(this);
		findViewById(R.id.cancelbutton).setOnClickListener(this);
		week1Check=((CheckBox)findViewById(R.id.week1text));
		week1Check.setOnClickListener(this);
		week2Check=((CheckBox)findViewById(R.id.week2text));
		week2Check.setOnClickListener(this);
		week3Check=((CheckBox)findViewById(R.id.week3text));
		week3Check.setOnClickListener(this);
		week4Check=((CheckBox)findViewById(R.id.week4text));
		week4Check.setOnClickListener(this);
		week5Check=((CheckBox)findViewById(R.id.week5text));
		week5Check.setOnClickListener(this);
		week6Check=((CheckBox)findViewById(R.id.week6text));
		week6Check.setOnClickListener(this);
		week7Check=((CheckBox)findViewById(R.id.week7text));
		week7Check.setOnClickListener(this);
		defaultMusicCheck=(CheckBox)findViewById(R.id.music1);
		defaultMusicCheck.setOnClickListener(this);
		customMusicCheck=(CheckBox)findViewById(R.id.music2);
		customMusicCheck.setOnClickListener(this);
		repeatButton=(Button) findViewById(R.id.numsetbutton);
		intervalButton=(Button) findViewById(R.id.jiangesetbutton);
		repeatButton.setOnClickListener(this);
		intervalButton.setOnClickListener(this);
		loopButton=(Button) findViewById(R.id.xunhuansetbutton);
		loopButton.setOnClickListener(this);
		View advancedSetting=findViewById(R.id.gaojiview);
		advancedSetting.setOnClickListener(this);
		advancedSetting.setOnTouchListener(new TouchFeedbackListener(advancedSetting));
		remarkText=(TextView)findViewById(R.id.beizhutext);
		vibrateToggle=(ToggleButton)findViewById(R.id.zhendongbutton);
		timeText=(TextView)findViewById(R.id.attimetext);
		findViewById(R.id.beizhulayout).setOnTouchListener(new HighlightTouchListener());
		findViewById(R.id.beizhulayout).setOnClickListener(this);
		hourPicker=((NumberPicker)findViewById(R.id.hourtext));
		hourPicker.setMaxValue(23);
		hourPicker.setMinValue(0);
		hourPicker.setOnValueChangedListener(this);
		// These pickers each hold one fixed value and are disabled, so they only display unit text
		// beside the real hour, minute and second pickers.
		NumberPicker labelPicker=((NumberPicker)findViewById(R.id.shiext));
		labelPicker.setMaxValue(0);
		labelPicker.setMinValue(0);
		labelPicker.setEnabled(false);
		labelPicker.setDisplayedValues(new String[]{getResources().getString(R.string.shi)});
		labelPicker=((NumberPicker)findViewById(R.id.fentext));
		labelPicker.setMaxValue(0);
		labelPicker.setMinValue(0);
		labelPicker.setEnabled(false);
		labelPicker.setDisplayedValues(new String[]{getResources().getString(R.string.fen)});
		labelPicker=((NumberPicker)findViewById(R.id.miaotext));
		labelPicker.setMaxValue(0);
		labelPicker.setMinValue(0);
		labelPicker.setEnabled(false);
		labelPicker.setDisplayedValues(new String[]{getResources().getString(R.string.miao)});
		labelPicker=((NumberPicker)findViewById(R.id.othertext));
		labelPicker.setMaxValue(0);
		labelPicker.setMinValue(1);
		labelPicker.setEnabled(false);
		labelPicker.setDisplayedValues(new String[]{" "});
		independentVolumeCheck=(CheckBox)findViewById(R.id.duliylbutton);
		independentVolumeCheck.setOnClickListener(this);
		onceCheck=(CheckBox)findViewById(R.id.yicitext);
		onceCheck.setOnClickListener(this);
		monthlyOnceCheck=(CheckBox)findViewById(R.id.yueyicitext);
		monthlyOnceCheck.setOnClickListener(this);
		yearlyOnceCheck=(CheckBox)findViewById(R.id.nianyicitext);
		yearlyOnceCheck.setOnClickListener(this);
		volumeSeekBar=(SeekBar)findViewById(R.id.voibutton);
		AudioManager am=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The slider range is the music stream's maximum, so its progress is a stream volume index
		// that AlarmPlayerThread can pass to setStreamVolume.
		int maxVolume=am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeSeekBar.setMax(maxVolume);
		dateButton=(Button)findViewById(R.id.datesetbutton);
		dateButton.setOnClickListener(this);
		minutePicker=(NumberPicker)findViewById(R.id.minutetext);
		minutePicker.setMaxValue(59);
		minutePicker.setMinValue(0);
		minutePicker.setOnValueChangedListener(this);
		secondPicker=(NumberPicker)findViewById(R.id.secondtext);
		secondPicker.setMaxValue(59);
		secondPicker.setMinValue(0);
		secondPicker.setOnValueChangedListener(this);
		secondPicker.setEnabled(true);

		Intent intent=getIntent();
		String miaoStr=intent.getStringExtra("miao");
		// A missing or non-numeric "miao" extra leaves the second picker at 0.
		if(miaoStr==null)miaoStr="0";
		int seconds=0;
		try{
			seconds=Integer.valueOf(miaoStr);
		}catch(Exception e){}
		secondPicker.setValue(seconds);
		filePath=intent.getStringExtra("path");
		if(filePath==null)filePath="";
		musicPath=intent.getStringExtra("music");
		if(musicPath==null)musicPath="";
		defaultMusicCheck.setChecked(musicPath.isEmpty());
		customMusicCheck.setChecked(!musicPath.isEmpty());
		backgroundText=intent.getStringExtra("beijing");
		if(backgroundText==null)backgroundText="";
		prefixText=intent.getStringExtra("qianzou");
		if(prefixText==null)prefixText="";
		suffixText=intent.getStringExtra("houzou");
		if(suffixText==null)suffixText="";
		// Only the string "1" turns the flag off; a missing or any other value keeps it on.
		String publicFlagString=intent.getStringExtra("gonggong");
		if(publicFlagString!=null&&publicFlagString.equals("1")){
			publicFlag=false;
		}else
			publicFlag=true;
		String vol=intent.getStringExtra("vol");
		if(vol==null)vol="";
		// An empty "vol" extra means no independent volume, and the slider starts at 0.
		independentVolumeCheck.setChecked(!vol.isEmpty());
		if(vol!=null&&!vol.isEmpty()){
			volumeSeekBar.setProgress(Integer.valueOf(vol));
		}else{
			volumeSeekBar.setProgress(0);
		}
		// Any progress change, including setProgress from code, ticks the independent volume box
		// unless volumeListening is false. The initial progress above is set before this listener
		// is attached.
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
				if(volumeListening){
					if(!independentVolumeCheck.isChecked()){
						independentVolumeCheck.setChecked(true);
					}
				}
			}
		});
		GregorianCalendar calendar=new GregorianCalendar();
		calendar.setTime(new Date());
		monthValue=String.valueOf(calendar.get(Calendar.MONTH)+1);
		dayValue=String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		// "0" selects onceCheck. A value with "-" is a yearly "month-day". Any other value is a
		// monthly day, shown with the "F" label and the day-count text when it has "F". A null or
		// empty extra keeps today's date with weekday mode.
		String dateStr=intent.getStringExtra("date");
		yearValue=yearValueOriginal=intent.getStringExtra("year");
		boolean onceMode=false;
		if(dateStr!=null&&!dateStr.isEmpty()){
			if(dateStr.equals("0")){
				onceCheck.setChecked(true);
				onceMode=true;
			}else{
				if(dateStr.contains("-")){
					String[] monthDay=dateStr.split("-");
					monthValue=monthDay[0];
					dayValue=monthDay[1];
					dateButton.setVisibility(View.INVISIBLE);
					dateButton.setVisibility(View.VISIBLE);
					yearlyOnceCheck.setChecked(true);
					dateButton.setText(dateStr.replace("N",getResources().getString(R.string.nongli)));
				}else{
					dayValue=dateStr;
					dateButton.setVisibility(View.INVISIBLE);
					dateButton.setVisibility(View.VISIBLE);
					monthlyOnceCheck.setChecked(true);
					if(dateStr.contains("F")){
						dateButton.setText(dateStr.replace("F", getResources().getString(R.string.daolabel)).replace("N",getResources().getString(R.string.nongli))+getResources().getString(R.string.tian));
					}else{
						dateButton.setText(dateStr.replace("N",getResources().getString(R.string.nongli))+getResources().getString(R.string.rilabel));
					}
					onceMode=false;
				}
			}
		}
		updateDateDescription();
		// Must run after the mode boxes are set and before the name is parsed. In weekday mode it
		// ticks all seven days, and the day pattern read from the name then overrides them.
		updateWeekChecks();
		alarmName=intent.getStringExtra("name");
		String label=intent.getStringExtra("des");
		if(label==null)label="";
		// First character of the description is the vibrate flag
		String zhendong="1";
		if(label.trim().length()>=1){
			zhendong=label.substring(0, 1);
			label=label.substring(1);
		}
		int currentHour,currentMinute;
		GregorianCalendar gregorianCalendar=new GregorianCalendar();
		gregorianCalendar.setTime(new Date());
		// A new alarm defaults to one minute from now; at 23:59 this rolls over to 0:00.
		gregorianCalendar.add(Calendar.MINUTE, 1);
		currentHour=gregorianCalendar.get(Calendar.HOUR_OF_DAY);
		currentMinute=gregorianCalendar.get(Calendar.MINUTE);
		// Defaults for a new alarm or a name without six parts: 5 minutes interval, repeat 1
		// (shown as 0), loop 3.
		String intervalStr="5";
		String repeatStr="1";
		String loopStr="3";
		if(alarmName!=null){
			String[] nameParts=alarmName.split("-");
			String dayPattern=nameParts[0];
			// Patterns containing "H" are monthly or yearly labels, and onceMode covers "1111111";
			// otherwise each of the seven characters sets the matching weekday box.
			if(!dayPattern.contains("H")&&!onceMode){
				week1Check.setChecked(dayPattern.substring(0, 1).equals("1"));
				week2Check.setChecked(dayPattern.substring(1, 2).equals("1"));
				week3Check.setChecked(dayPattern.substring(2, 3).equals("1"));
				week4Check.setChecked(dayPattern.substring(3, 4).equals("1"));
				week5Check.setChecked(dayPattern.substring(4, 5).equals("1"));
				week6Check.setChecked(dayPattern.substring(5, 6).equals("1"));
				week7Check.setChecked(dayPattern.substring(6, 7).equals("1"));
			}
			currentHour=Integer.valueOf(nameParts[1]);
			currentMinute=Integer.valueOf(nameParts[2]);
			remarkText.setText(label);
			vibrateToggle.setChecked(zhendong.equals("1"));
			if(nameParts.length==6){
				intervalStr=nameParts[3];
				repeatStr=nameParts[4];
				loopStr=nameParts[5];
			}
		}
		findViewById(R.id.beizhulayout).setContentDescription(getResources().getString(R.string.des_beizhu)+remarkText.getText());
		// Interval seconds come from a separate extra, defaulting to "0", and the interval button
		// shows them as "minutes:seconds".
		String jiangemiao=intent.getStringExtra("jiangemiao");
		if(jiangemiao==null)jiangemiao="0";
		intervalSeconds=Integer.valueOf(jiangemiao);
		intervalMinutes=Integer.valueOf(intervalStr);
		repeatCount=Integer.valueOf(repeatStr);
		loopCount=Integer.valueOf(loopStr);
		hourPicker.setValue(currentHour);
		minutePicker.setValue(currentMinute);
		repeatButton.setText(String.valueOf(repeatCount-1));
		intervalButton.setText(intervalStr+":"+jiangemiao);
		loopButton.setText(loopStr);
		refreshTimeText();
		scrollContainer=(ScrollView)findViewById(R.id.scrollview);
		// The message goes to the main looper and is handled only after onCreate returns, when the
		// scroll view can be scrolled to its bottom.
		Handler handler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.arg1==5){
					scrollContainer.fullScroll(ScrollView.FOCUS_DOWN);
				}
				return false;
			}
		});
		Message message=new Message();
		message.arg1=5;
		handler.sendMessage(message);
		View shitingbutton=findViewById(R.id.shitingbutton);
		shitingbutton.setOnClickListener(this);
		shitingbutton.setOnTouchListener(new TouchFeedbackListener(shitingbutton));
		LuyinButton luyinButton=(LuyinButton)findViewById(R.id.luyin);
		luyinButton.setActivity(this);
		luyinButton.setOnTouchListener(new TouchFeedbackListener(luyinButton));
		// When a recording finishes and its file exists, a confirm dialog offers it as the alarm
		// music; accepting selects the custom music box. The recording is named through
		// buildFileName.
		luyinButton.setOnFinishedRecordListener(new FileResultCallback() {
			@Override
			public void onResult(final String fileName) {
				if(new File(fileName).exists()){
					ConfirmDialog confirmDialog=new ConfirmDialog(AddTimeActivity.this,getResources().getString(R.string.shezhinaolingxunwen),getResources().getString(R.string.quedingluyin)){
						@Override
						protected void onOkClicked() {
							musicPath=fileName;
							defaultMusicCheck.setChecked(false);
							customMusicCheck.setChecked(true);
						}
						@Override
						protected void onCancelClicked() {

						}
					};
					confirmDialog.show();
				}
			}
			@Override
			public String getFileName() {
				return buildFileName(getResources().getString(R.string.naozhongluyin));
			}
		});
		// Created on the main thread so the preview thread's arg1 of 1 message can cancel
		// previewDialog there.
		messageHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.arg1==1){
					if(previewDialog!=null)previewDialog.cancel();
				}
			}
		};
		updateDescriptions();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The banner is reloaded into the heng1 container each time the screen starts.
		LinearLayout adContainer=(LinearLayout)findViewById(R.id.heng1);
		AdHelper.loadBanner(AddTimeActivity.this, AdHelper.getInteractionCodeId(), adContainer);
	}
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		this.refreshTimeText();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
}
