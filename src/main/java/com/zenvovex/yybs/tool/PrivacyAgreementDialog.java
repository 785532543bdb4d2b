/*
 * Shows a centred agreement dialog whose message carries two tappable spans, each starting a
 * separate activity, plus ok and cancel buttons that report to a subclass through onOkClicked or
 * onCancelClicked. The message is built from two string resources, parsed as HTML and joined in a
 * SpannableStringBuilder. LinkMovementMethod makes the spans respond to taps. show() dims the
 * owning activity's window, and a button click runs cancel(), which restores that window, before
 * the callback.
 */
package com.zenvovex.yybs.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.PrivateActivity;
import com.zenvovex.yybs.XieyiActivity;

public abstract class PrivacyAgreementDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    public TextView okButton;

    public PrivacyAgreementDialog(Activity activity) {
        super(activity, R.drawable.dialog_styles);
        this.activity = activity;
        setContentView(R.layout.private_next_dialog);

        // 设置窗口属性
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is 300 density-independent units, e.g. 600 px at density 2.0.
        params.width = (int) (300 * getScreenDensity(activity)); // dialog宽度
        params.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
        params.gravity = Gravity.CENTER; // 居中显示
        window.setAttributes(params);

        // 设置透明背景
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // 设置标题和消息
        TextView titleTextView = findViewById(R.id.titletext);
        titleTextView.setText("用户协议与隐私政策");

        TextView messageTextView = findViewById(R.id.messagetext);
        // 创建 SpannableStringBuilder
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        String introText = getContext().getResources().getString(R.string.nextinfo);
        // 添加其他文本
        spannableStringBuilder.append(Html.fromHtml(introText));
        spannableStringBuilder.append(Html.fromHtml(getContext().getResources().getString(R.string.agree_tip)));

        // 添加可点击的 "用户协议" 文本
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Started from the dialog's context. The dialog stays open behind the new
                // activity.
                getContext().startActivity(new Intent(getContext(), XieyiActivity.class));
            }
        }, introText.length() + 17, introText.length() + 17 + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 添加可点击的 "隐私政策" 文本
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                getContext().startActivity(new Intent(getContext(), PrivateActivity.class));
            }
        }, introText.length() + 31, introText.length() + 31 + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置文本到 TextView
        messageTextView.setText(spannableStringBuilder);

        // 设置点击事件
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // 设置按钮
        okButton = findViewById(R.id.okbutton);
        okButton.setOnClickListener(this);

        // The cancel button is kept only as a local variable. No text is set on either button
        // here, so their labels come from the layout.
        TextView cancelButton = findViewById(R.id.cancelbutton);
        cancelButton.setOnClickListener(this);

        cancelButton.setOnTouchListener(new TouchFeedbackListener(cancelButton));
        okButton.setOnTouchListener(new TouchFeedbackListener(okButton));
        // 设置对话框不能在屏幕外点击
        setCanceledOnTouchOutside(false);
        // Outside taps and the back key both leave the dialog open, so the user closes it through
        // the buttons and cancel().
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
        restoreWindow();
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
