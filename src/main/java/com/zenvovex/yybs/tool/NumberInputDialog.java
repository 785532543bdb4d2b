/*
 * Shows a top-aligned dialog with one digit-only field pre-filled from defaultText, plus a message
 * and two buttons. It reports the choice to a subclass through onOkClicked or onCancelClicked,
 * which can read the digits with getInput(). show() dims the owning activity's window and cancel()
 * restores it. A button click or a keyboard editor action runs cancel() first and then the
 * callback. The back key can still cancel the dialog, which restores the window but calls neither
 * callback.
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

public abstract class NumberInputDialog extends Dialog implements View.OnClickListener {
    private EditText inputField;
    public TextView okButton, cancelButton;
    private Activity activity;

    public NumberInputDialog(Activity activity, String message, String defaultText) {
        super(activity, R.drawable.dialog_styles);
        this.activity = activity;
        setContentView(R.layout.shuzi_edit_dialog_layout);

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

        // messagetext is the view already found above, so the same message is set on it a second
        // time.
        TextView messageTextView = findViewById(R.id.messagetext);
        messageTextView.setText(message);

        // 设置输入框
        inputField = findViewById(R.id.edittext);
        inputField.setText(defaultText);
        inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Typing is limited to the ten digits, so no sign, decimal point or separator can be
        // entered.
        inputField.setKeyListener(DigitsKeyListener.getInstance("0123456789")); // 只允许数字

        // Any editor action counts as a press of the ok button: it closes the dialog and then
        // calls onOkClicked.
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 模拟点击确定按钮
                onClick(okButton);
                return true; // 返回 true 表示已消费事件
            }
        });


        inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        // defaultText must be non-null. The cursor goes after its last character, e.g. position 3
        // for "120".
        inputField.setSelection(defaultText.length()); // 将光标置于文本末尾

        inputField.requestFocus();
        // 设置对话框不能在屏幕外点击取消
        setCanceledOnTouchOutside(false);

        inputField.requestFocus();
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
    public String getInput() {
        // Returns the text as typed, with no trimming or parsing. It can be empty, and leading
        // zeros such as "007" are kept, so callers that parse it see both cases.
        return inputField.getText().toString();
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
