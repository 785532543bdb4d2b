/*
 * Edits the zhengdian settings held by CustomApplication: four check boxes, three toggles, a
 * repeat count and three music choices. onStart copies each value from the app onto the controls
 * with the updating flag raised, so listeners fired by those programmatic changes do not write
 * back. After that, each user change goes straight to the app: the check boxes as one flags array,
 * each toggle through its own setter and the count as text. The three music buttons open
 * MusicSelectActivity on a file taken from the app, and finish() asks the app to reload schedules.
 */
package com.zenvovex.yybs.zhengdian;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.kuai.YaoyaoSetActivity;
import com.zenvovex.yybs.tool.MusicSelectActivity;
import com.zenvovex.yybs.tool.TouchFeedbackListener;
import com.zenvovex.yybs.unit.MyAdActivity;

/**
 * 整点报时设置界面
 */
public class ZhengdianSetActivity extends MyAdActivity implements OnClickListener ,OnCheckedChangeListener{
    private CheckBox nongliCheckBox;
    private CheckBox yangliCheckBox;
    private CheckBox xingqiCheckBox;
    private CheckBox jieqiCheckBox;
    private ToggleButton chimeToggle;
    private ToggleButton chimeZdToggle;
    private ToggleButton autoVolumeToggle;
    private TextView countText;

    private CustomApplication app;
    /**
     * True only inside onStart while the controls are loaded from the app. Every change listener
     * returns early while it is set, so loading values never writes them back.
     */
    private boolean updating = false;

    /**
     * Local copy of the number shown in countText. onStart replaces the initial 2 with
     * app.getZhengdianNum(), and onClick keeps it within 0 to 300.
     */
    private int count = 2;

    /** 裁剪音乐标题: 取文件名+长度限制 */
    private String trimTrackName(String name) {
        // Keeps the text after the last '/', so "/music/a.mp3" becomes "a.mp3". With no slash,
        // lastIndexOf gives -1, so index 0 is used and the whole string is kept.
        String trimmed = name.substring(name.lastIndexOf("/") + 1);
        // An empty result, from an empty name or one ending in '/', shows the wubeijing string
        // instead.
        if (trimmed.isEmpty()) {
            trimmed = getResources().getString(R.string.wubeijing);
        }
        // Names over 25 characters are cut to their first 25 plus "...", so a 40-character name
        // becomes 28 characters.
        if (trimmed.length() > 25) {
            trimmed = trimmed.substring(0, 25) + "...";
        }
        return trimmed;
    }

    /** 音乐选择按钮content-description */
    private void updateContentDescriptions() {
        // Each description is built from the text under its button, so this must run after onStart
        // has set those three texts.
        findViewById(R.id.zhengbeijingbutton).setContentDescription(
            getResources().getString(R.string.des_beijingyinyue) +
            " " + getResources().getString(R.string.des_dangqianyinyue) +
            " " + ((TextView)findViewById(R.id.zhengbjtext)).getText());
        findViewById(R.id.zhengqianzoubutton).setContentDescription(
            getResources().getString(R.string.des_qianzouyinyue) +
            " " + getResources().getString(R.string.des_dangqianyinyue) +
            " " + ((TextView)findViewById(R.id.zhengqztext)).getText());
        findViewById(R.id.zhenghouzoubutton).setContentDescription(
            getResources().getString(R.string.des_houzouyinyue) +
            " " + getResources().getString(R.string.des_dangqianyinyue) +
            " " + ((TextView)findViewById(R.id.zhenghztext)).getText());
    }

    /** count +/- button content-description */
    private void bindCountButtons() {
        // Called in onStart and after every count change, so the helper is handed the count view
        // once its text has been updated.
        YaoyaoSetActivity.setCountDescriptions(this,
            findViewById(R.id.zhengnumjia),
            findViewById(R.id.zhengnumjian),
            findViewById(R.id.zhengnumtext),
            R.string.des_baoshicishu);
    }

    /**
     * Has the app reload its schedules from the settings as last written. finish() calls this on
     * every exit from the screen.
     */
    private void markSettingsChanged() {
        ((CustomApplication)getApplication()).reloadSchedules(true);
    }

    @Override
    public void finish() {
        markSettingsChanged();
        super.finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(updating){
            return;
        }
        // Only the four check boxes reach this listener; each toggle has its own.
        if(buttonView.getId()==R.id.nonglitextz||buttonView.getId()==R.id.yanglitextz||buttonView.getId()==R.id.xingqitextz||buttonView.getId()==R.id.jieqitextz){
            // The array order is nongli, xingqi, yangli, jieqi, then a fixed false, which differs
            // from the field order. onStart reads indexes 0 to 3 in this same order, so the two
            // must change together.
            Boolean[] flags=new Boolean[5];
            flags[0]=nongliCheckBox.isChecked();
            flags[1]=xingqiCheckBox.isChecked();
            flags[2]=yangliCheckBox.isChecked();
            flags[3]=jieqiCheckBox.isChecked();
            flags[4]=false;
            app.setZhengdianFlags(flags);
        }
    }

