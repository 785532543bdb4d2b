/*
 * Shows a top-aligned dialog with separate digit-only minute and second fields, pre-filled from a
 * "minutes:seconds" string. It reports the choice to a subclass through onOkClicked or
 * onCancelClicked. getTimeInput() joins the two fields back into that form and normalises the
 * numbers. show() dims the owning activity's window and cancel() restores it. Each button click,
 * and each keyboard editor action in either field, runs cancel() before the callback. The back key
 * can still cancel the dialog without a callback.
 */
package com.zenvovex.yybs.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;

public abstract class MinuteSecondInputDialog extends Dialog implements View.OnClickListener {
    private EditText minuteField, secondField;
    public TextView okButton, cancelButton;
    private Activity activity;

    public MinuteSecondInputDialog(Activity activity, String message, String defaultText) {
        super(activity, R.drawable.dialog_styles);
        this.activity = activity;
        setContentView(R.layout.fenmiao_edit_dialog_layout);

        // 设置窗口属性
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is 280 density-independent units, e.g. 560 px at density 2.0.
        params.width = (int) (280 * getScreenDensity(activity)); // dialog宽度
        params.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
        params.gravity = Gravity.TOP;
        window.setAttributes(params);

        // 设置透明背景
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // 设置消息
        TextView titleTextView = findViewById(R.id.messagetext);
        titleTextView.setText(message);

        // 设置按钮
        okButton = findViewById(R.id.okbutton);
        okButton.setText(activity.getResources().getString(R.string.queding));
        okButton.setOnClickListener(this);

        cancelButton = findViewById(R.id.cancelbutton);
        cancelButton.setText(activity.getResources().getString(R.string.quxiao));
        cancelButton.setOnClickListener(this);

        okButton.setOnTouchListener(new TouchFeedbackListener(okButton));
        cancelButton.setOnTouchListener(new TouchFeedbackListener(cancelButton));

        TextView messageTextView = findViewById(R.id.messagetext);
        messageTextView.setText(message);

        // 设置输入框
        minuteField = findViewById(R.id.fenedittext);
        // defaultText must be non-null and contain a colon. "5:30" gives parts "5" and "30". A
        // string with no colon leaves a single part, and parts[1] then throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = defaultText.split(":");

        minuteField.setText(parts[0]);
        minuteField.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Typing is limited to the ten digits, so the field cannot hold a sign or separator.
        minuteField.setKeyListener(DigitsKeyListener.getInstance("0123456789")); // 只允许数字

        // An editor action in either field acts like the ok button: it closes the dialog and calls
        // onOkClicked, whichever field has focus.
        minuteField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 模拟点击确定按钮
                onClick(okButton);
                return true; // 返回 true 表示已消费事件
            }
        });

        // 设置输入框
        secondField = findViewById(R.id.miaoedittext);
        secondField.setText(parts[1]);
        secondField.setInputType(InputType.TYPE_CLASS_NUMBER);
        secondField.setKeyListener(DigitsKeyListener.getInstance("0123456789")); // 只允许数字

        secondField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 模拟点击确定按钮
                onClick(okButton);
                return true; // 返回 true 表示已消费事件
            }
        });


        minuteField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        // Puts the cursor after the pre-filled minutes, e.g. position 1 for "5".
        minuteField.setSelection(parts[0].length()); // 将光标置于文本末尾

        minuteField.requestFocus();
        secondField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        // 设置对话框不能在屏幕外点击取消
        setCanceledOnTouchOutside(false);

        // Focus ends on the minute field, whose listener then asks for the soft keyboard to stay
        // visible.
        minuteField.requestFocus();
    }

    private float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }


    private void dimWindow() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.5f;
        params.dimAmount = 0.5f; // 设置背景变暗到50%
        activity.getWindow().setAttributes(params);
    }

    private void restoreWindow() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1.0f;
        params.dimAmount = 1.0f; // 恢复透明度
        activity.getWindow().setAttributes(params);
    }

    // 获取输入框中的文本
    public String getTimeInput() {
        // Each field is trimmed, and an empty one counts as 0. For example, minutes "3" with a
        // blank seconds field gives "3:0".
        String minutes = minuteField.getText().toString().trim();
        String seconds = secondField.getText().toString().trim();

        if (minutes.isEmpty()) {
            minutes = "0";
        }

        if (seconds.isEmpty()) {
            seconds = "0";
        }

        // Integer.valueOf drops leading zeros and nothing is padded, so "05" and "07" give "5:7".
        // A digit string too large for an int, such as ten nines, throws NumberFormatException.
        return Integer.valueOf(minutes) + ":" + Integer.valueOf(seconds);
    }

    @Override
    public void cancel() {
        super.cancel();
        restoreWindow();
    }

    @Override
    public void onClick(View view) {
        // The dialog is closed and the activity restored before either callback runs.
        cancel();
        if (view.getId() == R.id.okbutton) {
            onOkClicked();
        } else if (view.getId() == R.id.cancelbutton) {
            onCancelClicked();
        }
    }

    @Override
    public void show() {
        super.show();
        dimWindow();
    }

    protected abstract void onOkClicked();

    protected abstract void onCancelClicked();
}
