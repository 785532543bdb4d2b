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

	private NumberPicker minute;
	private NumberPicker hour;
	private NumberPicker second;
	private TextView timeshow;

	private ScrollView scrollview;

	private Button rightsetbutton;
	private Button jiangesetbutton;

	private int buttonxingwus = 1;
	private int jiangegeshus = 5;

	private Button xunhuansetbutton;
	private int xunhuangeshus = 3;


	private CheckBox music1;
	private CheckBox music2;
	private String selectmusicfile = null;

	private ToggleButton zhendongbutton;
	
	private TextView beizhutext;



	private String dirName="";

	private CheckBox duliylbutton;
	private SeekBar voibutton;
	private boolean ingnorelistener=true;
	
	private String name = "";

	private Handler playdiagfinish;
	private PlaybackThread playerThread;
	private OkDialog pdilog;
	
	private boolean istingyy=false;
	
	/**
	 * dd is "year-month-day" as produced by formatDate. The month is reduced by one because
	 * Calendar months start at 0. Milliseconds are cleared so the label is based on whole seconds.
	 * If both label parts are empty, the "yiguoqi" string is returned instead.
	 */
	public static String goshijian(String dd,int h,int m,int s,int luyinmiaos,int xunhuanjiges){

		GregorianCalendar date= new GregorianCalendar();
		String[] iut=dd.split("-");
		date.set(Integer.valueOf(iut[0]),Integer.valueOf(iut[1])-1,Integer.valueOf(iut[2]),h,m,s);
		date.set(date.MILLISECOND,0);
		List<Date> alds=new ArrayList<Date>();
		alds.add(date.getTime());

		String[] dateis=CustomApplication.computeNextLabels(alds, luyinmiaos, xunhuanjiges);
		if ((dateis[0]!=null&&(!dateis[0].isEmpty()))||(dateis[1]!=null&&(!dateis[1].isEmpty())))
			return dateis[0]+dateis[1];

		return CustomApplication.instance.getResources().getString(R.string.yiguoqi);
	}

	/**
	 * Each field is padded to two digits, for example 7:5:0 becomes "07-05-00". The result is also
	 * the file name, so two entries with the same time in one directory share a file.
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

	public static String formatDate(Date date){

		GregorianCalendar gc=new GregorianCalendar();
		gc.setTime(date);
		// The month is shifted back to 1-based and nothing is padded, which is the form goshijian
		// splits on "-".
		return gc.get(Calendar.YEAR)+"-"+String.valueOf(gc.get(Calendar.MONTH)+1)+"-"+gc.get(Calendar.DAY_OF_MONTH);
	}


	private void refreshshijianshow(){

		int t=hour.getValue();
		int t2=minute.getValue();
		int t3=second.getValue();

		timeshow.setText(goshijian(dirName,t,t2,t3, jiangegeshus,buttonxingwus));

	}

	// Returns hour, minute and second followed by the seven settings stored in the file
	public static List<String> loadMyRiliSetting(String dirtime,String tobefile){

		GregorianCalendar gc=new GregorianCalendar();
		gc.setTime(new Date());
		gc.add(Calendar.MINUTE, 1);

		String h = gc.get(Calendar.HOUR_OF_DAY)+"";
		String m = gc.get(Calendar.MINUTE)+"";
		String s="0";
		if(tobefile!=null){
			String ues[]=tobefile.split("-");
			h = ues[0];
			m = ues[1];
			s=ues[2];
		}

		List<String> out=new ArrayList<String>();
		out.add(h);
		out.add(m);
		out.add(s);

		InputStreamReader ir=null;
		try{
			if(tobefile==null)
				throw new Exception("");
			
			
			File file =new File(CustomApplication.getCalendarDir()+dirtime+"/"+tobefile);		

			FileInputStream fis=new FileInputStream(file);	
			ir= new InputStreamReader(fis,"gbk");

			BufferedReader br=new BufferedReader(ir);
			String qm=br.readLine();
			String gd=br.readLine();
			String music_name=br.readLine();
			String vol=br.readLine();
			String yhjg=br.readLine();
			String yhs=br.readLine();
			String fszt=br.readLine();
			
			br.close();


			out.add( (qm==null)?"1":qm);
			out.add( (gd==null)?"":gd);
			out.add( (music_name==null)?"":music_name);
			out.add( (vol==null)?"":vol);
			out.add( (yhjg==null)?"5":yhjg);
			out.add( (yhs==null)?"1":yhs);
			out.add( (fszt==null)?"3":fszt);
			

			if(out.size()!=10){
				out.clear();
				throw new NullPointerException();
			}


		}catch(Exception e){
			// Reached when tobefile is null or the file cannot be read. The three time entries are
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

		List<String> out=new ArrayList<String>();
		try{
			File file =new File(CustomApplication.getCalendarDir()+path);

			BufferedReader br=new BufferedReader(new InputStreamReader(new FileInputStream(file),"gbk"));
			String qm=br.readLine();
			String gd=br.readLine();
			String music_name=br.readLine();
			String vol=br.readLine();
			String h=br.readLine();
			String m=br.readLine();
			String yhjg=br.readLine();
			String yhs=br.readLine();
			String fszt=br.readLine();

			br.close();

			if(qm!=null)
				out.add(qm);
			if(gd!=null)
				out.add(gd);
			if(music_name!=null)
				out.add(music_name);
			if(vol!=null)
				out.add(vol);
			if(h!=null)
				out.add(h);
			if(m!=null)
				out.add(m);
			if(m!=null)
				out.add(yhjg);
			if(yhs!=null)
				out.add(yhs);
			if(fszt!=null)
				out.add(fszt);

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
			// For example, 10:59:00 plus 70 seconds gives "11" and "0", with no zero padding.
			gc.add(Calendar.SECOND, 70);
			out.add(String.valueOf(gc.get(Calendar.HOUR_OF_DAY)));
			out.add(String.valueOf(gc.get(Calendar.MINUTE)));
			out.add("5");
			out.add("1");
			out.add("3");
		}

		return out;
	}
	
	/**
	 * The file name is the picker time, zero-padded as "HH-MM-SS", and the body holds seven lines
	 * in this order: vibration flag, note, sound file, volume, interval, repeat value, count.
	 * loadMyRiliSetting reads them back in the same order, so both must change together.
	 */
	private boolean saveRili(String hour,String minute,String second,String gd,String beizhu,String linzhong,String vol){

		// When editing, the old entry is deleted before the new one is written, so changing the
		// time moves the entry instead of copying it. The delete happens first, so an IOException
		// during the write leaves neither file.
		if(name!=null){
			
			File file =new File(CustomApplication.getCalendarDir()+dirName+"/"+name);		

			file.delete();
			
		}
		
		File file =new File(CustomApplication.getCalendarDir()+dirName+"/"+getTimeFile());		
		file.getParentFile().mkdirs();
		BufferedWriter bw=null;
		boolean saved=true;
		try {
			file.createNewFile();

			FileOutputStream fis=new FileOutputStream(file);	
			// GBK must match the charset used by loadMyRiliSetting and loadRiliTimeFile.
			bw=new BufferedWriter(new OutputStreamWriter(fis,"gbk"));
			bw.write(gd);
			bw.newLine();
			bw.write(beizhu);
			bw.newLine();
			bw.write((linzhong==null)?"":linzhong);
			bw.newLine();
			bw.write((vol==null)?"":vol);
			bw.newLine();	
			bw.write(""+jiangegeshus);	
			bw.newLine();
			bw.write(""+buttonxingwus);
			bw.newLine();	
			bw.write(""+xunhuangeshus);	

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

		selectmusicfile=file;
		music1.setChecked(false);
		music2.setChecked(true);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		if (resultCode == Activity.RESULT_OK && arg2 != null) {
			switch (requestCode) {
			case 798:				
				String f=arg2.getStringExtra("file");
				if (f!=null) {
					selectmusicfile=f;
				}
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, arg2);
	}
	
	// Plays the chosen sound at the chosen volume, then restores the volume and closes the dialog
	private class PlaybackThread extends Thread{
		private String sourceFileName;
		private MediaPlayer mp;
		private int vol;
	
		PlaybackThread(String one,int vol){
			sourceFileName=one;
			this.vol=vol;
			}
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
			int bufl=am.getStreamVolume(AudioManager.STREAM_MUSIC);	
			try{			
				mp=new MediaPlayer();	
				
				am.setStreamVolume(AudioManager.STREAM_MUSIC, vol,0);
		
				// A value containing "/" is a file path, and a missing file falls back to the
				// bundled default sound. Any other value is treated as a name under the yuyin
				// asset folder.
				if (sourceFileName.contains("/")) {
				File f=new File(sourceFileName);
				if (f.exists()) {
					mp.setDataSource(sourceFileName);				
				}else{
					AssetFileDescriptor assetFileDescritor= getAssets().openFd("yuyin/youyang.mp3");
					try{mp.setDataSource(assetFileDescritor.getFileDescriptor(),assetFileDescritor.getStartOffset(), assetFileDescritor.getLength());}finally{assetFileDescritor.close();}

				}
				
				}else{
					AssetFileDescriptor assetFileDescritor= getAssets().openFd("yuyin/"+sourceFileName);
					try{mp.setDataSource(assetFileDescritor.getFileDescriptor(),assetFileDescritor.getStartOffset(), assetFileDescritor.getLength());}finally{assetFileDescritor.close();}

				}


				mp.prepare();						
				mp.start();
				
				// stopPlayback makes isPlaying false, which ends this polling loop and lets
				// release and the volume restore run.
				while(mp.isPlaying()){
					Thread.sleep(10);
				}

			}catch(Throwable e){

			}
			// Also reached when the sound cannot be opened or played.
			if(mp!=null)mp.release();						
			mp=null;
			
			am.setStreamVolume(AudioManager.STREAM_MUSIC, bufl,0);
			
			Message m=new Message();
			m.arg1=1;
			playdiagfinish.sendMessage(m);
			istingyy=false;
		}


	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.beizhulayout:
			
			EditInputDialog dialog=new EditInputDialog(this,getResources().getString(R.string.beizhu),beizhutext.getText().toString()){

				@Override
				protected void onConfirm() {
					
					
					// Newlines are stripped because the note is stored as one line of the setting
					// file; an embedded line break would shift the music, volume and count lines
					// that follow it when the file is read back.
					beizhutext.setText(getInputText().trim().replaceAll("\n", "").replaceAll("\r", ""));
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
			// The CheckBox has already toggled when onClick runs. These branches make the two
			// boxes act as a radio pair: re-clicking the checked box turns it back on, so exactly
			// one stays checked.
			if(v.getId()==R.id.music1&&music1.isChecked()){
				music2.setChecked(false);
			}else if(v.getId()==R.id.music2&&music2.isChecked()){
				music1.setChecked(false);
			}else if(v.getId()==R.id.music1){
				music1.setChecked(true);
			}else if(v.getId()==R.id.music2){
				music2.setChecked(true);
			}

			if(v.getId()==R.id.music2){
				Intent ik=new Intent(this,MusicSelectCUSActivity.class);
				ik.putExtra("file", selectmusicfile);

				this.startActivityForResult(ik,798 );

			}
			break;
		case R.id.numsetbutton:
			AdHelper.requestDonate(this, new Finishable() {
				@Override
				public void onFinish() {
					
					NumberInputDialog dialo = new NumberInputDialog(AddRiliTimeActivity.this,
							getResources().getString(R.string.chongfu), rightsetbutton.getText().toString()) {

						@Override
						protected void onOkClicked() {
							
							try{
								int bis=Integer.valueOf(getInput().trim());
								// The stored value is one more than the number shown. For example,
								// an input of 2 stores 3 and displays "2"; negative input is
								// clamped to a stored 1, shown as "0".
								buttonxingwus = bis+1;

								if(buttonxingwus < 1){
									buttonxingwus = 1;
								}

								rightsetbutton.setText(buttonxingwus-1+"");
								refreshshijianshow();
								
								updateDescriptions();
								
							}catch(Exception e){}
						}

						@Override
						protected void onCancelClicked() {}
					};

					dialo.show();
					
					
				}
			});
			
			break;
		case R.id.jiangesetbutton:
			AdHelper.requestDonate(this, new Finishable() {
				@Override
				public void onFinish() {
					
					NumberInputDialog dialo = new NumberInputDialog(AddRiliTimeActivity.this,
							getResources().getString(R.string.jiangefen), jiangesetbutton.getText().toString()) {

						@Override
						protected void onOkClicked() {
							
							try{
								String bis=getInput().trim();
								// Unlike the other two inputs, no lower bound is applied here.
								// Non-numeric input throws and leaves the value unchanged.
								jiangegeshus = Integer.valueOf(bis);

								jiangesetbutton.setText(jiangegeshus+"");
								refreshshijianshow();
								
								updateDescriptions();
								
							}catch(Exception e){}
						}

						@Override
						protected void onCancelClicked() {}
					};

					dialo.show();
					
					
				}
			});
			
			break;
		case R.id.xunhuansetbutton:
			
			
			NumberInputDialog dialo = new NumberInputDialog(AddRiliTimeActivity.this,
					getResources().getString(R.string.shichang1), xunhuansetbutton.getText().toString()) {

				@Override
				protected void onOkClicked() {
					
					try{
						int ss=Integer.valueOf(getInput().trim());

						xunhuangeshus=ss;
						if(xunhuangeshus<1)
							xunhuangeshus=1;
						xunhuansetbutton.setText(xunhuangeshus+"");
						refreshshijianshow();
						
						updateDescriptions();
						
					}catch(Exception e){}				

				}

				@Override
				protected void onCancelClicked() {}
			};

			dialo.show();
			
			break;
		case R.id.duliylbutton:

			// The reset is done with ingnorelistener false so the seek bar listener does not tick
			// the box straight back on.
			if (!duliylbutton.isChecked()) {
				ingnorelistener=false;
				
				voibutton.setProgress(0);
				ingnorelistener=true;

			}
			
			break;
		case R.id.okbutton:

			// A sound file is saved only when the custom sound option is checked, and a volume
			// only when the independent volume box is checked; otherwise empty lines are written.
			// A failed write keeps the screen open, so OK can be pressed again.
			if(!saveRili(hour.getValue()+"",minute.getValue()+"",second.getValue()+"",(zhendongbutton.isChecked())?"1":"0",
					beizhutext.getText().toString(),(selectmusicfile!=null&&music2.isChecked())?selectmusicfile:"",(duliylbutton.isChecked())?(voibutton.getProgress()+""):"")){
				Toast.makeText(this.getApplicationContext(), R.string.baocunshibai, Toast.LENGTH_SHORT).show();
				break;
			}
			
			String ks=((TextView)this.findViewById(R.id.attimetext)).getText().toString();
			Toast toast=Toast.makeText(this.getApplicationContext(),  ks, Toast.LENGTH_SHORT);
			toast.show();
			
			this.setResult(RESULT_OK);
			this.finish();

			break;
		case R.id.cancelbutton:
			

			this.setResult(RESULT_CANCELED);
			
			finish();
			break;
			
		case R.id.shitingbutton:
			
			int vols=CustomApplication.instance.getVolume();
			
			if(duliylbutton.isChecked()){
				vols=voibutton.getProgress();
			}
			if(music1.isChecked()){
				CustomApplication.instance.startPlayback(this, 0, true, true, true, true, true,false,
						getResources().getString(R.string.dianjibaoshi),1, vols,null,null,null,null,true);
			}else{
				// Only one preview thread runs at a time. istingyy is cleared by the thread when
				// it ends.
				if(playerThread!=null&&istingyy){
					break;
				}
				istingyy=true;

				playerThread=new PlaybackThread(selectmusicfile,vols);
				playerThread.start();

				pdilog=new OkDialog(this){

					@Override
					protected void onOk() {
						if(playerThread!=null){
							playerThread.stopPlayback();
						}

					}

				};

				pdilog.show();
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

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();

			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		Intent intent=this.getIntent();

		name = intent.getStringExtra("name");
		dirName = intent.getStringExtra("dirtime");

		((TextView)this.findViewById(R.id.titleview)).setText(dirName);

		((TextView)this.findViewById(R.id.okbutton)).setOnClickListener(this);
		((TextView)this.findViewById(R.id.cancelbutton)).setOnClickListener(this);

		music1=(CheckBox)this.findViewById(R.id.music1);
		music1.setOnClickListener(this);
		music2=(CheckBox)this.findViewById(R.id.music2);
		music2.setOnClickListener(this);

		rightsetbutton=(Button)this.findViewById(R.id.numsetbutton);
		jiangesetbutton=(Button)this.findViewById(R.id.jiangesetbutton);
		rightsetbutton.setOnClickListener(this);
		jiangesetbutton.setOnClickListener(this);

		xunhuansetbutton=(Button)this.findViewById(R.id.xunhuansetbutton);
		xunhuansetbutton.setOnClickListener(this);

		beizhutext=(TextView)this.findViewById(R.id.beizhutext);

		zhendongbutton=(ToggleButton)this.findViewById(R.id.zhendongbutton);

		timeshow=(TextView)this.findViewById(R.id.attimetext);

		LinearLayout ln=(LinearLayout)this.findViewById(R.id.beizhulayout);
		ln.setOnTouchListener(new HighlightTouchListener());
		ln.setOnClickListener(this);

		hour=(NumberPicker)this.findViewById(R.id.hourtext);
		hour.setMaxValue(23);hour.setMinValue(0);
		hour.setOnValueChangedListener(this);

		// These pickers are fixed, disabled single-value columns that only show a unit label
		// beside the number pickers.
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
		AudioManager as=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The bar's range equals the stream's volume steps, so its progress is stored and used
		// directly as a volume index.
		voibutton.setMax(as.getStreamMaxVolume(AudioManager.STREAM_MUSIC));


		minute=(NumberPicker)this.findViewById(R.id.minutetext);
		minute.setMaxValue(59);
		minute.setMinValue(0);

		minute.setOnValueChangedListener(this);


		second=(NumberPicker)this.findViewById(R.id.secondtext);
		second.setMaxValue(59);
		second.setMinValue(0);
		second.setOnValueChangedListener(this);

		List<String> list = loadMyRiliSetting(dirName,name);

		selectmusicfile = list.get(5);
		if(selectmusicfile==null){
			selectmusicfile="";
		}

		// An empty sound file means the built-in option.
		music1.setChecked(selectmusicfile.isEmpty());
		music2.setChecked(!selectmusicfile.isEmpty());

		String vol=list.get(6);
		if(vol==null)
			vol="";
		duliylbutton.setChecked(!vol.isEmpty());
		if(vol!=null&&!vol.isEmpty()){
			voibutton.setProgress(Integer.valueOf(vol));
		}else{
			voibutton.setProgress(0);
		}

		// The listener is attached only after the loaded progress is set, so loading a saved file
		// does not tick the box.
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

				// Any progress change while the flag is set turns on the independent volume box,
				// so dragging the bar enables it.
				if(ingnorelistener&&(!duliylbutton.isChecked()))
					duliylbutton.setChecked(true);
			}
		});


		String zd=list.get(3);
		String beizhu=list.get(4);

		String jiangesc=list.get(7);
		String buttonxingwus=list.get(8);
		String cs=list.get(9);
		
		int houris = Integer.valueOf(list.get(0));
		int minutei = Integer.valueOf(list.get(1));
		int se = Integer.valueOf(list.get(2));

		beizhutext.setText(beizhu);
		zhendongbutton.setChecked(zd.equals("1"));

		jiangegeshus=Integer.valueOf(jiangesc);

		this.buttonxingwus =Integer.valueOf(buttonxingwus);
		xunhuangeshus=Integer.valueOf(cs);

		hour.setValue(houris);

		minute.setValue(minutei);
		second.setValue(se);


		// The display is one less than the stored repeat value, matching the numsetbutton dialog.
		rightsetbutton.setText(this.buttonxingwus-1+"");
		jiangesetbutton.setText(jiangesc);
		xunhuansetbutton.setText(cs);

		refreshshijianshow();

		scrollview=(ScrollView)this.findViewById(R.id.scrollview);

		final Handler title=new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				if(msg.arg1==5)
					scrollview.fullScroll(View.FOCUS_DOWN);

				return false;
			}
		});

		// The scroll to the bottom is sent as a message so it runs on a later turn of the main
		// loop, after the initial layout.
		Message m=new Message();
		m.arg1=5;
		title.sendMessage(m);

		View shitingbutton=this.findViewById(R.id.shitingbutton);
		shitingbutton.setOnClickListener(this);
		shitingbutton.setOnTouchListener(new TouchFeedbackListener(shitingbutton));
		
		
		LuyinButton luyinbutton=(LuyinButton)this.findViewById(R.id.luyin);		
		luyinbutton.setActivity(this);
		luyinbutton.setOnTouchListener(new TouchFeedbackListener(luyinbutton));
		luyinbutton.setOnFinishedRecordListener(new FileResultCallback() {			
			@Override
			public void onResult(final String path) {			
				if (new File(path).exists()) {
					
					new ConfirmDialog(AddRiliTimeActivity.this,getResources().getString(R.string.shezhinaolingxunwen), getResources().getString(R.string.quedingluyin)){

						@Override
						protected void onOkClicked() {

							AddRiliTimeActivity.this.selectmusicfile=path;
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
		
		
		playdiagfinish=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				if(msg.arg1==1){
					if (pdilog!=null) {
						pdilog.cancel();
					}
					
				}
				
			}
			
			
		};
		
		this.findViewById(R.id.beizhulayout).setContentDescription(getResources().getString(R.string.des_beizhu)+beizhutext.getText());
		
		updateDescriptions();

	}
	
	/**
	 * For example, name "X", directory "D" and time "07-05-00" give "X-D-07-05-00".
	 */
	private String buildRecordPath(String name){
		String showshow = dirName + "-" + getTimeFile();
		return name + "-" + showshow;
	}
	
	private void updateDescriptions(){
		findViewById(R.id.xunhuansetbutton).setContentDescription(getResources().getString(R.string.des_baoshicishu)+","+getResources().getString(R.string.des_dangqiancishu)+
				((Button)findViewById(R.id.xunhuansetbutton)).getText());
		findViewById(R.id.numsetbutton).setContentDescription(getResources().getString(R.string.des_chongxiangcishu)+","+getResources().getString(R.string.des_dangqiancishu)+
				((Button)findViewById(R.id.numsetbutton)).getText());
		findViewById(R.id.jiangesetbutton).setContentDescription(getResources().getString(R.string.des_chongxiangjiange)+","+getResources().getString(R.string.des_dangqiancishu)+
				((Button)findViewById(R.id.jiangesetbutton)).getText());
	}


	/**
	 * Nothing is saved, and super is not called, so the framework does not save or restore view
	 * state for this screen.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

		// Every picker change recomputes the label of the next trigger time.
		refreshshijianshow();

	}

}
