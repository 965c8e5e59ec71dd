package kx.com.app.equalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Starts EQService when the device has booted and the setting auto_start_on_boot is on.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other broadcasts are ignored, and an unset auto_start_on_boot reads as false, so nothing
		// starts.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
				&& PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_start_on_boot", false)) {
			context.startService(new Intent(context, EQService.class));
		}
	}
}
