/*
 * Modal dialog with six radio choices, numbered 0 to 5, for the play order held by
 * CustomApplication. The constructor checks the stored choice. The OK button saves the checked
 * choice back and passes it to onSortSelected; the cancel button calls onCancelClicked. A subclass
 * supplies both callbacks. show dims the owning activity's window and cancel undoes that, and
 * onClick cancels first, so either button leaves the activity undimmed.
 */
package com.zenvovex.yybs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.tool.TouchFeedbackListener;

public abstract class SortDialog extends Dialog implements View.OnClickListener {

	private RadioButton sort0Button;
	private RadioButton sort1Button;
	private RadioButton sort2Button;
	private RadioButton sort3Button;
	private RadioButton sort4Button;
	private RadioButton sort5Button;
	public TextView okButton;
	public TextView cancelButton;
	/**
	 * Kept because dimming and restoring change the activity's window, not the dialog's.
	 */
	private Activity activity;

	public SortDialog(Activity context) {
		super(context, R.drawable.dialog_styles);
		activity = context;
		setContentView(R.layout.play_sort_layout);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// WRAP_CONTENT keeps the dialog at its layout's size, centred over a transparent
		// background.
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		okButton = (TextView) findViewById(R.id.okbutton);
		okButton.setOnClickListener(this);
		okButton.setOnTouchListener(new TouchFeedbackListener(okButton));

		cancelButton = (TextView) findViewById(R.id.cancelbutton);
		cancelButton.setOnClickListener(this);
		cancelButton.setOnTouchListener(new TouchFeedbackListener(cancelButton));
		sort0Button = (RadioButton) findViewById(R.id.sort0);
		sort1Button = (RadioButton) findViewById(R.id.sort1);
		sort2Button = (RadioButton) findViewById(R.id.sort2);
		sort3Button = (RadioButton) findViewById(R.id.sort3);
		sort4Button = (RadioButton) findViewById(R.id.sort4);
		sort5Button = (RadioButton) findViewById(R.id.sort5);
		// A stored value outside 0 to 5 leaves no button checked.
		int sort = CustomApplication.instance.getPlaySort();
		if (sort == 0) {
			sort0Button.setChecked(true);
		} else if (sort == 1) {
			sort1Button.setChecked(true);
		} else if (sort == 2) {
			sort2Button.setChecked(true);
		}else if (sort == 3) {
            sort3Button.setChecked(true);
        }else if (sort == 4) {
            sort4Button.setChecked(true);
        }else if (sort == 5) {
            sort5Button.setChecked(true);
        }
		// Only the two buttons close the dialog; a touch outside it does not.
		setCanceledOnTouchOutside(false);
	}

	private void dimBackground() {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// The activity's opacity and dim amount both drop to half while the dialog shows;
		// restoreBackground sets both back to 1.
		lp.alpha = 0.5f;
		lp.dimAmount = 0.5f;
		activity.getWindow().setAttributes(lp);
	}

	private void restoreBackground() {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 1f;
		activity.getWindow().setAttributes(lp);
	}

	@Override
	public void cancel() {
		super.cancel();
		restoreBackground();
	}

	@Override
	public void onClick(View v) {
		// Cancelling first restores the activity's background whichever button was pressed; the
		// radio buttons can still be read afterwards.
		cancel();
		if (v.getId() == R.id.okbutton) {
			// The checks run in order and the last checked button wins; with none checked, sort
			// stays 0 and 0 is saved.
			int sort = 0;
			if (sort0Button.isChecked()) {
				sort = 0;
			}
			if (sort1Button.isChecked()) {
				sort = 1;
			}
			if (sort2Button.isChecked()) {
				sort = 2;
			}
			if (sort3Button.isChecked()) {
                sort = 3;
            }
			if (sort4Button.isChecked()) {
                sort = 4;
            }
			if (sort5Button.isChecked()) {
                sort = 5;
            }
			// The choice is stored before the callback, so onSortSelected can already read it
			// through getPlaySort.
			CustomApplication.instance.setPlaySort(sort);
			onSortSelected(sort);
		} else if (v.getId() == R.id.cancelbutton) {
			onCancelClicked();
		}

	}

	protected abstract void onSortSelected(int sort);

	protected abstract void onCancelClicked();

	@Override
	public void show() {
		super.show();
		dimBackground();
	}

}
