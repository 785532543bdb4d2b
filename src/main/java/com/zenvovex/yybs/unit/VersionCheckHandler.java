/*
 * Receives the VersionFetcher result on the thread that created this handler and compares the
 * server version with the installed version code. A higher server version shows UpdateDialog;
 * otherwise only a manual check shows a tip dialog.
 */
package com.zenvovex.yybs.unit;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.tool.TipDialog;

class VersionCheckHandler extends Handler {
    final int localVersion;
    final boolean manual;
    final Activity activity;
    final AdHelper helper;
    VersionCheckHandler(AdHelper helper, int localVersion, boolean manual, Activity activity){
        super();
        this.localVersion=localVersion;
        this.manual=manual;
        this.activity=activity;
        this.helper=helper;

    }

    @Override
    public void handleMessage(Message msg) {
        int serverVersion=localVersion;
        String []info=(String []) msg.obj;
        try {
            if(info!=null)
            {
                // A blank version keeps the local value, and a non-numeric one throws into the
                // empty catch, so both count as no update. For example, local 12 with "13 "
                // becomes 13 and prompts, while "" stays at 12.
                serverVersion=(info[0].trim().isEmpty())?serverVersion:Integer.valueOf(info[0].trim());
            }
        }
        catch (Throwable e){
        }
        if(msg.obj!=null && localVersion < serverVersion){
            UpdateDialog tipDialog=new UpdateDialog(this,activity,activity.getResources().getString(R.string.tishi),activity.getResources().getString(R.string.faxian)+info[0]+"  "+info[2]+activity.getResources().getString(R.string.shifoudakai), info);
            tipDialog.show();
        }
        else {

            if(manual){

                new TipDialog(activity,activity.getResources().getString(R.string.tishi),activity.getResources().getString(R.string.weihuoqudao)) {
                    @Override
                    protected void onOkClicked() {

                    }
                }.show();
            }

        }

        super.handleMessage(msg);
    }


}
