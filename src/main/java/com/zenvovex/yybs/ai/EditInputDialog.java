/*
 * Shows a modal text-input dialog above the host activity and reports the user's choice to a
 * subclass through onConfirm or onCancel. The constructor builds a 280dp-wide, top-anchored
 * window, fills in the title and text, and routes both buttons and the keyboard action to onClick.
 * show() fades the host activity's window to half opacity and cancel() brings it back. Every
 * button path therefore closes the dialog first and then calls the subclass hook. Subclasses read
 * the entered text with getInputText(), which still works after the dialog has closed.
 */
package com.zenvovex.yybs.ai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.tool.TouchFeedbackListener;

public abstract class EditInputDialog extends Dialog implements View.OnClickListener {

    private EditText editText;
    public TextView okButton;
    public TextView cancelButton;
    private Activity activity;

    /**
     * initialText must be non-null, because its length is used to place the cursor after the
     * existing text.
     */
    public EditInputDialog(Activity activity, String titleText, String initialText) {
        super(activity, R.drawable.dialog_styles);
        this.activity = activity;
        setContentView(R.layout.beizhu_edit_dialog_layout);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Converts 280 density-independent pixels to pixels; for example, density 2.0 gives 560
        // px.
        lp.width = (int) (getScreenDensity(activity) * 280.0F);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP;
        window.setAttributes(lp);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView dialogtitle = (TextView) findViewById(R.id.messagetext);
        dialogtitle.setText(titleText);

        okButton = (TextView) findViewById(R.id.okbutton);
        okButton.setText(activity.getResources().getString(R.string.queding));
        okButton.setOnClickListener(this);

        cancelButton = (TextView) findViewById(R.id.cancelbutton);
        cancelButton.setText(activity.getResources().getString(R.string.quxiao));
        cancelButton.setOnClickListener(this);
        okButton.setOnTouchListener(new TouchFeedbackListener(okButton));
        cancelButton.setOnTouchListener(new TouchFeedbackListener(cancelButton));

        TextView messagetext = (TextView) findViewById(R.id.messagetext);
        messagetext.setText(titleText);

        editText = (EditText) findViewById(R.id.edittext);
        editText.setText(initialText);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, whatever its actionId, confirms the same way as tapping the
                // OK button.
                onClick(okButton);
                return true;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Once the field has focus, the keyboard is forced open with the dialog rather
                    // than waiting for a tap.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        editText.setSelection(initialText.length());
        editText.requestFocus();
        // Touching outside cannot close the dialog. The back key still goes through cancel(),
        // which restores the host window but calls neither onConfirm nor onCancel.
        setCanceledOnTouchOutside(false);
        editText.requestFocus();
    }

    private float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    private void dimWindow() {
        WindowManager.LayoutParams layoutParams = activity.getWindow()
                .getAttributes();
        layoutParams.alpha = 0.5f;
        layoutParams.dimAmount = 0.5f;
        activity.getWindow().setAttributes(layoutParams);
    }

    private void restoreWindow() {
        WindowManager.LayoutParams layoutParams = activity.getWindow()
                .getAttributes();
        layoutParams.alpha = 1f;
        layoutParams.dimAmount = 1f;
        activity.getWindow().setAttributes(layoutParams);
    }

    protected abstract void onConfirm();

    protected abstract void onCancel();


    public String getInputText() {
        return editText.getText().toString();
    }

    @Override
    public void cancel() {
        super.cancel();
        restoreWindow();
    }

    @Override
    public void onClick(View v) {
        // Closing happens before the hook runs, so the host window is already restored when
        // onConfirm or onCancel starts.
        cancel();
        if (v.getId() == R.id.okbutton) {
            onConfirm();
        } else if (v.getId() == R.id.cancelbutton) {
            onCancel();
        }
    }

    @Override
    public void show() {
        super.show();
        dimWindow();
    }
}
