/*
 * Builds the one-cell widget that sends EQService's switch action when tapped, and sets its image
 * from the service's EQ state. onUpdate first pushes the layout with only the click action,
 * because the state is not known yet, and then asks for a state update with this widget's command
 * string. updateWidgetState receives the service, rebuilds the same views and adds the on or off
 * image. A subclass changes the layout, images and command by reassigning the package-private
 * fields in its constructor.
 */
package kx.com.app.equalizer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import equalizer.bassbooster.speakervolume.R;

/**
 * The one-cell EQ switch: shows whether the EQ is on; a tap switches it in EQService.
 */
public class EqSwitchAppWidgetProvider extends EQAppWidgetProvider {
	/**
	 * Created lazily under the class lock; EqSwitchAppWidgetProvider2 keeps its own separate
	 * instance.
	 */
	private static EqSwitchAppWidgetProvider instance;
	/**
	 * Not final, so that a subclass constructor can replace these before any views are built.
	 */
	int layout = R.layout.eq_switch_appwidget;
	int onImage = R.drawable.desktop_1and1_button02_on;
	int offImage = R.drawable.desktop_1and1_button02_off;
	String command = "EqSwitchappwidgetupdate";

	static synchronized EqSwitchAppWidgetProvider getInstance() {
		if (instance == null) {
			instance = new EqSwitchAppWidgetProvider();
		}
		return instance;
	}

	/** The layout with its click action, which starts EQService with the switch action. */
	private RemoteViews createWidgetViews(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), layout);
		Intent intent = new Intent(EQService.ACTION_EQ_SWITCH);
		intent.setComponent(new ComponentName(context, EQService.class));
		views.setOnClickPendingIntent(R.id.eq_switch, PendingIntent.getService(context, 0, intent, 0));
		return views;
	}

	@Override
	void updateWidgetState(EQService eqService, int[] appWidgetIds) {
		RemoteViews views = createWidgetViews(eqService);
		// The image is chosen again on every call, so each update shows the service's current
		// state.
		views.setImageViewResource(R.id.eq_switch, eqService.isEqEnabled() ? onImage : offImage);
		pushViews(eqService, appWidgetIds, views);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		pushViews(context, appWidgetIds, createWidgetViews(context));
		sendUpdateCommand(context, command, appWidgetIds);
	}
}
