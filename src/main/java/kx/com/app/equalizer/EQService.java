/*
 * Runs global audio effects, an equalizer, bass boost, virtualizer and optional preset reverb, all
 * attached to the output mix (session 0), and keeps their settings in shared preferences. onCreate
 * reads the device's band range, band labels and saved values, starts a thread that polls whether
 * music is playing, registers the command receiver and applies the saved on or off state. Clients
 * change settings through the binder or through intents from the widgets and notification;
 * setEqEnabled creates or releases all effects together and then refreshes widgets, the
 * notification and listeners. onDestroy saves settings before releasing the effects.
 */
package kx.com.app.equalizer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import equalizer.bassbooster.speakervolume.R;

import java.lang.ref.WeakReference;

import unnamed.AppConfig;
import unnamed.IEqualizerService;

public class EQService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener,View.OnClickListener, View.OnTouchListener {
	public static final String ACTION_MUSIC_SERVICE = AppConfig.packagePrefix + ".musicservice";
	public static final String ACTION_CLOSE = AppConfig.packagePrefix + ".colse";
	public static final String ACTION_EXIT = AppConfig.packagePrefix + ".exit";
	public static final String ACTION_UPDATE_UI = AppConfig.packagePrefix + ".updateui";
	public static final String ACTION_EQ_SWITCH = AppConfig.packagePrefix + ".eq_switch";
	public static final String ACTION_SOUND_STATE_CHANGE = AppConfig.packagePrefix + ".sound_state_change";
	/**
	 * These statics are shared with other classes without synchronization; isMusicPlaying is
	 * written by the poll thread and read by the widget providers.
	 */
	public static int maxVolume;
	public static  int visualizerIndex=3;
	public static boolean isMusicPlaying;
	public static boolean firstToggle = true ;
	public static boolean isInitialized=false;
	public static String presetName="";
	/**
	 * Recomputed in onCreate as 2% of maxBandLevel.
	 */
	public static int bandLevelStep=30;
	public static int maxStrength=1000;
	public static int maxVirtualStrength=1000;
	public static boolean serviceRunning=false;
	
	
	/**
	 * Handed to every bound client; it reaches the service only through a weak reference.
	 */
	private final IBinder binder = new ServiceBinder(this);
	private Equalizer equalizer;
	private BassBoost bassBoost;
	private Virtualizer virtualizer;
	private PresetReverb reverb;
	private EQAppWidgetProvider eqWidget = EQAppWidgetProvider.getInstance();
	private EqSwitchAppWidgetProvider eqSwitchWidget = EqSwitchAppWidgetProvider.getInstance();
	private EqSwitchAppWidgetProvider2 eqSwitchWidget2 = EqSwitchAppWidgetProvider2.getInstance();
	private VisualizerAppWidgetProvider visualizerWidget = VisualizerAppWidgetProvider.getInstance();
	
