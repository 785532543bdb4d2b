/*
 * Shows a list of reasons for disliking an ad, built on the ad SDK's dislike dialog base class.
 * The constructor flattens the DislikeInfo filter words into one list of leaf options. The inner
 * adapter renders that list as text rows in the list view that onCreate looks up by id. Tapping a
 * row dismisses the dialog and then passes the tapped word to the FilterWordListener, if one is
 * set. When a personalization prompt exists, a text view is revealed; clicking it notifies the
 * PersonalizeListener and then opens the prompt activity. The click handlers read the listener
 * fields at click time, so a listener set after showing is still used.
 */
package com.zenvovex.yybs.csjutils.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.dsocial.dzpq.all.R;

import java.util.ArrayList;
import java.util.List;

public class CustomDislikeDialog extends TTDislikeDialogAbstract {

    /**
     * The constructor fills these three fields once, so later changes to the DislikeInfo are not
     * seen by the dialog.
     */
    final DislikeInfo dislikeInfo;
    final List<FilterWord> filterWords;
    final PersonalizationPrompt personalizationPrompt;
    private FilterWordListener filterWordListener;
    private PersonalizeListener personalizeListener;

    public CustomDislikeDialog(@NonNull Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
        // flattenFilterWords always returns a list, so filterWords is never null here.
        this.filterWords = flattenFilterWords(dislikeInfo.getFilterWords());
        this.personalizationPrompt = dislikeInfo.getPersonalizationPrompt();
    }

    /**
     * Works depth first and keeps order: each word with second-level options is replaced by its
     * flattened options, and the parent word itself is dropped. For example, [A, B{B1, B2{X}}, C]
     * becomes [A, B1, X, C]. A null input yields an empty list.
     */
    private List<FilterWord> flattenFilterWords(List<FilterWord> inputList) {
        List<FilterWord> filterWordList = new ArrayList<>();

        if (inputList != null) {
            for (FilterWord fw : inputList) {
                if (fw.hasSecondOptions()) {
                    filterWordList.addAll(flattenFilterWords(fw.getOptions()));
                } else {
                    filterWordList.add(fw);
                }
            }
        }

        return filterWordList;
    }

    public void setFilterWordListener(FilterWordListener listener) {
        this.filterWordListener = listener;
    }

    public void setPersonalizeListener(PersonalizeListener listener) {
        this.personalizeListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This id must be among those returned by getTTDislikeListViewIds.
        TTDislikeListView listView = findViewById(R.id.lv_dislike_custom);

        // 设定数据
        listView.setAdapter(new FilterWordAdapter());

        // 设定点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 点击之后就关闭
                dismiss();

                if (filterWordListener != null) {
                    FilterWord filterWord = null;
                    // Any failure in the lookup or the cast is swallowed and leaves filterWord
                    // null, so the listener is still called, possibly with null.
                    try {
                        filterWord = (FilterWord) adapterView.getAdapter().getItem(position);
                    } catch (Throwable ignored) {
                    }

                    filterWordListener.onFilterWordSelected(filterWord);
                }
            }
        });


        // 个性化链接相关业务
        if (personalizationPrompt != null) {
            TextView promptView = findViewById(R.id.tv_personalize_prompt);
            // The prompt row is made visible only on this path, when the DislikeInfo carried a
            // prompt.
            promptView.setVisibility(View.VISIBLE);

            promptView.setText(personalizationPrompt.getName());
            promptView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (personalizeListener != null) {
                        personalizeListener.onPersonalizeClick(personalizationPrompt);
                    }

                    // Runs after the listener and whether or not a listener is set, so the prompt
                    // activity always opens on click.
                    startPersonalizePromptActivity();
                }
            });
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.dlg_dislike_custom;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Returns null, so no custom layout parameters are supplied to the base class.
        return null;
    }

    /**
     * Dislike 列表所用 TTDislikeListView 的 id，包含在 getLayoutId() 的布局中
     */
    @Override
    public int[] getTTDislikeListViewIds() {
        // Tells the base class which list views in the layout are dislike lists; it must contain
        // the id used in onCreate.
        return new int[]{R.id.lv_dislike_custom};
    }

    class FilterWordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, since filter words carry no numeric id
            // here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterWord fw = (FilterWord) getItem(position);

            // A new TextView is built for every row and convertView is not reused; padding is 40
            // px on each side, with black centered text showing the word's name.
            TextView tv = new TextView(getContext());
            tv.setPadding(40, 40, 40, 40);
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);

            tv.setText(fw.getName());

            return tv;
        }
    }

    public interface FilterWordListener {
        void onFilterWordSelected(FilterWord filterWord);
    }

    public interface PersonalizeListener {
        void onPersonalizeClick(PersonalizationPrompt personalizationPrompt);
    }
}
