/*
 * Shows a centred two-button dialog with a title and message, and hands the user's choice to a
 * subclass through onOkClicked or onCancelClicked. The constructor builds the whole view. show()
 * displays the dialog and dims the owning activity's window, and cancel() closes it and brings
 * that window back to full opacity. A click on either button runs cancel() before the matching
 * callback, so the activity is already restored when the subclass code runs.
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

public abstract class ConfirmDialog extends Dialog implements View.OnClickListener {
    /**
     * The owning activity. show() dims its window, not the dialog's own window, and cancel()
     * restores it.
     */
    private Activity activity;
    public TextView okButton, cancelButton;

    public ConfirmDialog(Activity activity, String title, String message) {
        super(activity, R.drawable.dialog_styles);
        this.activity = activity;
        setContentView(R.layout.dialog_layout_xunwen_title);

        // 设置窗口属性
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is 320 density-independent units converted to pixels, e.g. 640 px at density
        // 2.0.
        params.width = (int) (320 * getScreenDensity(activity)); // dialog宽度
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

        cancelButton = findViewById(R.id.cancelbutton);
        cancelButton.setText(activity.getResources().getString(R.string.quxiao));
        cancelButton.setOnClickListener(this);

        okButton.setOnTouchListener(new TouchFeedbackListener(okButton));
        cancelButton.setOnTouchListener(new TouchFeedbackListener(cancelButton));

        // 设置对话框不能在屏幕外点击
        setCanceledOnTouchOutside(false);
        // With outside taps and the back key both disabled, only the two buttons close the dialog
        // for the user.
        setCancelable(false); // 防止点击返回按钮关闭对话框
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

    @Override
    public void cancel() {
        super.cancel();
        // The window is restored only here, so closing the dialog with dismiss() alone would leave
        // the activity at half opacity.
        restoreWindow();
    }

    @Override
    public void onClick(View view) {
        // The dialog is closed and the activity restored before either callback runs. A view with
        // any other id only closes the dialog.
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