	private int[] bandLevels;
	private boolean eqEnabled;
	/**
	 * Device limits for a band level in millibels, read once in onCreate and used by setBandLevel
	 * to clamp.
	 */
	private short minBandLevel;
	private short maxBandLevel;
	private short bassStrength;
	private short virtualizerStrength;
	private short reverbPreset;
	private Notification notification;
	private AudioManager audioManager;
	private boolean vibrationEnabled = true;
	// Band levels (in hundreds) applied for each non-zero reverb preset
	private int[][] presetBandLevels ={{-15, 15, 0, -15, -15},{-9, 1, 9, -6, -2},{15,15,15,-15,15},{-4, 0, 15, 2, -15},{-3, 0, 15, 15, 15},{0, -15, -12, 7, -1}};
	SharedPreferences prefs;
	NotificationManager notificationManager;
	Vibrator vibrator;
	private Handler handler=new Handler();
	private Thread musicPollThread;
	/**
	 * Redraws the visualizer and EQ widgets, and reposts itself every 88 ms while the EQ is on and
	 * music plays; once either turns false, the next run draws the idle state and does not repost.
	 */
	private Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			if(eqEnabled&&isMusicPlaying)
				handler.postDelayed(this, 88);
			visualizerWidget.refreshWidget(EQService.this, null);
			eqWidget.refreshWidget(EQService.this, null);
		}
	};
	/**
	 * Stores current settings under keys prefixed with the package name, the same keys onCreate
	 * reads; any exception, for example from a bandLevels array never created, is swallowed so
	 * shutdown continues.
	 */
	private void saveSettings() {
		try {

			if (prefs == null) {
				prefs = PreferenceManager.getDefaultSharedPreferences(this);
			}

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(getPackageName() + "is_eq_on", eqEnabled);
			for (int i = 0; i < 5; i++) {
				editor.putInt(getPackageName() + "eq_bar" + i, bandLevels[i]);	
			}
			editor.putInt(getPackageName() + "reverb_value",
					reverbPreset);
			editor.putInt(getPackageName() + "bass", bassStrength);
			editor.putInt(getPackageName() + "virturalizer",
					virtualizerStrength);
			editor.putInt(getPackageName() + "visualizer_index",visualizerIndex);

			// commit writes synchronously, so the values are stored before onDestroy releases the
			// effects.
			editor.commit();

		} catch (Exception e) {
		}
	}
	/**
	 * Builds the ongoing notification with the switch icon and a summary line, and keeps the
	 * service in the foreground under id 3, the id hideNotification cancels and setEqEnabled
	 * reuses to redraw the switch.
	 */
	private void showNotification() {

		final RemoteViews views = new RemoteViews(getPackageName(),
				R.layout.notification);

		views.setImageViewResource(R.id.icon, R.mipmap.icon);
		views.setImageViewResource(R.id.eq_switch, eqEnabled ? R.drawable.desktop_1and1_button02_on : R.drawable.desktop_1and1_button02_off);
		// Strengths run 0 to 1000, so integer division by 10 gives a percent: 500 shows as 50%,
		// 995 as 99%.
		views.setTextViewText(R.id.notification_context, "EQ:" + presetName + "\nBass:" + bassStrength / 10 + "% - Virtual:" + virtualizerStrength / 10 + "%");

		Intent closeIntent = new Intent(getApplicationContext(), EQService.class);
		Intent eqSwitchIntent = new Intent(getApplicationContext(), EQService.class);
	
		
		closeIntent.setAction(ACTION_CLOSE);
		eqSwitchIntent.setAction(ACTION_EQ_SWITCH);

		// Both service PendingIntents use request code 0 but carry different actions, so each
		// button keeps its own intent.
		PendingIntent closePendingIntent = PendingIntent.getService(getApplicationContext(), 0, closeIntent, 0);
			
		PendingIntent eqSwitchPendingIntent = PendingIntent.getService(getApplicationContext(), 0, eqSwitchIntent, 0);
		
		
		 if (android.os.Build.VERSION.SDK_INT < 11) {
			views.setViewVisibility(R.id.close, View.GONE);
			views.setViewVisibility(R.id.eq_switch, View.GONE);
			views.setTextColor(R.id.notification_context, Color.rgb(51, 181, 229));
		}
		views.setOnClickPendingIntent(R.id.close, closePendingIntent);
		views.setOnClickPendingIntent(R.id.eq_switch, eqSwitchPendingIntent);
		
		
		notification = new Notification();
		notification.contentView = views;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.state_notify;

		Intent notificationIntent = new Intent(AppConfig.packagePrefix + ".EQActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		startForeground(3, notification);
	}

	/**
	 * Sets the music stream without the system's sound or vibration feedback, then refreshes the
	 * EQ widget.
	 */
	private void setVolume(int volume) {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		eqWidget.refreshWidget(this, null);
	}

	private void hideNotification() {
		notificationManager.cancel(3);
		stopForeground(true);
	}

	public void setBassStrength(int strength) {
		synchronized (this) {
			bassStrength = (short) strength;
			if (bassBoost != null) {
				bassBoost.setStrength(bassStrength);
			}

			eqWidget.refreshWidget(this, null);
			if (prefs.getBoolean("enable_notification", true))
				showNotification();
		}
	}

	/**
	 * Clamps level to the range read in onCreate before storing and applying it: with a range of
	 * -1500 to 1500, a request of 2000 is stored as 1500. The stored value is kept even while no
	 * equalizer exists, so it applies on the next enable.
	 */
	public void setBandLevel(int band, int level) {
		synchronized (this) {
			if (minBandLevel > level)
				bandLevels[band] = minBandLevel;
			else if (maxBandLevel < level)
				bandLevels[band] = maxBandLevel;
			else
				bandLevels[band] = level;

			if (equalizer != null) {
				equalizer.setBandLevel((short) band,(short) bandLevels[band]);
			}
		}
	}

	/**
	 * Preset 0 drops the reverb and puts the stored band levels back on the equalizer. Any other
	 * preset n creates the reverb if needed and overrides the equalizer bands with row n-1 of
	 * presetBandLevels times 100, leaving bandLevels untouched: preset 3 gives 1500, 1500, 1500,
	 * -1500, 1500. Errors here, such as a preset past the table or no equalizer yet, are caught
	 * and ignored.
	 */
	public void setReverbPreset(short preset) {
		synchronized (this) {
			reverbPreset = preset;
			
			if(reverbPreset==0){
				if (reverb != null) {
					reverb.setEnabled(false);
					reverb.release();
					reverb = null;}
	
				for (int i = 0; i < 5; i++) {
					setBandLevel(i, bandLevels[i]);
				}
				
			}else{
			try {
				if (reverb == null) {
					// Priority Integer.MAX_VALUE on session 0 asks for control of the global
					// reverb ahead of lower-priority users.
					reverb = new PresetReverb(Integer.MAX_VALUE, 0);
				}
				reverb.setPreset(reverbPreset);
				reverb.setEnabled(true);					
				for (int i = 0; i < 5; i++) {
					equalizer.setBandLevel((short) i,(short) (presetBandLevels[reverbPreset-1][i]*100)); }
		} catch (Exception e) {
		}
		}
		}
	}

	/**
	 * Turns every effect on or off as a group, after refreshing the widgets so they already show
	 * the new state. Enabling creates each missing effect on session 0 and reapplies the stored
	 * levels and strengths; if any step fails, a toast is shown and the method calls itself with
	 * false so whatever was created is released. Disabling releases all four effects. Either way
	 * it then updates the notification switch, broadcasts ACTION_UPDATE_UI, vibrates and starts
	 * the widget redraw loop.
	 */
	public void setEqEnabled(boolean enabled) {
		eqEnabled = enabled;
		eqWidget.refreshWidget(this, null);
		eqSwitchWidget.refreshWidget(this, null);
		eqSwitchWidget2.refreshWidget(this, null);
		if (enabled) {

			try {
				if (equalizer == null) {
					equalizer = new Equalizer(Integer.MAX_VALUE, 0);
					equalizer.setEnabled(true);
				}
				for (int i = 0; i < 5; i++) {
					setBandLevel(i, bandLevels[i]);
				}

				if (bassBoost == null) {
					bassBoost = new BassBoost(Integer.MAX_VALUE, 0);
					bassBoost.setEnabled(true);
				}
				bassBoost.setStrength(bassStrength);
							if (virtualizer == null) {

					virtualizer = new Virtualizer(Integer.MAX_VALUE, 0);
					virtualizer.setEnabled(true);
				}
				virtualizer.setStrength(virtualizerStrength);
				// When a non-zero preset is active, this overwrites the band levels just applied
				// above.
				if(AppConfig.presetsEnabled){
				setReverbPreset(reverbPreset);}
				} catch (Exception e) {
				Toast.makeText(getApplicationContext(), getString(R.string.toast_eq_occupied),Toast.LENGTH_LONG).show();
				setEqEnabled(false);
			}

		} else {
			if (equalizer != null) {
				equalizer.setEnabled(false);
				equalizer.release();
				equalizer = null;
			}
			if (bassBoost != null) {

				bassBoost.setEnabled(false);
				bassBoost.release();
				bassBoost = null;
			}
			if (virtualizer != null) {
				virtualizer.setEnabled(false);
				virtualizer.release();
				virtualizer = null;
			}
			if (reverb != null) {
				reverb.setEnabled(false);
				reverb.release();
				reverb = null;
			}

		}
		// Only after showNotification has run: the stored notification is redrawn in place under
		// the same id.
		if (notification != null) {
			notification.contentView.setImageViewResource(R.id.eq_switch,eqEnabled ? R.drawable.desktop_1and1_button02_on: R.drawable.desktop_1and1_button02_off);
			notificationManager.notify(3, notification);
		}
		sendBroadcast(new Intent(ACTION_UPDATE_UI));
		// Pattern {0, 30} with repeat -1 is a single 30 ms pulse.
		if (vibrationEnabled)
			vibrator.vibrate(new long[] { 0, 30 }, -1);
		handler.post(runnable);
	}

	public boolean isEqEnabled() {
		return eqEnabled;
	}

	public void setVirtualizerStrength(int strength) {
		synchronized (this) {
			virtualizerStrength = (short) strength;
			if (virtualizer != null) {
				virtualizer.setStrength(virtualizerStrength);
			}
			if (prefs.getBoolean("enable_notification", true))
				showNotification();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCreate() {
		
		// Sent before this service's own receiver is registered below, so this instance does not
		// react to its own stop broadcast.
		sendBroadcast(new Intent("coocent.equalizer.service.stop"));
		
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
		vibrationEnabled = prefs.getBoolean("enable_vibration", true);
		try {
			// A temporary equalizer at priority 0 only reads the device's band range, default
			// levels and centre frequencies; it is released below so setEqEnabled creates the
			// working one.
			equalizer = new Equalizer(0, 0);
			minBandLevel = equalizer.getBandLevelRange()[0];
			maxBandLevel = equalizer.getBandLevelRange()[1];
			// Two percent of the upper limit: with maxBandLevel 1500 it is 1500*2/100 = 30.
			bandLevelStep=maxBandLevel*2/100;
	
            bandLevels = new int[5];
			
			bandLabels = new String[5];
			for (int i = 0; i < 5; i++) {
				// A saved value wins over the device's default level for each of bands 0 to 4.
				bandLevels[i] = prefs.getInt(getPackageName() + "eq_bar" + i,equalizer.getBandLevel((short) i));
				// getCenterFreq returns milliHertz, so dividing by 1000 gives Hz; below 1000 Hz
				// the label stays in Hz, otherwise it is divided again for kHz.
				float centerFreq=equalizer.getCenterFreq((short) i)/1000.0f;
				if(centerFreq<1000.0){
					String s=""+centerFreq;
					// Trailing zeros after the point and then a bare point are removed: 60000 mHz
					// gives 60.0, then 60., then 60Hz; 3600000 mHz gives 3.6kHz.
					if(s.indexOf(".")>0){   
						s = s.replaceAll("0+?$", "");
						s = s.replaceAll("[.]$", "");
					    } 
					bandLabels[i]=s+"Hz";}
				else{
					String s=""+centerFreq/1000.0f;
					if(s.indexOf(".")>0){   
						s = s.replaceAll("0+?$", "");
						s = s.replaceAll("[.]$", "");  
					    } 
					bandLabels[i]=s+"kHz";
				}
			}
			 
			// Defaults when nothing is saved: EQ on, bass and virtualizer 500, reverb preset 0.
			eqEnabled = prefs.getBoolean(getPackageName() + "is_eq_on", true);
			bassStrength = (short) prefs.getInt(getPackageName() + "bass", 500);
			virtualizerStrength = (short) prefs.getInt(getPackageName() + "virturalizer", 500);
			reverbPreset = (short) prefs.getInt(getPackageName() + "reverb_value", 0);
			if (equalizer != null) {
				equalizer.release();
				equalizer = null;
			}
			visualizerIndex=prefs.getInt(getPackageName()+"visualizer_index",3);

		} catch (Exception e) {
			// If the probe equalizer cannot be created, the range, levels and labels stay unset
			// and only a toast is shown.
			Toast.makeText(getApplicationContext(), getString(R.string.toast_eq_occupied),Toast.LENGTH_SHORT).show();
		
		}

		isMusicPlaying = audioManager.isMusicActive();
		// Polls every 500 ms and broadcasts ACTION_SOUND_STATE_CHANGE only when the playing state
		// flips; the receiver answers by starting the widget redraw loop.
		musicPollThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(500);
						boolean active = audioManager.isMusicActive();
						if (!(active == isMusicPlaying)) {
							isMusicPlaying = active;
							sendBroadcast(new Intent(ACTION_SOUND_STATE_CHANGE));
						}
					} catch (InterruptedException e) {
						// onDestroy interrupts the poll.
						return;
					}
				}
			}
		});
		musicPollThread.start();
		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction(ACTION_MUSIC_SERVICE);
		commandFilter.addAction("coocent.equalizer.service.stop");
		commandFilter.addAction(ACTION_EQ_SWITCH);
	    commandFilter.addAction(ACTION_SOUND_STATE_CHANGE);
		registerReceiver(commandReceiver, commandFilter);
		// Applies the loaded state, creating the effects when it is on.
		setEqEnabled(eqEnabled);
		// Makes the next switch action turn the EQ on whatever its current state.
		firstToggle = true;
		serviceRunning=true;
	}

	
	@Override
	public void onDestroy() {
		// Settings are saved before the effects are released; eqEnabled is then set false only in
		// memory, so widgets show the off state while the saved value is kept.
		saveSettings();
		unregisterReceiver(commandReceiver);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		musicPollThread.interrupt();
		if (equalizer != null) equalizer.release();
		if (bassBoost != null) bassBoost.release();
		if (virtualizer != null) virtualizer.release();
		if (reverb != null) reverb.release();
		eqEnabled = false;
		eqSwitchWidget.refreshWidget(this, null);
		eqSwitchWidget2.refreshWidget(this, null);
		eqWidget.refreshWidget(this, null);
		visualizerWidget.refreshWidget(this,null);		
		serviceRunning=false;
		super.onDestroy();
	}

	/**
	 * Vibration follows its preference at once; the notification preference shows or removes the
	 * foreground notification.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ("enable_vibration".equals(key)) {
			vibrationEnabled = prefs.getBoolean("enable_vibration", true);
		} else if ("enable_notification".equals(key)) {
			if (prefs.getBoolean("enable_notification", true)) {
				showNotification();
			} else {
				hideNotification();
			}
		}
	}

	/**
	 * Every start, including a sticky restart with a null intent, first redraws all four widgets.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		eqWidget.refreshWidget(this, null);
		eqSwitchWidget.refreshWidget(this, null);
		eqSwitchWidget2.refreshWidget(this, null);
		visualizerWidget.refreshWidget(this,null);
		
		if (intent == null)
			return START_STICKY;

		String action = intent.getAction();

		// Close broadcasts ACTION_EXIT, releases every effect and stops the service; onDestroy
		// then saves the settings, including the on state still held in eqEnabled.
		if (ACTION_CLOSE.equals(action) ) {
			getApplicationContext().sendBroadcast(new Intent(ACTION_EXIT));
			if (equalizer != null) {
				equalizer.setEnabled(false);
				equalizer.release();
				equalizer = null;
			}
			if (bassBoost != null) {

				bassBoost.setEnabled(false);
				bassBoost.release();
				bassBoost = null;
			}
			if (virtualizer != null) {
				virtualizer.setEnabled(false);
				virtualizer.release();
				virtualizer = null;
			}
			if (reverb != null) {
				reverb.setEnabled(false);
				reverb.release();
				reverb = null;
			}
			stopSelf();
		}

		else if (ACTION_EQ_SWITCH.equals(action)) {
			
			// The first switch after onCreate always turns the EQ on; later ones flip it.
			if (firstToggle) {
				setEqEnabled(true);
				firstToggle = false;
			} else {
				if (eqEnabled) {
					setEqEnabled(false);
					
				}
				else {
					setEqEnabled(true);
				}
			}
		}
		return START_STICKY;
	}

	@Override
	public boolean onTouch(View v, MotionEvent m) {
		return false;

	}


	/**
	 * Each method forwards to the service held through a weak reference, so the binder does not
	 * keep a destroyed service reachable.
	 */
	static class ServiceBinder extends IEqualizerService.ServiceStub {

		WeakReference<EQService> serviceRef;

		ServiceBinder(EQService service) {
			serviceRef = new WeakReference<EQService>(service);
		}

		@Override
		public int getVolume() {
			
			return serviceRef.get().audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	
		}

		@Override
		public void setVolume(int volume) {
			serviceRef.get().setVolume(volume);

		}

		/**
		 * Band levels cross this interface in hundreds: setBandLevel with 12 stores 1200, and
		 * getBandLevel truncates stored/100, so -1250 reads back as -12; getMinBandLevel and
		 * getMaxBandLevel return raw stored units.
		 */
		@Override
		public void setBandLevel(int band, int level) {
			serviceRef.get().setBandLevel(band, level*100);
		}

		@Override
		public void setEqEnabled(boolean enabled) {

			serviceRef.get().setEqEnabled(enabled);
		}

		@Override
		public int getMinBandLevel() {
			return serviceRef.get().minBandLevel;
		}

		@Override
		public int getBandLevel(int band) {
			return serviceRef.get().bandLevels[band]/100;
		}

		@Override
		public void setNotificationVisible(boolean visible) {
			if (visible) {
				serviceRef.get().showNotification();
			} else {
				serviceRef.get().hideNotification();
			}

		}

		@Override
		public int getMaxBandLevel() {
			return serviceRef.get().maxBandLevel;
		}

		@Override
		public void setBassStrength(int strength) {

			serviceRef.get().setBassStrength(strength);
		}

		@Override
		public int getBassStrength() {

			return serviceRef.get().bassStrength;
		}

		@Override
		public void setVirtualizerStrength(int strength) {
			serviceRef.get().setVirtualizerStrength(strength);
		}

		@Override
		public int getVirtualizerStrength() {

			return serviceRef.get().virtualizerStrength;
		}

		@Override
		public void setReverbPreset(int preset) {

			serviceRef.get().setReverbPreset((short) preset);
		}

		@Override
		public boolean isEqEnabled() {	
			return serviceRef.get().eqEnabled;
		}

		@Override
		public String[] getBandLabels() {
			return serviceRef.get().bandLabels;
		}

		@Override
		public int getReverbPreset() {
			return serviceRef.get().reverbPreset;
		}

		@Override
		public void setPresetChanged(boolean changed) {
			if (changed && serviceRef.get().prefs.getBoolean("enable_notification", true)) {
				serviceRef.get().showNotification();
			}
		}
	}

