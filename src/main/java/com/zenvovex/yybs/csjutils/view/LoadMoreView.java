/*
 * A load-more footer that inflates a layout with a progress bar and a tip label into itself. All
 * three constructors run the same initView, so the children exist whatever way the view is
 * created. The getters expose those children so callers can toggle progress or restyle the label,
 * and setText writes the tip label.
 */
package com.zenvovex.yybs.csjutils.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;

public class LoadMoreView extends FrameLayout {

    private ProgressBar progressBar;
    private TextView textView;

    public LoadMoreView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadMoreView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // attachToRoot is true, so the inflated layout becomes a child of this FrameLayout and
        // findViewById below can reach its views.
        LayoutInflater.from(context).inflate(R.layout.load_more_view, this, true);

        progressBar = findViewById(R.id.pb_load_more_progress);
        textView = findViewById(R.id.tv_load_more_tip);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setText(String text) {
        if (textView != null) {
            // String.valueOf turns a null argument into the text "null" rather than clearing the
            // label.
            textView.setText(String.valueOf(text));
        }
    }
}
