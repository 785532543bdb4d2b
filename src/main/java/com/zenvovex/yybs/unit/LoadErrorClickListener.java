/*
 * Button handler used when a rewarded video fails to load; it shows a load-error toast on the
 * reward activity and ends the flow through the dialog's Finishable.
 */
package com.zenvovex.yybs.unit;

import android.content.DialogInterface;
import android.widget.Toast;

class LoadErrorClickListener implements DialogInterface.OnClickListener {
    final RewardVideoLoadListener loadListener;
    LoadErrorClickListener(RewardVideoLoadListener loadListener){
        this.loadListener=loadListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(loadListener.dialog.rewardActivity, "加载异常", Toast.LENGTH_SHORT).show();
        loadListener.dialog.finishable.onFinish();
    }
}
