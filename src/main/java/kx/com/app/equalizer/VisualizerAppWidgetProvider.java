package kx.com.app.equalizer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import equalizer.bassbooster.speakervolume.R;

import java.util.Random;

import unnamed.AppConfig;

/**
 * The level bars: they move while the EQ is on and music plays, and stay flat otherwise; a tap
 * opens EQActivity on its audio page.
 */
public class VisualizerAppWidgetProvider extends EQAppWidgetProvider {
	private static VisualizerAppWidgetProvider instance;
	/**
	 * levels[0] is the image shown while the bars stand still.
	 */
	private int[] levels = new int[]{
			R.drawable.desktop_1and1_img01,
			R.drawable.desktop_1and1_img02,
			R.drawable.desktop_1and1_img03,
			R.drawable.desktop_1and1_img04
	};
	private Random random = new Random();

	static synchronized VisualizerAppWidgetProvider getInstance() {
		if (instance == null) {
			instance = new VisualizerAppWidgetProvider();
		}
		return instance;
	}

	/** The layout with its click action, which opens EQActivity on its audio page. */
	private RemoteViews createWidgetViews(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.visualizer_appwidget);
		// An implicit intent, so the activity is found by this action. NEW_TASK is needed because
		// the widget host is not an activity.
		views.setOnClickPendingIntent(R.id.visualizer_layout, PendingIntent.getActivity(context, 0,
				new Intent(AppConfig.packagePrefix + ".EQActivity.Volume").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0));
		return views;
	}

	@Override
	void updateWidgetState(EQService eqService, int[] appWidgetIds) {
		RemoteViews views = createWidgetViews(eqService);
		// Each update picks fresh random images, so the bars move only as often as updates arrive.
		boolean moving = eqService.isEqEnabled() && EQService.isMusicPlaying;
		for (int id : new int[]{R.id.vs1, R.id.vs2, R.id.vs3}) {
			views.setImageViewResource(id, moving ? levels[random.nextInt(levels.length)] : levels[0]);
		}
		pushViews(eqService, appWidgetIds, views);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The click action is in place before the first state update.
		pushViews(context, appWidgetIds, createWidgetViews(context));
		sendUpdateCommand(context, "visualizerappwidgetupdate", appWidgetIds);
	}
}
