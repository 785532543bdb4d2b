/*
 * Shows a top-aligned text-entry dialog with a message, a pre-filled field and two buttons. It
 * reports the choice to a subclass through onOkClicked or onCancelClicked, which can read the text
 * with getInput(). show() dims the owning activity's window and cancel() restores it. A button
 * click, or an editor action from the keyboard, runs cancel() and then the matching callback. This
 * dialog stays cancelable, so the back key cancels it without calling either callback.
 */
package com.zenvovex.yybs.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;

public abstract class InputDialog extends Dialog implements View.OnClickListener {
    private EditText inputField;
    public TextView okButton, cancelButton;
    private Activity activity;

    public InputDialog(Activity activity, String message, String defaultText) {
        super(activity, R.drawable.dialog_styles);
        this.activity = activity;
        setContentView(R.layout.edit_dialog_layout);

        // 设置窗口属性
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is 280 density-independent units in pixels, e.g. 560 px at density 2.0.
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

        // messagetext is the same view found a few lines above, so this sets the same message a
        // second time.
        TextView messageTextView = findViewById(R.id.messagetext);
        messageTextView.setText(message);

        // 设置输入框
        inputField = findViewById(R.id.edittext);
        inputField.setText(defaultText);
        inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        // Any editor action, whatever its actionId, counts as a press of the ok button. It closes
        // the dialog and calls onOkClicked.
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
                    // Once the field gains focus, the dialog's window asks for the soft keyboard
                    // to stay visible.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        // defaultText must be non-null. Its length puts the cursor after the last character, e.g.
        // position 4 for "abcd".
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
        // Reads the current field text, which can be empty. onOkClicked runs after cancel(), and
        // the field keeps its text at that point, so this call still works inside the callback.
        return inputField.getText().toString();
    }

    @Override
    public void cancel() {
        super.cancel();
        restoreWindow();
    }

    // 设置输入框最大长度
    public void setMaxLength(int maxLength) {
        // setFilters replaces the whole filter array. Any filter set earlier on the field is
        // dropped, and only this length limit applies.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        inputField.setFilters(filterArray);
    }

    @Override
    public void onClick(View view) {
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
