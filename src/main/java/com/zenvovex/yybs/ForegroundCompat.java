package com.zenvovex.yybs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Starts and stops foreground state by reflection on the given context's class. Where
 * startForeground/stopForeground are missing it falls back to setForeground(boolean) and posts the
 * notification itself.
 */
public class ForegroundCompat {

    private NotificationManager notificationManager;
    private Method setForegroundMethod;
    private Method startForegroundMethod;
    private Method stopForegroundMethod;
    private Object[] setForegroundArgs = new Object[1];
    private Object[] startForegroundArgs = new Object[2];
    private Object[] stopForegroundArgs = new Object[1];

    @SuppressWarnings("rawtypes")
	private static final Class[] SET_FOREGROUND_PARAMS = new Class[] { boolean.class };
    @SuppressWarnings("rawtypes")
	private static final Class[] START_FOREGROUND_PARAMS = new Class[] { int.class, Notification.class };
    @SuppressWarnings("rawtypes")
	private static final Class[] STOP_FOREGROUND_PARAMS = new Class[] { boolean.class };

    /**
     * Pass the service whose state is managed. The methods are looked up on its class, so the same
     * object must be passed to startForeground and stopForeground later. Throws
     * IllegalStateException when neither API exists.
     */
    public void init(Context mContext) {
        notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        
        try {
        	startForegroundMethod = mContext.getClass()
                    .getMethod("startForeground", START_FOREGROUND_PARAMS);
	        stopForegroundMethod = mContext.getClass()
	                    .getMethod("stopForeground", STOP_FOREGROUND_PARAMS);
	        // When both are found, setForegroundMethod stays null and the fallback branches must
	        // not be reached.
	        return;
        } catch (NoSuchMethodException e) {
            stopForegroundMethod = null;
            startForegroundMethod = null;
        }
        try {
            setForegroundMethod = mContext.getClass()
                            .getMethod("setForeground", SET_FOREGROUND_PARAMS);
            return;
        } catch (NoSuchMethodException e) {
        	throw new IllegalStateException(
                    "OS doesn't have Service.startForeground OR Service.setForeground!");
        }
    }

    /**
     * Only invocation and access failures are logged and swallowed. Other exceptions from invoke,
     * such as IllegalArgumentException, still propagate.
     */
    public void invokeSafely(Context mContext,Method mMethod, Object[] mArgs) {
        
        try {
            mMethod.invoke(mContext, mArgs);
        } catch (InvocationTargetException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        }
    }

    public void startForeground(Context mContext,int id, Notification notification) {
        // If we have the new startForeground API, then use it.
        if (startForegroundMethod != null) {
            // The argument arrays are fields shared across calls; each call overwrites them before
            // invoking.
            startForegroundArgs[0] = Integer.valueOf(id);
            startForegroundArgs[1] = notification;
            invokeSafely(mContext,startForegroundMethod, startForegroundArgs);
            return;
        }

        // Fall back on the old API.
        setForegroundArgs[0] = Boolean.TRUE;
        invokeSafely(mContext,setForegroundMethod, setForegroundArgs);
        // In the fallback the notification is posted separately, under the id that stopForeground
        // later cancels.
        notificationManager.notify(id, notification);
    }

    @SuppressWarnings("deprecation")
	public void stopForeground(Context mContext,int id) {
        // If we have the new stopForeground API, then use it.
        if (stopForegroundMethod != null) {
            // TRUE also removes the notification shown by startForeground.
            stopForegroundArgs[0] = Boolean.TRUE;
            invokeSafely(mContext,stopForegroundMethod, stopForegroundArgs);
            return;
        }

        // Fall back on the old API.  Note to cancel BEFORE changing the
        // foreground state.
        notificationManager.cancel(id);
        setForegroundArgs[0] = Boolean.FALSE;
        invokeSafely(mContext,setForegroundMethod, setForegroundArgs);
    }
}
