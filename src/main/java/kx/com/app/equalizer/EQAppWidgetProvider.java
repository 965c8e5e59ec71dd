/*
 * Builds the home-screen widget's remote views and pushes them to the widget host. When the system
 * asks for an update, onUpdate first shows the layout with only its taps bound, then broadcasts a
 * command that EQService's receiver answers by calling updateWidgetState, which draws the three
 * level bars and the switch from the service's state. EQService also calls refreshWidget on the
 * shared instance whenever that state changes, and repeatedly while music plays so the bars keep
 * changing.
 */
package kx.com.app.equalizer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import equalizer.bassbooster.speakervolume.R;

import java.util.Random;

import unnamed.AppConfig;

public class EQAppWidgetProvider extends AppWidgetProvider {
	private static EQAppWidgetProvider instance;
	private int[] imgs = new int[]{
			R.drawable.desktop_4and1_img01,
			R.drawable.desktop_4and1_img02,
			R.drawable.desktop_4and1_img03,
			R.drawable.desktop_4and1_img04,
			R.drawable.desktop_4and1_img05
	};
	/**
	 * Lazily created shared instance that EQService holds for its refreshes; synchronized so
	 * concurrent first calls create only one.
	 */
	static synchronized EQAppWidgetProvider getInstance() {
		if (instance == null) {
			instance = new EQAppWidgetProvider();
		}
		return instance;
	}

	
	/**
	 * Wires the three tap targets: the switch sends ACTION_EQ_SWITCH straight to EQService, and
	 * the two areas open activities by action name. Both activity PendingIntents use request code
	 * 0, but their actions differ, so the system keeps them apart instead of reusing one.
	 */
	private void bindClickIntents(Context context, RemoteViews views,boolean onlyPlayer) {
	
		ComponentName service = new ComponentName(context, EQService.class);

		Intent intent = new Intent(EQService.ACTION_EQ_SWITCH);
		intent.setComponent(service);
		
		
		views.setOnClickPendingIntent(R.id.eq_switch, PendingIntent.getService(context, 0, intent, 0));
 
		views.setOnClickPendingIntent(R.id.eq_layout, PendingIntent.getActivity(context, 0,
new Intent(AppConfig.packagePrefix + ".EQActivity.Bass").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0));

	views.setOnClickPendingIntent(R.id.visualizer_layout, PendingIntent.getActivity(context, 0,
				new Intent(AppConfig.packagePrefix + ".EQActivity.Volume").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0));
	}

	
	private void createWidgetViews(Context context, int[] allWidgetIds) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget);

		bindClickIntents(context, views,false);
		pushViews(context, allWidgetIds, views);
	}

	
	/**
	 * Null ids mean every placed instance of this provider class, looked up by its component name;
	 * otherwise only the given ids are replaced.
	 */
	void pushViews(Context context, int[] allWidgetIds, RemoteViews views) {

		AppWidgetManager man = AppWidgetManager.getInstance(context);
		if (allWidgetIds != null) {
			man.updateAppWidget(allWidgetIds, views);
		} else {
			ComponentName thisWidget = new ComponentName(context, getClass());
			man.updateAppWidget(thisWidget, views);
		}
	}

	
	
	/**
	 * True when at least one widget of this provider class is placed; refreshWidget uses it to
	 * skip building views nobody shows.
	 */
	boolean hasWidgetInstances(Context context) {
		AppWidgetManager man = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, getClass());

		int[] allWidgetIds = man.getAppWidgetIds(thisWidget);

		if (allWidgetIds.length > 0) {
			return true;
		}
		return false;
	}

	void refreshWidget(EQService eqService, String reason) {
		

		if (hasWidgetInstances(eqService)) {
			updateWidgetState(eqService, null);
		}

	}

	void updateWidgetState(EQService eqService, int[] appWidgetIds) {
		@SuppressWarnings("deprecation")
		RemoteViews views = new RemoteViews(eqService.getPackageName(),
				R.layout.appwidget);
		Random	r =new Random();
		
		
		// With EQ on and music playing, each bar gets one of the five images at random (nextInt(5)
		// gives 0 to 4), so repeated refreshes animate it; in every other case all bars show the
		// first image.
		if (eqService.isEqEnabled()) {
			if(EQService.isMusicPlaying){
				views.setImageViewResource(R.id.vs1, imgs[r.nextInt(imgs.length)]);
				views.setImageViewResource(R.id.vs2, imgs[r.nextInt(imgs.length)]);
				views.setImageViewResource(R.id.vs3, imgs[r.nextInt(imgs.length)]);
			}else{
				views.setImageViewResource(R.id.vs1, imgs[0]);
				views.setImageViewResource(R.id.vs2, imgs[0]);
				views.setImageViewResource(R.id.vs3, imgs[0]);
			}
			views.setImageViewResource(R.id.eq_switch, R.drawable.widget_eq_btn);
			views.setImageViewResource(R.id.eq_layout, R.drawable.desktop_4and1_icon);} else {
				views.setImageViewResource(R.id.vs1, imgs[0]);
				views.setImageViewResource(R.id.vs2, imgs[0]);
				views.setImageViewResource(R.id.vs3, imgs[0]);
				views.setImageViewResource(R.id.eq_switch, R.drawable.desktop_4and1_button01_off);
			views.setImageViewResource(R.id.eq_layout, R.drawable.desktop_4and1_icon_off);
		}
		
			bindClickIntents(eqService, views,false);
		

		pushViews(eqService, appWidgetIds, views);
	}

	/**
	 * Shows the layout with working taps at once, then asks the service to fill in the state for
	 * these ids.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,	int[] appWidgetIds) {
		createWidgetViews(context, appWidgetIds);
		sendUpdateCommand(context, "EQappwidgetupdate", appWidgetIds);
	}

	/** Asks the running EQService to update these widgets: its receiver answers the command. */
	void sendUpdateCommand(Context context, String command, int[] appWidgetIds) {
		Intent intent = new Intent(EQService.ACTION_MUSIC_SERVICE);
		intent.putExtra("command", command);
		intent.putExtra("appWidgetIds", appWidgetIds);
		// Only receivers registered at run time get this broadcast, so it reaches EQService's
		// receiver only while the service is running; otherwise the widget keeps the bare layout.
		intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		context.sendBroadcast(intent);
	}
}
