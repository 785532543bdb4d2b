/*
 * Shows a centred message dialog with a title and a single ok button, and calls the subclass's
 * onOkClicked when that button is pressed. show() dims the owning activity's window. The click
 * runs cancel(), which restores that window, before the callback.
 */
package com.zenvovex.yybs.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;

public abstract class TipDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    public TextView okButton;

    public TipDialog(Activity activity, String title, String message) {
        super(activity, R.drawable.dialog_styles);
        this.activity = activity;
        setContentView(R.layout.dialog_layout_tishi_title);

        // 设置窗口属性
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is 280 density-independent units, e.g. 560 px at density 2.0.
        params.width = (int) (280 * getScreenDensity(activity)); // dialog宽度
        params.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
        params.gravity = Gravity.CENTER; // 居中显示
        window.setAttributes(params);

        // 设置透明背景
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // 设置标题和消息
        TextView titleTextView = findViewById(R.id.titletext);
        titleTextView.setText(title);

        TextView messageTextView = findViewById(R.id.messagetext);
        messageTextView.setText(message);

        // 设置按钮
        okButton = findViewById(R.id.okbutton);
        okButton.setText(activity.getResources().getString(R.string.queding));
        okButton.setOnClickListener(this);

        okButton.setOnTouchListener(new TouchFeedbackListener(okButton));

        // 设置对话框不能在屏幕外点击
        setCanceledOnTouchOutside(false);
        // With outside taps and the back key both disabled, the ok button is the user's only way
        // out.
        setCancelable(false); // 防止点击返回按钮关闭对话框
    }

    private float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    private void dimWindow() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Sets both the activity window's alpha and its dimAmount to half; restoreWindow puts both
        // back to 1.0.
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

    @Override
    public void cancel() {
        super.cancel();
        // The window is restored only in cancel(), so closing the dialog with dismiss() alone
        // leaves the activity at half opacity.
        restoreWindow();
    }

    @Override
    public void onClick(View view) {
        // Any clicked view closes the dialog, but only the ok button's id goes on to onOkClicked.
        cancel();
        if (view.getId() == R.id.okbutton) {
            onOkClicked();
        }
    }

    @Override
    public void show() {
        super.show();
        dimWindow();
    }

    protected abstract void onOkClicked();
}
