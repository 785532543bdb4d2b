/*
 * Background re-login: gets the user id through the Alipay authorization flow, and either rewrites
 * the stored time id when it matches or validates the new id with the server, asking the handler
 * to show RelogDialog when the server rejects it.
 */
package com.zenvovex.yybs.zhi;

import android.os.Message;

class AuthLoginWorker extends Thread {
    final AuthLoginDialog dialog;

    AuthLoginWorker(AuthLoginDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            String userId = VipAuthManager.fetchUserId(dialog.resultHandler.activity);
            if(userId.equals(VipAuthManager.readTimeId())) {
                VipAuthManager.saveTimeId(userId);
            }else {
                // validateAuth deletes the time-id file on a rejection and returns true on network
                // errors, so only an explicit rejection reaches the arg1 = 1 message.
                boolean exists = VipAuthManager.validateAuth(dialog.resultHandler.listener, userId, true);
                if (!exists) {
                    Message msg = new Message();
                    msg.arg1 = 1;
                    dialog.resultHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {}
    }
}