    @Override
    public void onClick(View v) {
        // Plus and minus clamp the count to 0–300, so pressing plus at 300 keeps 300. The count is
        // then stored as text and the count descriptions are refreshed.
        if (v.getId() == R.id.zhengnumjia) {
            count++;
            if (count > 300) {
                count = 300;
            }
            countText.setText(String.valueOf(count));
            CustomApplication.instance.setZhengdianNum(countText.getText().toString());
            bindCountButtons();
        } else if (v.getId() == R.id.zhengnumjian) {
            count--;
            if (count < 0) {
                count = 0;
            }
            countText.setText(String.valueOf(count));
            CustomApplication.instance.setZhengdianNum(countText.getText().toString());
            bindCountButtons();
        } else if(v.getId() == R.id.zhengbeijingbutton) {
            Intent intent = new Intent(this, MusicSelectActivity.class);
            // MusicSelectActivity receives, in the file extra, the absolute path of the file the
            // app keeps for this music choice.
            intent.putExtra("file", CustomApplication.instance.getZhengdianBjFile().getAbsolutePath());
            startActivity(intent);
        }
        // This second if chain is separate from the first, but a view has only one id, so at most
        // one branch across both chains runs.
        if (v.getId() == R.id.zhengqianzoubutton) {
            Intent intent = new Intent(this, MusicSelectActivity.class);
            intent.putExtra("file", CustomApplication.instance.getZhengdianQzFile().getAbsolutePath());
            startActivity(intent);
        }else if(v.getId() == R.id.zhenghouzoubutton){
            Intent intent = new Intent(this, MusicSelectActivity.class);
            intent.putExtra("file", CustomApplication.instance.getZhengdianHzFile().getAbsolutePath());
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhengdianset);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        app = (CustomApplication)getApplication();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                                 WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // 返回按钮点击事件
        ImageView backButton = (ImageView) this.findViewById(R.id.backview);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 返回按钮触摸视觉反馈
        backButton.setOnTouchListener(new TouchFeedbackListener(backButton));

        nongliCheckBox = (CheckBox)findViewById(R.id.nonglitextz);
        yangliCheckBox = (CheckBox)findViewById(R.id.yanglitextz);
        xingqiCheckBox = (CheckBox)findViewById(R.id.xingqitextz);
        jieqiCheckBox = (CheckBox)findViewById(R.id.jieqitextz);
        countText = (TextView)findViewById(R.id.zhengnumtext);
        View numJianBtn = findViewById(R.id.zhengnumjian);
        numJianBtn.setOnClickListener(this);
        numJianBtn.setOnTouchListener(new TouchFeedbackListener(numJianBtn));
        View numJiaBtn = findViewById(R.id.zhengnumjia);
        numJiaBtn.setOnClickListener(this);
        numJiaBtn.setOnTouchListener(new TouchFeedbackListener(numJiaBtn));
        chimeToggle = (ToggleButton)findViewById(R.id.zhengdianbutton);
        chimeZdToggle = (ToggleButton)findViewById(R.id.zhengdianzdbutton);
        autoVolumeToggle = (ToggleButton)findViewById(R.id.zautoliangbutton);
        nongliCheckBox.setOnCheckedChangeListener(this);
        xingqiCheckBox.setOnCheckedChangeListener(this);
        yangliCheckBox.setOnCheckedChangeListener(this);
        jieqiCheckBox.setOnCheckedChangeListener(this);
        findViewById(R.id.zhengbeijingbutton).setOnClickListener(this);
        findViewById(R.id.zhengqianzoubutton).setOnClickListener(this);
        findViewById(R.id.zhenghouzoubutton).setOnClickListener(this);
        // Each toggle writes its own setting as soon as it changes, unless onStart is loading
        // values.
        chimeToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!updating){
                    app.setZhengdianEnabled(chimeToggle.isChecked());
                }
            }
        });
        chimeZdToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!updating){
                    app.setZhengdianZdEnabled(chimeZdToggle.isChecked());
                }
            }
        });
        autoVolumeToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!updating){
                    app.setZAutoVolume(autoVolumeToggle.isChecked());
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
    @Override
    protected void onStart() {
        // Raised before any setChecked call so onCheckedChanged and the toggle listeners ignore
        // these programmatic changes.
        updating = true;
        // 从应用获取整点设置
        Boolean[] settings = app.getZhengdianFlags();
        // Indexes follow the order onCheckedChanged writes: 0 nongli, 1 xingqi, 2 yangli, 3 jieqi.
        nongliCheckBox.setChecked(settings[0]);
        xingqiCheckBox.setChecked(settings[1]);
        yangliCheckBox.setChecked(settings[2]);
        jieqiCheckBox.setChecked(settings[3]);
        chimeToggle.setChecked(app.getZhengdianEnabled());
        chimeZdToggle.setChecked(app.getZhengdianZdEnabled());
        autoVolumeToggle.setChecked(app.getZAutoVolume());

        count = app.getZhengdianNum();
        countText.setText(String.valueOf(count));
        bindCountButtons();

        // 更新音乐button的底下的text
        TextView bjText = (TextView)findViewById(R.id.zhengbjtext);
        // Each label shows the trimmed form of the value the app stores for that music choice.
        bjText.setText(trimTrackName(CustomApplication.instance.readZhengdianBj()));
        TextView qzText = (TextView)findViewById(R.id.zhengqztext);
        qzText.setText(trimTrackName(CustomApplication.instance.readZhengdianQz()));
        TextView hzText = (TextView)findViewById(R.id.zhenghztext);
        hzText.setText(trimTrackName(CustomApplication.instance.readZhengdianHz()));

        // Runs after the three texts are set, because the descriptions include them.
        updateContentDescriptions();

        // Cleared before super.onStart() so later user changes are written to the app.
        updating =false;
        super.onStart();
    }
}
