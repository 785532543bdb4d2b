/*
 * Draws the home-screen widget from calendar strings built by CustomApplication, and turns taps on
 * its play button into broadcasts back to this provider. All drawing happens in updateWidget,
 * which is public and static, so it needs no provider instance. It returns at once when no
 * instance of the widget is placed. A tap sends the dianjibaoshi action built by
 * createClickIntent. onReceive plays the sound only if the feature is still enabled at that
 * moment, then passes every intent to the base class.
 */
package com.zenvovex.yybs.zhi;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;

public class AlarmWidgetProvider extends AppWidgetProvider
{
	

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// updateWidget looks up every placed instance itself, so the appWidgetIds passed in do not
		// limit which views are redrawn.
		updateWidget(context);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	public static void updateWidget(Context context)
	{
        ComponentName componentName = new ComponentName(context, AlarmWidgetProvider.class);
        AppWidgetManager manager= AppWidgetManager.getInstance(context);
        int[] appWidgetIds =manager.getAppWidgetIds(componentName);
        if(appWidgetIds.length==0)//如果屏幕上根本没有显示小窗口
        {
        	return;
        }

		RemoteViews rv =  new RemoteViews(context.getPackageName(), R.layout.alarm_widget);

		// In the code below, flag 0 blanks strTime, flag 1 blanks strYl and flag 2 blanks strRi.
		// Flag 3 adds the rilis[0][4]/[0][5] text and picks the two-view layout.
		Boolean[] zhuoShows=CustomApplication.instance.getZhuoShowsFlags();
		
		String[][] rilis=CustomApplication.buildRiliOptions(true, zhuoShows[0], true, true, true, true);
 		//时间字符串最后添加阴历+节气字符串
		String strTime=rilis[0][0];
		String strRi=rilis[0][2];
		String strYl=rilis[0][3];
		// The defaults above are the same as the playSort 1 case. For a playSort outside 0..5 they
		// stay in place, but bufen below then stays empty.
		int playSort=CustomApplication.instance.getPlaySort();
		// Each branch is paired with the join order below, so the text always reads rilis[0][0],
		// [0][2], [0][3]; playSort only changes which flag blanks which part. Example for playSort
		// 2: strTime=[0][3], strRi=[0][0], strYl=[0][2]. The join strRi, strYl, strTime gives
		// [0][0] [0][2] [0][3], and clearing flag 0 removes [0][3].
		if(playSort==0)
		{
			strTime=rilis[0][0];
			strRi=rilis[0][3];
			strYl=rilis[0][2];			
		}		
		else if(playSort==1)
		{
			strTime=rilis[0][0];
			strRi=rilis[0][2];
			strYl=rilis[0][3];			
		}		
		else if(playSort==2)
		{
			strTime=rilis[0][3];
			strRi=rilis[0][0];
			strYl=rilis[0][2];			
		}		
		else if(playSort==3)
		{
			strTime=rilis[0][2];
			strRi=rilis[0][0];
			strYl=rilis[0][3];			
		}		
		else if(playSort==4)
		{
			strTime=rilis[0][3];
			strRi=rilis[0][2];
			strYl=rilis[0][0];			
		}		
		else if(playSort==5)
		{
			strTime=rilis[0][2];
			strRi=rilis[0][3];
			strYl=rilis[0][0];			
		}		

		if(zhuoShows[0]==false)
		{
			strTime="";
		}
		if(zhuoShows[1]==false)
		{
			strYl="";
		}
		if(zhuoShows[2]==false)
		{
			strRi="";
		}
		
        String bufen="";
        if(playSort==0)
        {	
			bufen=strTime;
			// A space is added only when some text comes before it, so a blank first part leaves
			// no leading space.
			bufen+=(bufen.length()==0)?"":" ";
			bufen+=strYl;
						
			bufen+=(bufen.length()==0)?"":" ";
			bufen+=strRi;
        }
        else if(playSort==1)
        {       	
			bufen=strTime;
			bufen+=(bufen.length()==0)?"":" ";
			bufen+=strRi;
						
			bufen+=(bufen.length()==0)?"":" ";
			bufen+=strYl;
        }
        else if(playSort==2)
        {        	
			bufen=strRi;
			bufen+=(bufen.length()==0)?"":" ";
			bufen+=strYl;
						
			bufen+=(bufen.length()==0)?"":" ";
			bufen+=strTime;
        }
        else if(playSort==3)
        {        	
			bufen=strRi;
			bufen+=(bufen.length()==0)?"":" ";
			bufen+=strTime;
						
			bufen+=(bufen.length()==0)?"":" ";
			bufen+=strYl;
        }
        else if(playSort==4)
        {
			bufen=strYl;
			bufen+=(bufen.length()==0)?"":" ";
			bufen+=strRi;
						
			bufen+=(bufen.length()==0)?"":" ";
			bufen+=strTime;
        }
        else if(playSort==5)
        {
			bufen=strYl;
			bufen+=(bufen.length()==0)?"":" ";
			bufen+=strTime;
						
			bufen+=(bufen.length()==0)?"":" ";
			bufen+=strRi;
        }
        // Removes every occurrence of each of the two label strings from the joined text. If
        // nothing is left, that counts as nothing selected.
        while(bufen.indexOf("阳历")>=0)
		{
        	bufen=bufen.replace("阳历","");
		}
        while(bufen.indexOf("陽曆")>=0)
		{
        	bufen=bufen.replace("陽曆","");
		}
    	
        // Two-view layout: the joined text goes in yltextView and rilis[0][4] + "," + rilis[0][5]
        // goes in jieqiView. The combined view is hidden.
        if (zhuoShows[3]&&bufen.length()!=0)
        {
			rv.setViewVisibility(R.id.yltextView, View.VISIBLE);
			rv.setViewVisibility(R.id.jieqiView, View.VISIBLE);			
			rv.setViewVisibility(R.id.zongtextView, View.INVISIBLE);	
	        rv.setTextViewText(R.id.yltextView,bufen);
	        String jieqi=rilis[0][4];
	        jieqi+=",";
	        jieqi+=rilis[0][5];
	        rv.setTextViewText(R.id.jieqiView,jieqi);        	
        }
        else//如果公历阴历都没有选中时，整体打开显示
        {
        	// When flag 3 is clear but text remains, that text still shows in the single combined
        	// view. When both are empty, the view shows an empty string.
        	String zhongju=bufen;
        	if(zhongju.length()==0&&zhuoShows[3])//如果公历阴历都没有选中时，整体打开显示，如果连节气都没有选中，就干脆不显示了
        	{
        		zhongju=rilis[0][4];
        		zhongju+=",";
        		zhongju+=rilis[0][5];
        	}
			rv.setViewVisibility(R.id.yltextView, View.INVISIBLE);
			rv.setViewVisibility(R.id.jieqiView, View.INVISIBLE);			
			rv.setViewVisibility(R.id.zongtextView, View.VISIBLE);
			rv.setTextViewText(R.id.zongtextView,zhongju);	
        }
        // The colour is set on all three views, whichever of them is visible.
        rv.setTextColor(R.id.yltextView, CustomApplication.instance.getZhuoColor());
        rv.setTextColor(R.id.jieqiView, CustomApplication.instance.getZhuoColor());
        rv.setTextColor(R.id.zongtextView, CustomApplication.instance.getZhuoColor());

    	//点击听一下的功能
        if(!CustomApplication.instance.getZhuodianEnabled())
        {
            // 设置播放按钮不可见
        	rv.setViewVisibility(R.id.shitingbutton, View.INVISIBLE);       	
        }
        else
        {
        	rv.setViewVisibility(R.id.shitingbutton, View.VISIBLE);
            // 设置点击按钮发送的广播-Intent对象  
            rv.setOnClickPendingIntent(R.id.shitingbutton, createClickIntent(context, R.id.shitingbutton));
        }
        
        
        // Updating by ComponentName pushes the same views to every placed instance.
        manager.updateAppWidget(componentName,rv);
	}
	
    @Override  
    public void onReceive(final Context context, Intent intent)
    {        
        // Matches the action set in createClickIntent. Any other action skips playback but still
        // reaches super.
        if(intent.getAction().startsWith("com.zenvovex.yybs.dianjibaoshi"))
        {
        	if(CustomApplication.instance.getZhuodianEnabled())
        	{
        		CustomApplication.instance.playZhuodian(context);
        	}
        }
 
        // The base class turns the standard widget broadcasts into onUpdate, onDeleted, onEnabled
        // and onDisabled calls.
        super.onReceive(context, intent);  
    }  

    private static PendingIntent createClickIntent(Context context,int id) {  
        Intent intent = new Intent();  
        intent.setClass(context, AlarmWidgetProvider.class);
        intent.setAction("com.zenvovex.yybs.dianjibaoshi");
        // The "id:" data makes the intent differ per view id, because PendingIntent matching
        // compares data but not extras. With request code 0 and flags 0, an identical intent would
        // reuse an existing PendingIntent.
        intent.setData(Uri.parse("id:"+id));
          
        return PendingIntent.getBroadcast(context, 0, intent, 0);  
    }  
}
