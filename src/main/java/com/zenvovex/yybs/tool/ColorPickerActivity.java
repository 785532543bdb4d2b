/*
 * Shows a portrait screen for choosing a color: two rows of palette swatch buttons, a
 * ColorPickerView holding the current color, and OK and Cancel buttons. The starting color comes
 * from the launching Intent's "SelectedColor" extra. A swatch tap copies the swatch's background
 * color into the picker view. OK, or a completed tap on the view's center, calls returnResult,
 * which sends the view's color back under the same extra with RESULT_OK; Cancel finishes without
 * setting a result.
 */
package com.zenvovex.yybs.tool;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;

public class ColorPickerActivity extends Activity implements View.OnClickListener{
    /**
     * Sixteen entries, split by initViews into indices 0–7 and 8–15 across the two rows.
     */
    private static final int[] paletteColors={0xFFFF0000, 0xFFFF3300, 0xFFFF6600, 0xFFFF9900, 0xFFFFFF00,
            0xFF99FF00, 0xFF00FF00, 0xFFF08080, 0xFF32CD32, 0xFF00FFFF, 0xFF0000FF, 0xFF6600FF, 0xFFFF00FF, 0xFFFF0066, 0xFFC71585, 0xFFFF4500, };

    /**
     * Adds one square button per color in [start, end) to the layout. For a screen 1080 pixels
     * wide and eight swatches, width is 135, each button is 90 by 90, and each margin is 22, so
     * one swatch takes 134 pixels.
     */
    private void addSwatches(int resId, int[] colors, int start, int end) {
        Point screenSize = CustomApplication.instance.getPoint();
        int screenWidth=screenSize.x ;
        int numDiv = end - start;

        LinearLayout layout = (LinearLayout) findViewById(resId);
        int width;
        int padding;

        width = screenWidth / numDiv;         // Divide the screen width into one division per swatch.
        padding = width/6;          // Margin of a sixth of a division on each side of a swatch

        for (int idx = start; idx < end; idx++) {
            int color = colors[idx];
            Button button = new Button(this);
            // setBackgroundColor on the next line replaces this drawable with a ColorDrawable,
            // which is where onClick reads the swatch color from.
            button.setBackgroundResource(R.drawable.common_button);

            button.setBackgroundColor(color);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(width*2/3, width*2/3);


            lparams.setMargins(padding, padding,padding,padding);
            layout.addView(button, lparams);
            // Every swatch shares this listener; onClick tells them apart from the OK and Cancel
            // buttons by id.
            button.setOnClickListener(this);
        }
    }


    private void initViews() {
        findViewById(R.id.bnt_color_ok_id).setOnClickListener(this);
        findViewById(R.id.bnt_color_cancel_id).setOnClickListener(this);

        addSwatches(R.id.layout_sample_colors_id, paletteColors, 0, 8);
        addSwatches(R.id.layout_sample_colors1_id, paletteColors, 8,16);


        Intent intent = getIntent();
        if(intent != null) {
            // Used as the starting color when the launching Intent has no such extra.
            int colorSelected=intent.getIntExtra("SelectedColor",0xFFFF0000);
            showSelectedColor(colorSelected);
        }
    }



    private void showSelectedColor(int color) {
        ColorPickerView view=(ColorPickerView)findViewById(R.id.color_selected_id);
        view.setSelectedColor(color);
    }

    /**
     * Public because ColorPickerView calls it when its center is tapped; the result is whatever
     * color the view shows at that moment.
     */
    public void returnResult() {
        Intent intent = new Intent();
        ColorPickerView view=(ColorPickerView)findViewById(R.id.color_selected_id);
        int selectedColor=view.getSelectedColor();

        intent.putExtra("SelectedColor", selectedColor);
        setResult(RESULT_OK, intent);
        finish();

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.bnt_color_cancel_id:
                this.finish();
                break;
            case R.id.bnt_color_ok_id:
                returnResult();
                return;
            // Any other clicked view is taken to be a swatch Button; if its background is not a
            // ColorDrawable, the shown color stays unchanged.
            default: {
                Button btn = (Button) view;
                Drawable drawable = btn.getBackground();
                if(drawable instanceof ColorDrawable) {
                    ColorDrawable colorDrawable = (ColorDrawable) drawable;
                    int color = colorDrawable.getColor();
                    showSelectedColor(color);
                }
                break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_color);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            // 状态栏和导航栏半透明
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Runs after setContentView because initViews looks up views from that layout.
        initViews();

    }
}
