/*
 * Puts a service in or out of the foreground through reflection, so that one code path works
 * whether the platform offers startForeground and stopForeground or only setForeground. init must
 * run first. It caches the NotificationManager and whichever Method objects it finds.
 * startForeground and stopForeground then use the newer pair when it was found. Otherwise they
 * call setForeground and post or cancel the notification themselves. The argument arrays are
 * fields reused on every call.
 */
package com.zenvovex.yybs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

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
     * The lookups run on the context's runtime class, so public methods of a Service subclass are
     * found; a class with neither method reaches the IllegalStateException below.
     */
    public void init(Context context) {
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        
        try {
        	startForegroundMethod = context.getClass()
                    .getMethod("startForeground", START_FOREGROUND_PARAMS);
	        stopForegroundMethod = context.getClass()
	                    .getMethod("stopForeground", STOP_FOREGROUND_PARAMS);
	        // Returning here leaves setForegroundMethod null, which both dispatch methods tolerate
	        // because they test the newer methods first.
	        return;
        } catch (NoSuchMethodException e) {
            // Both are cleared because startForeground may have been found before the
            // stopForeground lookup failed. A half-set pair would send starts down the new path
            // and stops down the old one.
            stopForegroundMethod = null;
            startForegroundMethod = null;
        }
        try {
            setForegroundMethod = context.getClass()
                            .getMethod("setForeground", SET_FOREGROUND_PARAMS);
            return;
        } catch (NoSuchMethodException e) {
        	throw new IllegalStateException(
                    "OS doesn't have Service.startForeground OR Service.setForeground!");
        }
    }

    /**
     * Only exceptions thrown by the target method, or access errors, are logged and swallowed;
     * other exceptions from Method.invoke, such as wrong argument types, still propagate.
     */
    public void invokeSafely(Context context,Method method, Object[] args) {
        
        try {
            method.invoke(context, args);
        } catch (InvocationTargetException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        }
    }

    public void startForeground(Context context,int id, Notification notification) {
        // If we have the new startForeground API, then use it.
        if (startForegroundMethod != null) {
            // The int id is boxed because Method.invoke takes Object arguments.
            startForegroundArgs[0] = Integer.valueOf(id);
            startForegroundArgs[1] = notification;
            invokeSafely(context,startForegroundMethod, startForegroundArgs);
            return;
        }

        // Fall back on the old API.
        setForegroundArgs[0] = Boolean.TRUE;
        invokeSafely(context,setForegroundMethod, setForegroundArgs);
        // The notification is posted under the same id so that stopForeground can later cancel it
        // by that id.
        notificationManager.notify(id, notification);
    }

    @SuppressWarnings("deprecation")
	public void stopForeground(Context context,int id) {
        // If we have the new stopForeground API, then use it.
        if (stopForegroundMethod != null) {
            // true asks stopForeground to remove the notification as well.
            stopForegroundArgs[0] = Boolean.TRUE;
            invokeSafely(context,stopForegroundMethod, stopForegroundArgs);
            return;
        }

        // Fall back on the old API.  Note to cancel BEFORE changing the
        // foreground state.
        notificationManager.cancel(id);
        setForegroundArgs[0] = Boolean.FALSE;
        invokeSafely(context,setForegroundMethod, setForegroundArgs);
    }
}
