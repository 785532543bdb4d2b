/*
 * Lists the timed entries stored for one calendar day and lets the user add, edit or delete them
 * and set custom day labels. The caller passes the day's folder name and two default label strings
 * in the intent. onCreate parses the folder name into a Date and wires the views, and onStart
 * fills the list from that folder's files, sorted by time of day. Editing an entry opens
 * AddRiliTimeActivity with request code 12345, and a successful result reloads the list. Deleting
 * removes the file, asks the application to reload schedules and reloads the list. Custom labels
 * are kept per Date through CustomApplication and shown over the defaults.
 */
package com.zenvovex.yybs.rili;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HelpActivity;
import com.zenvovex.yybs.tool.DeleteDialog;
import com.zenvovex.yybs.tool.InputDialog;
import com.zenvovex.yybs.tool.TouchFeedbackListener;
import com.zenvovex.yybs.unit.AdHelper;
import com.zenvovex.yybs.unit.MyAdActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class RiliTimeActivity extends MyAdActivity implements View.OnClickListener{
    private RiliTimeListAdapter adapter;
    private TextView yangliText;
    private TextView yinliText;
    private Date date;
    private ListView listView;
    private String dirName;
    private String yangliValue = "";
    private String nongliValue = "";
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The defaults from the intent go in first, and each custom label replaces its default only
     * when non-empty, so storing an empty string brings the default back.
     */
    private void refreshLabels(){
        yangliText.setText(yangliValue);
        yinliText.setText(nongliValue);
        String customNLabel = CustomApplication.readCustomNLabel(date);
        if(!customNLabel.isEmpty()){
            yinliText.setText(customNLabel);
        }
        String customYLabel = CustomApplication.readCustomYLabel(date);
        if(!customYLabel.isEmpty()){
            yangliText.setText(customYLabel);
        }
    }

    private void loadFiles(){
        // The list is cleared first so a reload never duplicates entries. It stays empty when the
        // folder is missing, since listFiles then returns null.
        adapter.getFiles().clear();
        Map<Integer,File> filesByTime = new TreeMap<Integer,File>();
        File[]files = new File(CustomApplication.getCalendarDir()+dirName).listFiles();
        if(files!=null){
            for(File f: files){
                // file names are "hh-mm-ss"; sort them by seconds of the day
                String[]parts = f.getName().split("-");
                // A name without exactly three dash-separated parts is skipped, and a non-numeric
                // part makes valueOf throw, so the catch skips that file.
                if(parts.length!=3)continue;
                try{
                    // e.g. 07-30-05 gives 7*3600 + 30*60 + 5 = 27005. Names that reach the same
                    // key, such as 7-30-05 and 07-30-05, keep only the file that listFiles
                    // returned last.
                    int key = 60*60*Integer.valueOf(parts[0])
                            +60*Integer.valueOf(parts[1])
                            +Integer.valueOf(parts[2]);
                    filesByTime.put(key,f);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // TreeMap iterates in ascending key order, so the list runs from the earliest time of day
        // to the latest.
        Iterator<Map.Entry<Integer, File>> iterator = filesByTime.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<Integer, File> entry = iterator.next();
            adapter.getFiles().add(entry.getValue());
        }
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from a request made with 12345 reloads here; onStart also
        // reloads whenever the activity comes back into view.
        if (resultCode==RESULT_OK){
            if(requestCode==12345){
                loadFiles();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.imageadd){
            // Started without a result; the new entry still shows because onStart reloads the list
            // when this activity is visible again.
            Intent intent = new Intent();
            intent.setClass(this,AddRiliTimeActivity.class);
            intent.putExtra("dirtime",dirName);
            startActivity(intent);
        }else if(v.getId()==R.id.yanglilabel||v.getId()==R.id.yanglitext||v.getId()==R.id.yanglibutton){
            InputDialog dialog = new InputDialog(
                    this,
                    getResources().getString(R.string.yanglibiaoqian),
                    yangliText.getText().toString()
            ){
                @Override
                protected void onOkClicked(){
                    String text = getInput().trim();
                    // Entering exactly the default stores an empty string and so clears the custom
                    // label. An empty input also stores an empty string. Any other text is stored
                    // as the custom label.
                    if(!text.equals(yangliValue)){
                        CustomApplication.saveCustomYLabel(text,date);
                    }else{
                        CustomApplication.saveCustomYLabel("",date);
                    }
                    refreshLabels();
                }
                @Override
                protected void onCancelClicked(){
                }
            };
            // This dialog accepts at most 2 characters; the dialog for the other label accepts 4.
            dialog.setMaxLength(2);
            dialog.show();
        }else if(v.getId()==R.id.yinlilabel||v.getId()==R.id.yinlitext||v.getId()==R.id.yinlibutton){
            InputDialog dialog = new InputDialog(
                    this,
                    getResources().getString(R.string.nonglibiaoqian),
                    yinliText.getText().toString()
            ){
                @Override
                protected void onOkClicked(){
                    String text = getInput().trim();
                    if(!text.equals(nongliValue)){
                        CustomApplication.saveCustomNLabel(text,date);
                    }else{
                        CustomApplication.saveCustomNLabel("",date);
                    }
                    refreshLabels();
                }
                @Override
                protected void onCancelClicked(){
                }
            };
            dialog.setMaxLength(4);
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rili_time_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        ImageView helpView = (ImageView) findViewById(R.id.helpview);
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RiliTimeActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });
        helpView.setOnTouchListener(new TouchFeedbackListener(helpView));

        ImageView backView = (ImageView) findViewById(R.id.backview);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiliTimeActivity.this.finish();
            }
        });
        backView.setOnTouchListener(new TouchFeedbackListener(backView));

        // These extras come from RiliFragment's long press: dirname is the formatted day, and
        // yangli and nongli are the default labels.
        nongliValue = getIntent().getStringExtra("nongli");
        yangliValue = getIntent().getStringExtra("yangli");
        dirName = getIntent().getStringExtra("dirname");
        TextView titleLabel = (TextView)findViewById(R.id.titletext);
        titleLabel.setText(dirName);

        try{
            // If the folder name doesn't parse as yyyy-MM-dd, date falls back to the current time,
            // and custom labels are then read and saved under that date.
            date = dateFormat.parse(dirName);
        } catch (ParseException e) {
            date = new Date();
        }

        listView = (ListView) findViewById(R.id.nllistview);
        adapter = new RiliTimeListAdapter(this);



        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new TimeItemClickListener());

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean  onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // getItemId returns the position, so id indexes straight into the file list.
                final File file = (File)adapter.getItem((int) id);
                if(file!=null){
                    new DeleteDialog(RiliTimeActivity.this){
                        @Override
                        protected void onDelete() {
                            // The schedule reload runs after the file is removed, so it no longer
                            // finds the deleted entry; the list is then rebuilt from disk.
                            file.delete();
                            ((CustomApplication)RiliTimeActivity.this.getApplication()).reloadSchedules(true);
                            loadFiles();
                        }
                    }.show();
                }
                return true;
            }
        });

        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {

            }
        });

        backView.setOnTouchListener(new TouchFeedbackListener(backView));

        View addView = findViewById(R.id.imageadd);
        addView.setOnClickListener(this);
        addView.setOnTouchListener(new TouchFeedbackListener(findViewById(R.id.imageadd)));

        View yangliLabelView = findViewById(R.id.yanglilabel);
        yangliLabelView.setOnClickListener(this);
        yangliLabelView.setOnTouchListener(new TouchFeedbackListener(yangliLabelView));

        yangliText = (TextView)findViewById(R.id.yanglitext);
        yangliText.setOnClickListener(this);
        // The touch feedback for the text is given the label view rather than the text view;
        // yinliText below does the same.
        yangliText.setOnTouchListener(new TouchFeedbackListener(yangliLabelView));

        View yangliButton = findViewById(R.id.yanglibutton);
        yangliButton.setOnClickListener(this);
        yangliButton.setOnTouchListener(new TouchFeedbackListener(yangliButton));

        View yinliLabelView = findViewById(R.id.yinlilabel);
        yinliLabelView.setOnClickListener(this);
        yinliLabelView.setOnTouchListener(new TouchFeedbackListener(yinliLabelView));

        yinliText = (TextView)findViewById(R.id.yinlitext);
        yinliText.setOnClickListener(this);
        yinliText.setOnTouchListener(new TouchFeedbackListener(yinliLabelView));

        View yinliButton = findViewById(R.id.yinlibutton);
        yinliButton.setOnClickListener(this);
        yinliButton.setOnTouchListener(new TouchFeedbackListener(yinliButton));

        // Needs date, both default values and both text views from above, so it runs last.
        refreshLabels();
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomApplication.instance.resumeFromBackground(this);
    }

    @Override
    protected void onStart() {
        // Each start reloads the banner and the list, which covers returns from activities started
        // without a result.
        AdHelper.loadBanner(this,AdHelper.getInteractionCodeId(),(LinearLayout)findViewById(R.id.hengfu1));
        loadFiles();
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    private class TimeItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        @SuppressWarnings("rawtypes")
        public void  onItemClick (AdapterView<?> parent, View view, int position, long id){
            RiliTimeViewHolder holder = (RiliTimeViewHolder)view.getTag();
            Intent intent = new Intent(RiliTimeActivity.this,AddRiliTimeActivity.class);
            // The editor gets the entry's file name and the name of its folder, which is the day
            // folder this activity lists.
            intent.putExtra("name", holder.file.getName());
            intent.putExtra("dirtime", holder.file.getParentFile().getName());
            startActivityForResult(intent,12345);
        }
    }
}
