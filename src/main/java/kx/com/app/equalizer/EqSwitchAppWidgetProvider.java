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
	private static EqSwitchAppWidgetProvider instance;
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

	@Override
	void updateWidgetState(EQService eqService, int[] appWidgetIds) {
		RemoteViews views = new RemoteViews(eqService.getPackageName(), layout);
		views.setImageViewResource(R.id.eq_switch, eqService.isEqEnabled() ? onImage : offImage);
		Intent intent = new Intent(EQService.ACTION_EQ_SWITCH);
		intent.setComponent(new ComponentName(eqService, EQService.class));
		views.setOnClickPendingIntent(R.id.eq_switch, PendingIntent.getService(eqService, 0, intent, 0));
		pushViews(eqService, appWidgetIds, views);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		sendUpdateCommand(context, command, appWidgetIds);
	}
}
