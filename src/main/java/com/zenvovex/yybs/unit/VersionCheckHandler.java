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
    VersionCheckHandler(AdHelper h, int localVersion, boolean manual, Activity activity){
        super();
        this.localVersion=localVersion;
        this.manual=manual;
        this.activity=activity;
        this.helper=h;

    }

    @Override
    public void handleMessage(Message msg) {
        int nVs=localVersion;
        String []iS=(String []) msg.obj;
        try {
            if(iS!=null)
            {
                nVs=(iS[0].trim().isEmpty())?nVs:Integer.valueOf(iS[0].trim());
            }
        }
        catch (Throwable e){
        }
        if(msg.obj!=null && localVersion < nVs){
            UpdateDialog tipDialog=new UpdateDialog(this,activity,activity.getResources().getString(R.string.tishi),activity.getResources().getString(R.string.faxian)+iS[0]+"  "+iS[2]+activity.getResources().getString(R.string.shifoudakai), iS);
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