private String[] bandLabels;
	/**
	 * Widget commands are matched by the command extra first; the switch, sound-state and stop
	 * branches are matched by action and are reached only when no known command is present.
	 */
	private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String command = intent.getStringExtra("command");
			if ("EQappwidgetupdate".equals(command)) {
				int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
				eqWidget.updateWidgetState(EQService.this, appWidgetIds);
			} else if ("EqSwitchappwidgetupdate".equals(command)) {
				int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
				eqSwitchWidget.updateWidgetState(EQService.this, appWidgetIds);
			} else if ("EqSwitchappwidgetupdate2".equals(command)) {
				int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
				eqSwitchWidget2.updateWidgetState(EQService.this, appWidgetIds);
			}
			else if ("visualizerappwidgetupdate".equals(command)) {
				int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
				visualizerWidget.updateWidgetState(EQService.this, appWidgetIds);
			} else if (ACTION_EQ_SWITCH.equals(intent.getAction())) {
				if (firstToggle) {
					setEqEnabled(true);
					firstToggle = false;
				} else {
					if (eqEnabled) {
						setEqEnabled(false);

					} else {
						setEqEnabled(true);
					}
				}
			}else if (ACTION_SOUND_STATE_CHANGE.equals(intent.getAction())) { 
				// Starts the widget redraw loop on the main thread when playback starts or stops.
				handler.post(runnable);
				} else if ("coocent.equalizer.service.stop".equals(intent.getAction())) {
				// Stop action: the same shutdown as ACTION_CLOSE in onStartCommand.
				getApplicationContext().sendBroadcast(new Intent(ACTION_EXIT));
				if (equalizer != null) {
					equalizer.setEnabled(false);
					equalizer.release();
					equalizer = null;
				}
				if (bassBoost != null) {

					bassBoost.setEnabled(false);
					bassBoost.release();
					bassBoost = null;
				}
				if (virtualizer != null) {
					virtualizer.setEnabled(false);
					virtualizer.release();
					virtualizer = null;
				}
				if (reverb != null) {
					reverb.setEnabled(false);
					reverb.release();
					reverb = null;
				}
				stopSelf();
			}
		}
	};


}
