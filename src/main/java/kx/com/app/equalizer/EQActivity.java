/*
 * Hosts the audio-effect screen: five equalizer band sliders, bass, virtualizer and volume knobs,
 * a preset picker, and a music visualizer, all backed by a remote equalizer service reached
 * through the IEqualizerService binder. onCreate picks a layout from the launch action and
 * preferences, wires the views in initViews and binds once through initServiceConnection.
 * layoutWaiter then polls until the page has a size, pads the sliders and binds again through
 * bindServiceConnection, which copies the service's levels into the views. After that, gestures go
 * to the service through equalizerService, while broadcast receivers push exit, on/off, playback
 * and system-volume changes back into the views. Static fields on EQService (presetName,
 * visualizerIndex, isInitialized) act as shared state, and pendingAdAction or pendingExit hold a
 * button's action until an interstitial ad closes.
 */
package kx.com.app.equalizer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import equalizer.bassbooster.speakervolume.R;

import kx.com.app.equalizer.visualizer.VisualizerView;

import net.coocent.tool.visualizer.VisualizerActivity;

import unnamed.AppConfig;
import unnamed.AppHelper;
import unnamed.BarRenderer;
import unnamed.DotRenderer;
import unnamed.EventTracker;
import unnamed.FlipHelper;
import unnamed.GiftItem;
import unnamed.GiftListCallback;
import unnamed.IEqualizerService;
import unnamed.LightenRenderer;
import unnamed.PermissionHelper;
import unnamed.Preset;
import unnamed.PresetAdapter;
import unnamed.PresetStore;
import unnamed.Refreshable;
import unnamed.WaveformLineRenderer;
import unnamed.WindowHelper;

@SuppressLint("NewApi")
public class EQActivity extends Activity
        implements OnSharedPreferenceChangeListener, OnClickListener, Refreshable, GiftListCallback {

    /**
     * Mirrors the "enable_reverb" preference, read in onCreate and updated in
     * onSharedPreferenceChanged. After binding it decides whether reverbText is shown or gone. It
     * is public static, so it can be read without an instance.
     */
    public static boolean reverbEnabled = true;
    /**
     * Mirrors the "auto_start_on_boot" preference. This class only writes it, in onCreate and
     * onSharedPreferenceChanged.
     */
    public static boolean autoStartOnBoot = false;
    /**
     * Holds the pages that flipPage animates between. layoutWaiter also polls it until it has a
     * non-zero size.
     */
    private ViewAnimator viewFlipper;
    /**
     * Shown while no music is playing. Several paths test for GONE to decide whether the
     * visualizer's full and more buttons may appear.
     */
    ImageView playButton;
    private View eqButton;
    private PresetStore presetStore;
    private TextView reverbText;
    private List<Preset> presets;
    private View settingsButton;
    private View fullButton;
    private View unfullButton;
    private View moreVisualButton;
    private View closeButton;
    private View backButton;
    private TextView presetText;
    private TextView volumeText;
    private ImageView eqOnOffButton;
    /**
     * The ArcProgressView level views draw an arc up to the degree of their knob. The matching
     * *BgView fields are set to 360 once, so they draw the full ring behind.
     */
    ArcProgressView volumeLevelView;
    ArcProgressView volumeBgView;
    private RotatView volumeRotatView;
    private RotatView volumeThumbRotatView;
    private VisualizerView visualizerView;
    ArcProgressView bassLevelView;
    ArcProgressView bassBgView;
    private RotatView bassRotatView;
    private RotatView virtualizerRotatView;
    ArcProgressView virtualizerLevelView;
    ArcProgressView virtualizerBgView;
    RelativeLayout band1Layout;
    Vibrator vibrator;
    private SeekBar band1Slider;
    private SeekBar band2Slider;
    private SeekBar band3Slider;
    private SeekBar band4Slider;
    private SeekBar band5Slider;
    private View band1Background;
    private View band2Background;
    private View band3Background;
    private View band4Background;
    private View band5Background;
    private TextView bottomBar1Text;
    private TextView bottomBar2Text;
    private TextView bottomBar3Text;
    private TextView bottomBar4Text;
    private TextView bottomBar5Text;
    private TextView topBar1Text;
    private TextView topBar2Text;
    private TextView topBar3Text;
    private TextView topBar4Text;
    private TextView topBar5Text;
    /**
     * Both popups are rebuilt from scratch each time they are opened, so they never keep stale
     * lists or views.
     */
    private PopupWindow presetPopup, visualizerPopup;
    private ListView presetList;
    private TextView saveUserText;
    private AudioManager audioManager;
    /**
     * Last detent step (the knob's fraction times 12) seen on the bass knob. The knob listener
     * vibrates only when the step changes.
     */
    int bassLevel;
    int virtualizerLevel;
    /**
     * Last volume sent to or received from the service. The volume knob compares against it, so
     * setVolume is called only when the whole-number value changes.
     */
    float currentVolume;
    /**
     * True when the current band levels match no stored preset. It shows the "save" row in the
     * preset popup.
     */
    boolean isUserPreset = false;
    /**
     * Whether the full-screen and more-visualizer buttons are showing. The first tap on the
     * visualizer reveals them, and later taps cycle renderers.
     */
    private boolean controlsVisible = false;
    /**
     * Raised while a preset's levels are written into the sliders. onProgressChanged then skips
     * its preset matching and does not relabel the preset mid-update.
     */
    boolean applyingPreset = false;
    /**
     * Set when the equalizer layout is the first page. flipPage then slides right-to-left instead
     * of left-to-right.
     */
    private boolean reverseSlide = false;
    private boolean startFromNotification = false;
    private boolean vibrationEnabled = false;
    private boolean startEqualizerSetting = false;
    SharedPreferences prefs;
    /**
     * The handle from the first binding in onCreate. layoutWaiter unbinds it once
     * fullServiceHandle is made, and onDestroy unbinds only the latter.
     */
    private AppConfig.ServiceHandle initServiceHandle;
    private AppConfig.ServiceHandle fullServiceHandle;
    AdView adView;
    InterstitialAd mInterstitialAd;
    /**
     * Null until a service connection delivers the binder, and set back to null on disconnect.
     */
    private IEqualizerService equalizerService = null;
    private VolumeReceiver volumeReceiver;
    /**
     * True while the unfull button is showing over the full-screen popup. While it is set, taps
     * cycle renderers instead of only revealing controls.
     */
    private boolean fullscreenVisualizer = false;
    private Button negativeButton;
    private Button positiveButton;

    /**
     * Request code for permission asks made by a tap. Only this code shows the explanation dialog
     * when the user denies.
     */
    private static int recordAudioRequestCode = 44;
    /**
     * Request code for the ask in onCreate and for the re-ask from the explanation dialog. A
     * denial under this code shows nothing, so the dialog cannot loop.
     */
    private static int recordAudioRetryRequestCode = 45;

    /**
     * Set in onActivityResult when the user returns from the app settings screen (request 108).
     * onResume then relinks the visualizer if RECORD_AUDIO is now granted.
     */
    private boolean visualizerPermissionGranted = false;

    /**
     * Builds an intent for this app's system details page, where the user can grant RECORD_AUDIO
     * by hand after choosing not to be asked again.
     */
    private Intent getAppDetailsSettingsIntent(Context context) {
        Intent intent = new Intent();
        // The settings screen opens in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 the public details action with a "package:" URI is used. Older systems get
        // the settings app's own activity with the package in an extra.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction("android.intent.action.VIEW");
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        return intent;
    }

    /**
     * Chooses the slide direction from reverseSlide, so the animation matches which page the
     * layout shows first.
     */
    private void flipPage() {
        if (reverseSlide)
            FlipHelper.flip(viewFlipper, FlipHelper.Direction.RIGHT_LEFT);
        else
            FlipHelper.flip(viewFlipper, FlipHelper.Direction.LEFT_RIGHT);

    }

    /**
     * Keeps the volume knob, its thumb, level arc and text in step with system volume changes made
     * outside this screen, such as with the hardware keys.
     */
    class VolumeReceiver extends BroadcastReceiver {

        private VolumeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for this action in onCreate, but the check still
            // guards against any other intent.
            boolean isVolumeChanged = intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION");

            try {
                if (isVolumeChanged && equalizerService != null) {
                    // The service's volume is mapped to a knob angle. For example, a volume of a
                    // third of maxVolume puts every view a third of ROTATION_RANGE past
                    // START_DEGREE. The division is in float because volume is a float.
                    float volume = equalizerService.getVolume();
                    if (volume > 0) {
                        volumeRotatView.setDegree((volume / EQService.maxVolume) * RotatView.ROTATION_RANGE + RotatView.START_DEGREE);
                        volumeThumbRotatView.setDegree((volume / EQService.maxVolume) * RotatView.ROTATION_RANGE + RotatView.START_DEGREE);
                        volumeLevelView.setDegree((volume / EQService.maxVolume) * RotatView.ROTATION_RANGE + RotatView.START_DEGREE);
                        volumeThumbRotatView.setEnabled(true);
                    } else {
                        volumeRotatView.setDegree(RotatView.START_DEGREE);
                        volumeLevelView.setDegree(RotatView.START_DEGREE);
                        volumeThumbRotatView.setDegree(RotatView.START_DEGREE);
                        volumeThumbRotatView.setEnabled(false);
                    }
                    // The text shows the volume cut to an int.
                    volumeText.setText("" + (int) volume);
                    // Recording the value stops the volume knob listener from sending the same
                    // level back to the service.
                    currentVolume = volume;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the full-screen visualizer popup. The inline visualizer is released first, and the
     * field is pointed at the popup's own view, linked to session 0. The caller shows the popup
     * with showAtLocation.
     */
    private void showVisualizerPopup() {
        visualizerPopup = null;
        LayoutInflater layoutInflater = getLayoutInflater();
        if (visualizerView != null) {
            visualizerView.release();
            visualizerView = null;
        }

        View visualizerLayout = layoutInflater.inflate(R.layout.visualizer_popwindow, null);
        visualizerView = (VisualizerView) visualizerLayout.findViewById(R.id.visualizer);
        visualizerView.link(0);
        // Passing null re-applies the renderer for the current EQService.visualizerIndex without
        // advancing it.
        changeVisualizer(null);

        visualizerView.setOnClickListener(visualizerClickListener);
        visualizerView.setOnTouchListener(visualizerTouchListener);

        unfullButton = visualizerLayout.findViewById(R.id.unfull);
        unfullButton.setOnClickListener(this);

        // The unfull button appears at once and the 3-second hide timer restarts. Cancelling first
        // means only one hide message is pending.
        unfullButton.setVisibility(View.VISIBLE);
        fullscreenVisualizer = true;
        Animation fullBtnShowAnimation = AnimationUtils.loadAnimation(this, R.anim.full_btn_show);
        unfullButton.startAnimation(fullBtnShowAnimation);
        cancelHideControls();
        scheduleHideControls();

        visualizerPopup = new PopupWindow(
                visualizerLayout,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        visualizerPopup.setOutsideTouchable(true);
        // A PopupWindow needs a background drawable to dismiss on outside touches and on the back
        // key. An empty BitmapDrawable keeps it invisible.
        visualizerPopup.setBackgroundDrawable(new BitmapDrawable());
        visualizerPopup.setFocusable(true);
        // On dismiss the popup's visualizer is released, and the field goes back to the inline
        // view in the activity layout, which is relinked and given its listeners again.
        visualizerPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (visualizerView != null) {
                    visualizerView.release();
                    visualizerView = null;
                }
                visualizerView = (VisualizerView) findViewById(R.id.visualizer);
                visualizerView.link(0);
                changeVisualizer(null);
                visualizerView.setOnClickListener(visualizerClickListener);
                visualizerView.setOnTouchListener(visualizerTouchListener);
                fullscreenVisualizer = false;
            }
        });

        visualizerPopup.setAnimationStyle(R.style.popwin_anim_style1);
    }

    /**
     * Reloads the presets and builds a drop-down with three actions: tap applies a preset, long
     * press opens rename or delete, and the "save" row stores the current levels under a new name.
     */
    private void showPresetPopup() {
        presetPopup = null;
        presets = presetStore.getPresets();
        LayoutInflater layoutInflater = getLayoutInflater();
        View presetLayout = layoutInflater.inflate(R.layout.preset_list_layout, null);
        presetList = (ListView) presetLayout.findViewById(R.id.preset_list);
        saveUserText = (TextView) presetLayout.findViewById(R.id.save_user);
        saveUserText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is closed before the modal dialog opens, so the two do not stack.
                if (presetPopup.isShowing()) {
                    presetPopup.dismiss();
                }

                // The dialog is shown first, then its window gets a transparent background and the
                // custom layout as content.
                final Dialog savePresetDialog = new Dialog(EQActivity.this);
                savePresetDialog.show();
                savePresetDialog.setCanceledOnTouchOutside(false);
                Window window = savePresetDialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                View viewContent = LayoutInflater.from(EQActivity.this).inflate(R.layout.save_preset, null);
                window.setContentView(viewContent);
                final EditText nameInput = (EditText) viewContent.findViewById(R.id.rename_etv);
                nameInput.requestFocus();
                // The soft keyboard is forced open so the name can be typed at once. Each close
                // path hides it again.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameInput, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                viewContent.findViewById(R.id.save).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // An empty name is refused with a toast and the dialog stays open.
                        if (!(nameInput.getText().toString()).equals("")) {
                            Preset preset = new Preset();
                            preset.setName(nameInput.getText().toString());
                            // The band values are parsed from the bottom labels. This class writes
                            // those labels only as whole numbers (progress minus 15).
                            preset.setBand1(Integer.parseInt(bottomBar1Text.getText().toString()));
                            preset.setBand2(Integer.parseInt(bottomBar2Text.getText().toString()));
                            preset.setBand3(Integer.parseInt(bottomBar3Text.getText().toString()));
                            preset.setBand4(Integer.parseInt(bottomBar4Text.getText().toString()));
                            preset.setBand5(Integer.parseInt(bottomBar5Text.getText().toString()));

                            try {
                                // If the store reports an error whose message starts with
                                // "UNIQUE", the name is treated as already taken and a replace
                                // dialog is offered. Other failures leave the dialog open with no
                                // message.
                                presetStore.addPreset(preset);
                                presets = presetStore.getPresets();
                                presetText.setText(nameInput.getText().toString());
                                // The name is published through the static EQService.presetName,
                                // and the service is told with setPresetChanged(true).
                                EQService.presetName = nameInput.getText().toString();
                                if (equalizerService != null) {
                                    equalizerService.setPresetChanged(true);
                                }
                                isUserPreset = false;
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm.isActive()) {
                                    imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                                }
                                savePresetDialog.dismiss();
                            } catch (Exception e) {
                                // String.valueOf turns a null message into "null", so the
                                // startsWith test cannot throw.
                                if (String.valueOf(e.getMessage()).startsWith("UNIQUE")) {
                                    final Dialog replacePresetDialog = new Dialog(EQActivity.this);
                                    replacePresetDialog.show();
                                    replacePresetDialog.setCanceledOnTouchOutside(false);
                                    Window window = replacePresetDialog.getWindow();
                                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    View replaceView = LayoutInflater.from(
                                            EQActivity.this).inflate(R.layout.replace_preset, null);
                                    window.setContentView(replaceView);
                                    View replace = replaceView.findViewById(R.id.replace);
                                    replace.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Replacing rebuilds the preset from the labels as
                                            // they are now and overwrites the stored entry with
                                            // the same name.
                                            Preset preset = new Preset();
                                            preset.setName(nameInput.getText().toString());
                                            preset.setBand1(Integer.parseInt(bottomBar1Text.getText().toString()));
                                            preset.setBand2(Integer.parseInt(bottomBar2Text.getText().toString()));
                                            preset.setBand3(Integer.parseInt(bottomBar3Text.getText().toString()));
                                            preset.setBand4(Integer.parseInt(bottomBar4Text.getText().toString()));
                                            preset.setBand5(Integer.parseInt(bottomBar5Text.getText().toString()));

                                            presetStore.updatePreset(preset, nameInput.getText().toString());
                                            presets = presetStore.getPresets();
                                            presetText.setText(nameInput.getText().toString());
                                            EQService.presetName = nameInput.getText().toString();
                                            try {
                                                if (equalizerService != null) {
                                                    equalizerService.setPresetChanged(true);
                                                }
                                            } catch (RemoteException ex) {
                                            }
                                            isUserPreset = false;
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            if (imm.isActive()) {
                                                imm.hideSoftInputFromWindow(replace.getWindowToken(), 0);
                                            }
                                            // Both dialogs are closed: the replace prompt and the
                                            // save dialog under it.
                                            replacePresetDialog.dismiss();
                                            savePresetDialog.dismiss();
                                        }
                                    });
                                    View cancel = replaceView.findViewById(R.id.cancel);
                                    cancel.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            replacePresetDialog.cancel();
                                        }
                                    });
                                }
                            }
                        } else {
                            Toast.makeText(EQActivity.this,
                                    getString(R.string.enter_preset_name_hint), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                View cancel = viewContent.findViewById(R.id.cancel);
                cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                        }
                        savePresetDialog.dismiss();
                    }
                });
            }
        });
        // The save row shows only when the current levels are a custom mix.
        if (isUserPreset) {
            saveUserText.setVisibility(View.VISIBLE);
        } else {
            saveUserText.setVisibility(View.GONE);
        }

        PresetAdapter presetAdapter = new PresetAdapter(this, presets);
        presetList.setAdapter(presetAdapter);
        presetList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // For each band the level is sent to the service and the slider is set to level +
                // 15. For example, level -3 gives progress 12 on the 0..30 slider. applyingPreset
                // is cleared in finally, so a RemoteException cannot leave matching switched off.
                applyingPreset = true;
                presetText.setText(presets.get(position).getName());
                EQService.presetName = presets.get(position).getName();
                isUserPreset = false;
                if (presetPopup.isShowing()) {
                    presetPopup.dismiss();
                }
                try {

                    if (equalizerService != null) {
                        equalizerService.setPresetChanged(true);
                    }

                    SeekBar[] sliders = new SeekBar[]{
                            band1Slider, band2Slider, band3Slider,
                            band4Slider, band5Slider};

                    TextView[] bottomTexts = new TextView[]{
                            bottomBar1Text, bottomBar2Text, bottomBar3Text,
                            bottomBar4Text, bottomBar5Text};

                    equalizerService.setBandLevel(0, presets.get(position).getBand1());
                    // When the progress changes, setProgress also runs onProgressChanged, which
                    // sends the same level and rewrites the label. Preset matching is skipped
                    // there because applyingPreset is set.
                    sliders[0].setProgress(presets.get(position).getBand1() + 15);
                    bottomTexts[0].setText("" + presets.get(position).getBand1());

                    equalizerService.setBandLevel(1, presets.get(position).getBand2());
                    sliders[1].setProgress(presets.get(position).getBand2() + 15);
                    bottomTexts[1].setText("" + presets.get(position).getBand2());

                    equalizerService.setBandLevel(2, presets.get(position).getBand3());
                    sliders[2].setProgress(presets.get(position).getBand3() + 15);
                    bottomTexts[2].setText("" + presets.get(position).getBand3());

                    equalizerService.setBandLevel(3, presets.get(position).getBand4());
                    sliders[3].setProgress(presets.get(position).getBand4() + 15);
                    bottomTexts[3].setText("" + presets.get(position).getBand4());

                    equalizerService.setBandLevel(4, presets.get(position).getBand5());
                    sliders[4].setProgress(presets.get(position).getBand5() + 15);
                    bottomTexts[4].setText("" + presets.get(position).getBand5());
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    applyingPreset = false;
                }
            }
        });

        presetList.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The pattern {0, 30} with repeat -1 gives one 30 ms pulse with no delay and no
                // repeat.
                if (vibrationEnabled) {
                    vibrator.vibrate(new long[]{0, 30}, -1);
                }

                if (presetPopup.isShowing()) {
                    presetPopup.dismiss();
                }

                final Dialog dialog = new Dialog(
                        EQActivity.this);
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                Window window = dialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                View editView = LayoutInflater.from(EQActivity.this).inflate(R.layout.edit_preset, null);
                window.setContentView(editView);

                final EditText nameInput = (EditText) editView.findViewById(R.id.rename_etv);

                // The name field starts with the preset's current name, so a rename edits it in
                // place.
                nameInput.setText(presets.get(position).getName());
                nameInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameInput, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                View delete = editView.findViewById(R.id.delete);
                delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The label is compared with presets.get(position) before the list is
                        // reloaded, because position indexes the list as it was before the delete.
                        presetStore.deletePreset(presets.get(position));
                        if (presetText.getText().equals(presets.get(position).getName())) {
                            // If the shown preset was deleted, the label falls back to the "user"
                            // string and the levels count as a custom mix.
                            presetText.setText(R.string.user);
                            EQService.presetName = getString(R.string.user);
                            if (equalizerService != null) {
                                try {
                                    equalizerService.setPresetChanged(true);
                                } catch (RemoteException e) {
                                }
                            }
                            isUserPreset = true;
                        }
                        presets = presetStore.getPresets();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                        }
                        dialog.dismiss();
                    }
                });

                View save = editView.findViewById(R.id.save);
                save.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!(nameInput.getText().toString()).equals("")) {
                            try {
                                // The stored preset is renamed. If it was the one on the label,
                                // the label and EQService.presetName take the new name.
                                presetStore.updatePreset(presets.get(position), nameInput.getText().toString());
                                if (presetText.getText().equals(presets.get(position).getName())) {
                                    presetText.setText(nameInput.getText().toString());
                                    EQService.presetName = nameInput.getText().toString();
                                    if (equalizerService != null) {
                                        equalizerService.setPresetChanged(true);
                                    }
                                    isUserPreset = false;
                                }
                                presets = presetStore.getPresets();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm.isActive()) {
                                    imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                                }
                                dialog.dismiss();
                            } catch (Exception e) {
                                // A clash with an existing name shows a toast and leaves the edit
                                // dialog open.
                                if (String.valueOf(e.getMessage()).startsWith("UNIQUE")) {
                                    Toast.makeText(EQActivity.this,
                                            getString(R.string.toast_isHavePreset), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(EQActivity.this,
                                    getString(R.string.enter_preset_name_hint), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                View cancel = editView.findViewById(R.id.cancel);
                cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                        }
                        dialog.dismiss();
                    }
                });
                // Returning false reports the long press as not consumed.
                return false;
            }
        });


        // The popup is as wide as the preset label under it and as tall as its content. presetText
        // must already be laid out for its width to be non-zero.
        presetPopup = new PopupWindow(
                presetLayout,
                presetText.getWidth(),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        presetPopup.setOutsideTouchable(true);
        presetPopup.setBackgroundDrawable(new BitmapDrawable());
        presetPopup.setFocusable(true);
        presetPopup.setAnimationStyle(R.style.popwin_anim_style);
    }

    /**
     * Shows the purchase dialog: the get_pay layout with two buttons that both go to onClick. The
     * negative button cancels it, and the positive button opens a store listing.
     */
    private void showReverbDialog() {
        payDialog = new Dialog(this);
        payDialog.show();
        payDialog.setCanceledOnTouchOutside(false);
        Window window = payDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView = LayoutInflater.from(this).inflate(R.layout.get_pay, null);
        window.setContentView(contentView);

        negativeButton = (Button) contentView.findViewById(R.id.negativeButton);
        positiveButton = (Button) contentView.findViewById(R.id.positiveButton);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    /**
     * Each apply* method builds a paint and adds one renderer. changeVisualizer clears the old
     * renderers first, so only one is active at a time.
     */
    private void applyBarVisualizer() {
        Paint paint = new Paint();
        paint.setStrokeWidth(3f);
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(0, 252, 255));
        BarRenderer barRenderer = new BarRenderer(3, paint, true);
        visualizerView.addRenderer(barRenderer);
    }

    private void applyLightenVisualizer() {
        Paint paint = new Paint();
        paint.setStrokeWidth(8f);
        paint.setAntiAlias(true);
        // LIGHTEN keeps the lighter of the new and existing pixel where strokes overlap, so
        // crossings brighten instead of overwrite.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        paint.setColor(Color.argb(255, 222, 92, 143));
        LightenRenderer lightenRenderer = new LightenRenderer(paint, 32, true);
        visualizerView.addRenderer(lightenRenderer);
    }

    private void applyWaveVisualizer() {
        Paint paint = new Paint();
        paint.setStrokeWidth(3f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(255, 222, 92, 143));
        DotRenderer dotRenderer = new DotRenderer(paint, true);
        visualizerView.addRenderer(dotRenderer);
    }

    private void applyLineVisualizer() {
        // Create one or more Paints...
        Paint downline = new Paint();
        downline.setStrokeWidth(1f);
        downline.setAntiAlias(true);
        downline.setColor(Color.argb(88, 0, 128, 255));

        Paint upline = new Paint();
        upline.setStrokeWidth(5f);
        upline.setAntiAlias(true);
        upline.setColor(Color.argb(188, 255, 255, 255));
        // Pass them to an appropriate renderer...
        WaveformLineRenderer lineRenderer = new WaveformLineRenderer(downline, upline, true);
        visualizerView.addRenderer(lineRenderer);
    }

    /**
     * Runs on the delayed hide message. It fades out the full and more buttons on the page and the
     * unfull button on the popup, and clears their flags, so the next tap only reveals them again.
     */
    private void hideControls() {
        if (fullButton.getVisibility() == View.VISIBLE) {
            Animation fullBtnDismisAnimation = AnimationUtils.loadAnimation(this, R.anim.full_btn_dismis);
            fullButton.startAnimation(fullBtnDismisAnimation);
            fullButton.setVisibility(View.GONE);
            moreVisualButton.setVisibility(View.GONE);
            moreVisualButton.startAnimation(fullBtnDismisAnimation);
            controlsVisible = false;
        }
        // The unfull button is checked only while the popup is showing, because unfullButton is
        // taken from the popup's layout.
        if (visualizerPopup != null && visualizerPopup.isShowing() && unfullButton.getVisibility() == View.VISIBLE) {
            Animation fullBtnDismisAnimation = AnimationUtils.loadAnimation(this, R.anim.full_btn_dismis);
            unfullButton.startAnimation(fullBtnDismisAnimation);
            unfullButton.setVisibility(View.GONE);
            fullscreenVisualizer = false;
        }
    }

    /**
     * While controls are hidden, the first touch shows them and returns true. Consuming the
     * gesture stops the click listener, so that tap does not also change the renderer. Otherwise
     * the touch only restarts the hide timer and returns false, and the click goes through to
     * cycle renderers.
     */
    private OnTouchListener visualizerTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = false;
            if (fullscreenVisualizer) {
                cancelHideControls();
                scheduleHideControls();
            } else {
                if (controlsVisible) {
                    cancelHideControls();
                    scheduleHideControls();
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // The full and more buttons come up only while music is playing (play
                        // button gone) and they are not already shown.
                        if (playButton.getVisibility() == View.GONE && fullButton.getVisibility() == View.GONE) {
                            fullButton.setVisibility(View.VISIBLE);
                            controlsVisible = true;
                            Animation fullBtnShowAnimation = AnimationUtils.loadAnimation(EQActivity.this, R.anim.full_btn_show);
                            fullButton.startAnimation(fullBtnShowAnimation);
                            moreVisualButton.setVisibility(View.VISIBLE);
                            moreVisualButton.startAnimation(fullBtnShowAnimation);
                        }
                        if (visualizerPopup != null && visualizerPopup.isShowing() && unfullButton.getVisibility() == View.GONE) {
                            unfullButton.setVisibility(View.VISIBLE);
                            fullscreenVisualizer = true;
                            Animation fullBtnShowAnimation = AnimationUtils.loadAnimation(EQActivity.this, R.anim.full_btn_show);
                            unfullButton.startAnimation(fullBtnShowAnimation);
                        }
                        cancelHideControls();
                        scheduleHideControls();
                    }
                    handled = true;
                }
            }
            return handled;
        }
    };

    /**
     * Message 1 means "hide the controls". It is created on the main thread, so hideControls runs
     * on the UI thread.
     */
    Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hideControls();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void cancelHideControls() {
        // Only messages with what = 1 are removed. Runnables posted to this handler, such as the
        // one in onResume, stay queued.
        hideHandler.removeMessages(1);
    }

    public void scheduleHideControls() {
        // Each call queues one hide 3000 ms later. Callers cancel first, so a fresh touch restarts
        // the countdown.
        hideHandler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * Change music Visualizer
     */
    public void changeVisualizer(View view) {
        // A null view re-applies the current style. A real view first advances the shared index:
        // from 3, the increment gives 4 and 4 % 4 gives 0, so the styles cycle 0 to 3. The index
        // is static on EQService, so the choice is kept when the visualizer is relinked.
        if (visualizerView != null) {
            if (view != null) {
                EQService.visualizerIndex = ++EQService.visualizerIndex % 4;
            }
            switch (EQService.visualizerIndex) {
                case 0:
                    visualizerView.clearRenderers();
                    applyBarVisualizer();
                    break;
                case 1:
                    visualizerView.clearRenderers();
                    applyLightenVisualizer();
                    break;
                case 2:
                    visualizerView.clearRenderers();
                    applyLineVisualizer();
                    break;
                case 3:
                    visualizerView.clearRenderers();
                    applyWaveVisualizer();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On API 23 and later without RECORD_AUDIO, a tap only asks for the permission. With it, a tap
     * changes the renderer only while the relevant controls are visible. On the popup that means
     * fullscreenVisualizer, and on the page it means music playing with controls shown.
     */
    private OnClickListener visualizerClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Tracking failures, including a missing analytics class, are swallowed so the tap
                // still works.
                EventTracker.logEvent(EQActivity.this, "mVisualizerListener");
            } catch (Exception e) {
            } catch (NoClassDefFoundError e) {
            }
            if (Build.VERSION.SDK_INT > 22 && PermissionHelper.checkPermission(EQActivity.this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                PermissionHelper.requestPermissions(EQActivity.this, new String[]{"android.permission.RECORD_AUDIO"}, recordAudioRequestCode);
            } else {
                if (visualizerPopup != null && visualizerPopup.isShowing()) {
                    if (fullscreenVisualizer) {
                        changeVisualizer(view);
                    }
                } else if (playButton.getVisibility() == View.GONE) {
                    if (controlsVisible) {
                        changeVisualizer(view);
                    }
                }
            }

        }
    };

    /**
     * Set by refresh before showing the exit ad. When the ad closes, the listener sees it and
     * hands control back to AppHelper.onAdDismissed instead of running a deferred button action.
     */
    boolean pendingExit = false;

    @Override
    public void onGiftsLoaded(ArrayList<GiftItem> giftItems) {
        if (!noAdVersion) {
            AppHelper.setGiftItems(giftItems);
            AppHelper.showGifts();
        }
    }

    @Override
    public void refresh() {
        pendingExit = true;

        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            finish();
        }
    }

    private boolean noAdVersion = false;
    private SharedPreferences appBaseInfoPrefs;

    /**
     * The button whose action waits for the interstitial to close. The eq and back buttons flip
     * the page, and the settings button opens SettingsActivity. Null means nothing is pending.
     */
    View pendingAdAction = null;

    @Override
    public void onClick(View view) {
        if (view == negativeButton) {
            payDialog.cancel();
        } else if (view == positiveButton) {
            payDialog.cancel();
            try {
                Uri uri = Uri.parse("market://details?id=" + "equalizer.bassbooster.speakervolume.pay");
                // getLaunchIntentForPackage returns null when the store app is missing. The
                // resulting exception falls into the catch, which opens the same URI with a plain
                // ACTION_VIEW.
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.vending").setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception e) {
                Uri uri = Uri.parse("market://details?id=" + "equalizer.bassbooster.speakervolume.pay");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            try {
                EventTracker.logEvent(this, "getpay");
            } catch (Exception e) {
            } catch (NoClassDefFoundError e) {
            }
        } else if (view == eqButton) {
            try {
                EventTracker.logEvent(this, "eq_btn");
            } catch (Exception e) {
            } catch (NoClassDefFoundError e) {
            }
            // If an ad is ready the flip is deferred to onAdClosed through pendingAdAction. If
            // not, the page flips at once.
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                pendingAdAction = eqButton;
            } else {
                flipPage();
            }
        } else if (view == settingsButton) {
            try {
                EventTracker.logEvent(this, "settings1");
            } catch (Exception e) {
            } catch (NoClassDefFoundError e) {
            }
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                pendingAdAction = settingsButton;
            } else {
                startActivity(new Intent(this, SettingsActivity.class));
            }
        } else if (view == closeButton) {
            try {
                EventTracker.logEvent(this, "close_btn");
            } catch (Exception e) {
            } catch (NoClassDefFoundError e) {
            }
            // Close goes through onBackPressed, so both share AppHelper.handleExit.
            onBackPressed();
        } else if (view == fullButton) {
            // Full screen needs RECORD_AUDIO on API 23 and later. On API 21 and later the window
            // is set to draw black system bars before the popup covers it.
            if (Build.VERSION.SDK_INT > 22 && PermissionHelper.checkPermission(EQActivity.this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                PermissionHelper.requestPermissions(EQActivity.this, new String[]{"android.permission.RECORD_AUDIO"}, recordAudioRequestCode);
            } else {
                if (Build.VERSION.SDK_INT >= 21) {
                    WindowHelper.enterFullscreen(EQActivity.this);
                    Window window = EQActivity.this.getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.BLACK);
                    window.setNavigationBarColor(Color.BLACK);
                }

                try {
                    EventTracker.logEvent(this, "fullscreen");
                } catch (Exception e) {
                } catch (NoClassDefFoundError e) {
                }
                showVisualizerPopup();
                // closeButton is only an anchor that supplies a window token. The popup is centred
                // and fills the screen.
                visualizerPopup.showAtLocation(closeButton, Gravity.CENTER, 0, 0);
            }
        } else if (view == moreVisualButton) {
            if (Build.VERSION.SDK_INT > 22 && PermissionHelper.checkPermission(EQActivity.this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                PermissionHelper.requestPermissions(EQActivity.this, new String[]{"android.permission.RECORD_AUDIO"}, recordAudioRequestCode);
            } else {
                // The inline visualizer is released before VisualizerActivity starts. Result code
                // 101 sets returnedFromVisualizer, and onResume relinks 1.5 s later.
                if (visualizerView != null) {
                    visualizerView.release();
                    visualizerView = null;
                }
                Intent visualizerIntent = new Intent(this, VisualizerActivity.class);
                visualizerIntent.putExtra("AUDIOSESSION_ID", 0);
                startActivityForResult(visualizerIntent, 101);
            }
        } else if (view == unfullButton) {
            // An ad may show here, but pendingAdAction is cleared, so closing it does nothing
            // further. Dismissing the popup runs its onDismiss, which restores the inline
            // visualizer.
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                pendingAdAction = null;
            }
            if (visualizerPopup.isShowing()) {
                visualizerPopup.dismiss();
                fullscreenVisualizer = false;
            }
        } else if (view == backButton) {
            try {
                EventTracker.logEvent(this, "back_btn");
            } catch (Exception e) {
            } catch (NoClassDefFoundError e) {
            }
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                pendingAdAction = backButton;
            } else {
                flipPage();
            }
        } else if (view == eqOnOffButton) {
            try {
                EventTracker.logEvent(this, "eq_off_on_btn");
            } catch (Exception e) {
            } catch (NoClassDefFoundError e) {
            }
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                pendingAdAction = null;
            }
            try {
                // The button only toggles the service state. The sliders and colours are restyled
                // when stateReceiver gets ACTION_UPDATE_UI.
                boolean state = equalizerService.isEqEnabled();
                equalizerService.setEqEnabled(!state);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (view == presetText) {
            try {
                EventTracker.logEvent(this, "preset_tv");
            } catch (Exception e) {
            } catch (NoClassDefFoundError e) {
            }
            // showPresetPopup has just built a new window, so isShowing is false here and the list
            // drops down under the label.
            showPresetPopup();
            if (presetPopup.isShowing()) {
                presetPopup.dismiss();
            } else {
                presetPopup.showAsDropDown(view, 0, 0);
            }
        } else if (view == reverbText) {
            try {
                EventTracker.logEvent(this, "reverb_tv");
            } catch (Exception e) {
            } catch (NoClassDefFoundError e) {
            }
            showReverbDialog();
        } else if (view == playButton) {
            try {
                EventTracker.logEvent(this, "play");
            } catch (Exception e) {
            } catch (NoClassDefFoundError e) {
            }
            try {
                // Opens whatever music player handles MUSIC_PLAYER. If no activity handles it, the
                // exception is caught and a toast shown.
                startActivity(new Intent("android.intent.action.MUSIC_PLAYER"));
            } catch (Exception ex) {
                Toast.makeText(EQActivity.this, R.string.can_not_open_musicplayer, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        AppHelper.handleExit(true);
    }

    Handler layoutHandler = new Handler();
    // Waits until the page is laid out, then sizes the band sliders and binds the service.
    Runnable layoutWaiter = new Runnable() {
        @Override
        public void run() {
            final View base = findViewById(R.id.viewFlipper);
            // Width and height are zero until the first layout pass. The runnable reposts itself
            // every 50 ms until the flipper has a real size.
            if (base != null && base.getWidth() > 0 && base.getHeight() > 0) {
                // Removing callbacks drops any duplicate post before the one-time setup runs.
                layoutHandler.removeCallbacks(this);
                int padding = 0;
                vibrationEnabled = prefs.getBoolean("enable_vibration", true);
                if (Build.VERSION.SDK_INT >= 16) {
                    // The padding is half the thumb width, so the thumb centre can reach both ends
                    // of the track. getThumb exists only from API 16. Below that, or if the thumb
                    // has no bounds yet, the dimension is scaled by density and rounded: a value
                    // of 8 at density 2.0 gives (int) 16.5 = 16.
                    padding = band1Slider.getThumb().getBounds().width() / 2;
                    if (padding == 0) {
                        padding = (int) (getResources().getDimension(R.dimen.seekbar_verticalPadding) * getResources().getDisplayMetrics().density + 0.5f);
                    }
                } else {
                    padding = (int) (getResources().getDimension(R.dimen.seekbar_verticalPadding) * getResources().getDisplayMetrics().density + 0.5f);
                }

                // 12 px is the last fallback if both ways give zero.
                if (padding == 0)
                    padding = 12;

                // One LayoutParams object, with top and bottom margins equal to the padding, is
                // shared by all five band backgrounds, so each drawn track lines up with its
                // slider's thumb travel.
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) band1Background.getLayoutParams();
                layoutParams.setMargins(0, padding, 0, padding);

                band1Slider.setThumbOffset(padding);
                band1Slider.setPadding(padding, 0, padding, 0);
                band1Background.setLayoutParams(layoutParams);

                band2Slider.setThumbOffset(padding);
                band2Slider.setPadding(padding, 0, padding, 0);
                band2Background.setLayoutParams(layoutParams);

                band3Slider.setThumbOffset(padding);
                band3Slider.setPadding(padding, 0, padding, 0);
                band3Background.setLayoutParams(layoutParams);

                band4Slider.setThumbOffset(padding);
                band4Slider.setPadding(padding, 0, padding, 0);
                band4Background.setLayoutParams(layoutParams);

                band5Slider.setThumbOffset(padding);
                band5Slider.setPadding(padding, 0, padding, 0);
                band5Background.setLayoutParams(layoutParams);

                // The first binding is swapped for the full one, whose callback fills the views.
                // That needs the sizes set just above. If binding fails the activity closes.
                AppConfig.unbind(initServiceHandle);

                fullServiceHandle = AppConfig.bind(EQActivity.this, bindServiceConnection);

                if (fullServiceHandle == null) {
                    finish();
                }
            } else {
                layoutHandler.postDelayed(this, 50);
            }
        }
    };

    /**
     * The first connection only stores the binder, so taps made while layoutWaiter is still
     * polling can already reach the service.
     */
    private ServiceConnection initServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            equalizerService = IEqualizerService.ServiceStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    };

    /**
     * Copies the service state into the views: band levels, labels, the matching preset, volume,
     * bass, virtualizer, on/off styling and the visualizer. Any exception is printed, and
     * EQService.isInitialized is still set afterwards.
     */
    private ServiceConnection bindServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            equalizerService = IEqualizerService.ServiceStub.asInterface(service);
            if (equalizerService != null) {
                EQService.firstToggle = false;
                try {
                    // Max 30 gives 31 slider positions. With progress = level + 15, the levels run
                    // from -15 to 15.
                    band1Slider.setMax(30);
                    band2Slider.setMax(30);
                    band3Slider.setMax(30);
                    band4Slider.setMax(30);
                    band5Slider.setMax(30);

                    // When these calls change a slider's progress, they run onProgressChanged.
                    // EQService.isInitialized is still false on first start, so those calls do not
                    // relabel the preset as "user".
                    band1Slider.setProgress(equalizerService.getBandLevel(0) + 15);
                    band2Slider.setProgress(equalizerService.getBandLevel(1) + 15);
                    band3Slider.setProgress(equalizerService.getBandLevel(2) + 15);
                    band4Slider.setProgress(equalizerService.getBandLevel(3) + 15);
                    band5Slider.setProgress(equalizerService.getBandLevel(4) + 15);

                    // The service must return at least five labels, one for each slider.
                    String[] bandLabels = equalizerService.getBandLabels();

                    topBar1Text.setText(bandLabels[0]);
                    topBar2Text.setText(bandLabels[1]);
                    topBar3Text.setText(bandLabels[2]);
                    topBar4Text.setText(bandLabels[3]);
                    topBar5Text.setText(bandLabels[4]);

                    // A preset that differs sets the label to "user" and the loop goes on. The
                    // first full match sets its name and stops. For example, with [A differs, B
                    // matches] the label ends as B. With no presets the label is left unchanged.
                    for (int i = 0; i < presets.size(); i++) {
                        if (equalizerService.getBandLevel(0) != presets.get(i).getBand1()
                                || equalizerService.getBandLevel(1) != presets.get(i).getBand2()
                                || equalizerService.getBandLevel(2) != presets.get(i).getBand3()
                                || equalizerService.getBandLevel(3) != presets.get(i).getBand4()
                                || equalizerService.getBandLevel(4) != presets.get(i).getBand5()) {
                            presetText.setText(R.string.user);
                            EQService.presetName = getString(R.string.user);
                            if (equalizerService != null) {
                                equalizerService.setPresetChanged(true);
                            }
                            isUserPreset = true;
                        } else {
                            presetText.setText(presets.get(i).getName());
                            EQService.presetName = presets.get(i).getName();
                            if (equalizerService != null) {
                                equalizerService.setPresetChanged(true);
                            }
                            isUserPreset = false;
                            break;
                        }
                    }

                    // The volume knob is placed with the same volume-to-degree mapping that
                    // VolumeReceiver uses.
                    float volume = equalizerService.getVolume();

                    if (volume > 0) {
                        volumeRotatView.setDegree((volume / EQService.maxVolume) * RotatView.ROTATION_RANGE + RotatView.START_DEGREE);
                        volumeThumbRotatView.setDegree((volume / EQService.maxVolume) * RotatView.ROTATION_RANGE + RotatView.START_DEGREE);
                        volumeLevelView.setDegree((volume / EQService.maxVolume) * RotatView.ROTATION_RANGE + RotatView.START_DEGREE);
                        volumeThumbRotatView.setEnabled(true);
                        volumeRotatView.setEnabled(true);
                    } else {
                        volumeRotatView.setDegree(RotatView.START_DEGREE);
                        volumeLevelView.setDegree(RotatView.START_DEGREE);
                        volumeThumbRotatView.setDegree(RotatView.START_DEGREE);
                        volumeThumbRotatView.setEnabled(false);
                    }

                    volumeText.setText("" + (int) volume);
                    currentVolume = volume;

                    // Bass and virtualizer strengths map to degrees the same way, as a fraction of
                    // EQService.maxStrength or maxVirtualStrength times ROTATION_RANGE plus
                    // START_DEGREE.
                    float bassStrength = equalizerService.getBassStrength();
                    bassRotatView.setDegree((bassStrength / EQService.maxStrength) * RotatView.ROTATION_RANGE + RotatView.START_DEGREE);
                    bassLevelView.setDegree((bassStrength / EQService.maxStrength) * RotatView.ROTATION_RANGE + RotatView.START_DEGREE);
                    bassLevel = (int) bassStrength / EQService.maxStrength * 12;

                    float virtualizerStrength = equalizerService.getVirtualizerStrength();
                    virtualizerRotatView.setDegree((virtualizerStrength / EQService.maxVirtualStrength) * RotatView.ROTATION_RANGE + RotatView.START_DEGREE);
                    virtualizerLevelView.setDegree((virtualizerStrength / EQService.maxVirtualStrength) * RotatView.ROTATION_RANGE + RotatView.START_DEGREE);
                    virtualizerLevel = (int) virtualizerStrength / EQService.maxVirtualStrength * 12;

                    // When the equalizer is off the controls are disabled and greyed with rgb(82,
                    // 82, 82). The on branch uses rgb(209, 209, 209) for the labels and white for
                    // the band values.
                    if (!equalizerService.isEqEnabled()) {
                        band1Slider.setEnabled(false);
                        band2Slider.setEnabled(false);
                        band3Slider.setEnabled(false);
                        band4Slider.setEnabled(false);
                        band5Slider.setEnabled(false);
                        presetText.setEnabled(false);
                        eqOnOffButton.setImageResource(R.drawable.eq_off);
                        virtualizerRotatView.setEnabled(false);
                        bassRotatView.setEnabled(false);
                        reverbText.setEnabled(false);

                        reverbText.setTextColor(Color.rgb(82, 82, 82));
                        bottomBar1Text.setTextColor(Color.rgb(82, 82, 82));
                        bottomBar2Text.setTextColor(Color.rgb(82, 82, 82));
                        bottomBar3Text.setTextColor(Color.rgb(82, 82, 82));
                        bottomBar4Text.setTextColor(Color.rgb(82, 82, 82));
                        bottomBar5Text.setTextColor(Color.rgb(82, 82, 82));
                        presetText.setTextColor(Color.rgb(82, 82, 82));


                        bassLevelView.setImageResource(R.drawable.progress_bar_bg_off);
                        virtualizerLevelView.setImageResource(R.drawable.progress_bar_bg_off);
                    } else {
                        presetText.setEnabled(true);
                        eqOnOffButton.setImageResource(R.drawable.eq_on);
                        virtualizerRotatView.setEnabled(true);
                        bassRotatView.setEnabled(true);
                        reverbText.setEnabled(true);

                        reverbText.setTextColor(Color.rgb(209, 209, 209));
                        presetText.setTextColor(Color.rgb(209, 209, 209));
                        bottomBar1Text.setTextColor(Color.rgb(255, 255, 255));
                        bottomBar2Text.setTextColor(Color.rgb(255, 255, 255));
                        bottomBar3Text.setTextColor(Color.rgb(255, 255, 255));
                        bottomBar4Text.setTextColor(Color.rgb(255, 255, 255));
                        bottomBar5Text.setTextColor(Color.rgb(255, 255, 255));

                        bassLevelView.setImageResource(R.drawable.progress_bar_bg_on);
                        virtualizerLevelView.setImageResource(R.drawable.progress_bar_bg_on);
                    }

                    // Reverb visibility follows the static flag read from preferences in onCreate.
                    if (reverbEnabled) {
                        reverbText.setVisibility(View.VISIBLE);
                    } else {
                        reverbText.setVisibility(View.GONE);
                    }

                    // The inline visualizer is linked only once the service is ready. If music is
                    // already playing, its controls are shown and the hide timer starts.
                    visualizerView.link(0);
                    changeVisualizer(null);
                    if (playButton.getVisibility() == View.GONE) {
                        fullButton.setVisibility(View.VISIBLE);
                        controlsVisible = true;
                        Animation fullBtnShowAnimation = AnimationUtils.loadAnimation(EQActivity.this, R.anim.full_btn_show);
                        fullButton.startAnimation(fullBtnShowAnimation);
                        moreVisualButton.setVisibility(View.VISIBLE);
                        moreVisualButton.startAnimation(fullBtnShowAnimation);
                    }
                    cancelHideControls();
                    scheduleHideControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // From now on, slider changes that match no preset relabel it "user". onDestroy
                // resets this flag.
                EQService.isInitialized = true;
            } else {
                Toast.makeText(EQActivity.this, "Connect to the service Erro, please try to restart the app.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropping the reference makes the null-checked paths skip service calls until a
            // reconnect.
            equalizerService = null;
        }

    };

    /**
     * Applies three service broadcasts: exit closes the screen, a sound state change swaps the
     * play button for the visualizer controls, and an UI update restyles the controls for the
     * equalizer on or off.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(EQService.ACTION_EXIT)) {
                Toast.makeText(EQActivity.this,
                        getString(R.string.toast_eq_stop), Toast.LENGTH_SHORT).show();
                finish();
            } else if (intent.getAction().equals(EQService.ACTION_SOUND_STATE_CHANGE)) {
                // The null check guards against a broadcast arriving before initViews has set the
                // views.
                if (playButton != null) {
                    // isMusicActive reports whether any app is playing music.
                    if (audioManager.isMusicActive()) {
                        playButton.setVisibility(View.GONE);
                        fullButton.setVisibility(View.VISIBLE);
                        controlsVisible = true;
                        Animation fullBtnShowAnimation = AnimationUtils.loadAnimation(EQActivity.this, R.anim.full_btn_show);
                        fullButton.startAnimation(fullBtnShowAnimation);
                        moreVisualButton.setVisibility(View.VISIBLE);
                        moreVisualButton.startAnimation(fullBtnShowAnimation);
                        cancelHideControls();
                        scheduleHideControls();
                    } else {
                        playButton.setVisibility(View.VISIBLE);
                    }
                }
            } else if (intent.getAction().equals(EQService.ACTION_UPDATE_UI)) {
                // Unlike the bind path, this also re-enables the five sliders when the equalizer
                // is on.
                if (equalizerService != null) {
                    try {
                        if (!equalizerService.isEqEnabled()) {

                            band1Slider.setEnabled(false);
                            band2Slider.setEnabled(false);
                            band3Slider.setEnabled(false);
                            band4Slider.setEnabled(false);
                            band5Slider.setEnabled(false);
                            presetText.setEnabled(false);
                            presetText.setTextColor(Color.rgb(82, 82, 82));
                            reverbText.setEnabled(false);
                            reverbText.setTextColor(Color.rgb(82, 82, 82));
                            eqOnOffButton.setImageResource(R.drawable.eq_off);
                            virtualizerRotatView.setEnabled(false);
                            bassRotatView.setEnabled(false);
                            bassLevelView.setImageResource(R.drawable.progress_bar_bg_off);
                            virtualizerLevelView.setImageResource(R.drawable.progress_bar_bg_off);

                            bottomBar1Text.setTextColor(Color.rgb(82, 82, 82));
                            bottomBar2Text.setTextColor(Color.rgb(82, 82, 82));
                            bottomBar3Text.setTextColor(Color.rgb(82, 82, 82));
                            bottomBar4Text.setTextColor(Color.rgb(82, 82, 82));
                            bottomBar5Text.setTextColor(Color.rgb(82, 82, 82));

                        } else {
                            band1Slider.setEnabled(true);
                            band2Slider.setEnabled(true);
                            band3Slider.setEnabled(true);
                            band4Slider.setEnabled(true);
                            band5Slider.setEnabled(true);
                            presetText.setEnabled(true);
                            presetText.setTextColor(Color.rgb(209, 209, 209));
                            reverbText.setEnabled(true);
                            reverbText.setTextColor(Color.rgb(209, 209, 209));

                            bottomBar1Text.setTextColor(Color.rgb(255, 255, 255));
                            bottomBar2Text.setTextColor(Color.rgb(255, 255, 255));
                            bottomBar3Text.setTextColor(Color.rgb(255, 255, 255));
                            bottomBar4Text.setTextColor(Color.rgb(255, 255, 255));
                            bottomBar5Text.setTextColor(Color.rgb(255, 255, 255));

                            eqOnOffButton.setImageResource(R.drawable.eq_on);
                            virtualizerRotatView.setEnabled(true);
                            bassRotatView.setEnabled(true);
                            virtualizerLevelView.setImageResource(R.drawable.progress_bar_bg_on);
                            bassLevelView.setImageResource(R.drawable.progress_bar_bg_on);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Finds every view and attaches listeners. It must run after setContentView, and before the
     * service callbacks that write into these views.
     */
    public void initViews() {
        promotionLayout = findViewById(R.id.promotion_play_icon_layout);
        promotionIcon = (ImageView) findViewById(R.id.promotion_play_icon_layout_icon);
        promotionInfoText = (TextView) findViewById(R.id.promotion_play_icon_layout_app_info);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        viewFlipper = (ViewAnimator) findViewById(R.id.viewFlipper);

        playButton = (ImageView) findViewById(R.id.play);
        playButton.setOnClickListener(this);

        eqButton = findViewById(R.id.eq_btn);
        eqButton.setOnClickListener(this);

        reverbText = (TextView) findViewById(R.id.reverb);
        reverbText.setOnClickListener(this);

        settingsButton = findViewById(R.id.settings_btn);
        settingsButton.setOnClickListener(this);

        fullButton = findViewById(R.id.full);
        fullButton.setOnClickListener(this);

        moreVisualButton = findViewById(R.id.moreVisualBtn);
        moreVisualButton.setOnClickListener(this);

        // The visualizer area only asks for RECORD_AUDIO if it is missing. The renderer itself is
        // linked in onRequestPermissionsResult.
        findViewById(R.id.visualizer_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT > 22 && PermissionHelper.checkPermission(EQActivity.this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                    PermissionHelper.requestPermissions(EQActivity.this, new String[]{"android.permission.RECORD_AUDIO"}, recordAudioRequestCode);
                }
            }
        });

        closeButton = findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);
        // A long press stops the service with ACTION_CLOSE and closes the screen. Returning true
        // keeps the normal click (which would go to onBackPressed) from firing too.
        closeButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                startService(new Intent(EQActivity.this,EQService.class).setAction(EQService.ACTION_CLOSE));
                if (vibrationEnabled) {
                    vibrator.vibrate(new long[]{0, 30}, -1);
                }
                finish();
                Toast.makeText(EQActivity.this,
                        getString(R.string.toast_eq_stop), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        visualizerView = (VisualizerView) findViewById(R.id.visualizer);

        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        presetText = (TextView) findViewById(R.id.preset_tv);
        presetText.setOnClickListener(this);

        volumeText = (TextView) findViewById(R.id.volume_tv);

        eqOnOffButton = (ImageView) findViewById(R.id.eq_off_on_btn);
        eqOnOffButton.setOnClickListener(this);

        bassRotatView = (RotatView) findViewById(R.id.bassRotatView);
        bassRotatView.setOnChangeListener(new RotatView.OnChangeListener() {
            @Override
            public void onDegreeChanged(float degree) {
                try {
                    // getRangeFraction is the knob's share of its range. Times 12 gives
                    // detent steps for the vibration feedback, and times maxStrength gives the
                    // strength sent to the service.
                    int curValue = (int) ((bassRotatView.getRangeFraction() * 12));
                    // For example, a knob at 0.5 of its range gives step (int) 6.0 = 6. Crossing
                    // from step 5 to 6 gives one 15 ms pulse.
                    if (bassLevel != curValue) {
                        if (vibrationEnabled) {
                            vibrator.vibrate(new long[]{0, 15}, -1);
                        }
                        bassLevel = curValue;
                    }
                    // The strength sent is the fraction times EQService.maxStrength, cut to an
                    // int. It is sent on every degree change, even within the same step.
                    equalizerService.setBassStrength((int) (bassRotatView.getRangeFraction() * EQService.maxStrength));
                    bassLevelView.setDegree(bassRotatView.getDegree());
                    // A second pulse fires whenever the whole-number degree is a multiple of 22.
                    // For example, 44.7 is cut to 44 and vibrates.
                    if (((int) bassRotatView.getDegree() % 22 == 0) && vibrationEnabled) {
                        vibrator.vibrate(new long[]{0, 15}, -1);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        volumeRotatView = (RotatView) findViewById(R.id.myRotatView);
        volumeRotatView.setOnChangeListener(new RotatView.OnChangeListener() {
            @Override
            public void onDegreeChanged(float degree) {
                try {
                    // The fraction times maxVolume is cut to an int, and setVolume is called only
                    // when that whole value changes. This avoids a binder call for each small drag
                    // step.
                    int curValue = (int) (volumeRotatView.getRangeFraction() * EQService.maxVolume);
                    if (currentVolume != curValue) {
                        equalizerService.setVolume(curValue);
                        if (vibrationEnabled) {
                            vibrator.vibrate(new long[]{0, 15}, -1);
                        }
                        volumeText.setText("" + curValue);
                        currentVolume = curValue;
                    }
                    // The thumb is enabled only past START_DEGREE, matching the zero case in
                    // VolumeReceiver.
                    if (degree > RotatView.START_DEGREE) {
                        volumeThumbRotatView.setEnabled(true);
                    } else {
                        volumeThumbRotatView.setEnabled(false);
                    }
                    // The arc, thumb and knob are moved together, so all three layers show the
                    // same angle.
                    volumeLevelView.setDegree(degree);
                    volumeThumbRotatView.setDegree(degree);
                    volumeRotatView.setDegree(degree);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });
        volumeThumbRotatView = (RotatView) findViewById(R.id.volume_thumb);

        virtualizerRotatView = (RotatView) findViewById(R.id.virtualizerRotatView);
        virtualizerRotatView.setOnChangeListener(new RotatView.OnChangeListener() {
            @Override
            public void onDegreeChanged(float degree) {
                try {
                    // Same step and pulse scheme as the bass knob, scaled by
                    // EQService.maxVirtualStrength.
                    int curValue = (int) ((virtualizerRotatView.getRangeFraction() * 12));
                    if (virtualizerLevel != curValue) {
                        if (vibrationEnabled) {
                            vibrator.vibrate(new long[]{0, 15}, -1);
                        }
                        virtualizerLevel = curValue;
                    }
                    equalizerService.setVirtualizerStrength((int) (virtualizerRotatView.getRangeFraction() * EQService.maxVirtualStrength));
                    virtualizerLevelView.setDegree(virtualizerRotatView.getDegree());
                    if (((int) virtualizerRotatView.getDegree() % 22 == 0) && vibrationEnabled) {
                        vibrator.vibrate(new long[]{0, 15}, -1);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        visualizerView.setOnClickListener(visualizerClickListener);
        visualizerView.setOnTouchListener(visualizerTouchListener);

        volumeLevelView = (ArcProgressView) findViewById(R.id.volume_level);
        volumeLevelView.setImageResource(R.drawable.volume_level);

        volumeBgView = (ArcProgressView) findViewById(R.id.volume_level_bg);
        // The background arcs are set to 360 once so they draw the whole ring behind the moving
        // level arc.
        volumeBgView.setImageResource(R.drawable.volume_level_defalt);
        volumeBgView.setDegree(360);

        bassBgView = (ArcProgressView) findViewById(R.id.bassboot_level_bg);
        bassBgView.setImageResource(R.drawable.progress_bar_bg);
        bassBgView.setDegree(360);

        virtualizerBgView = (ArcProgressView) findViewById(R.id.virtualizer_level_bg);
        virtualizerBgView.setImageResource(R.drawable.progress_bar_bg);
        virtualizerBgView.setDegree(360);

        bassLevelView = (ArcProgressView) findViewById(R.id.bassboot_level);
        virtualizerLevelView = (ArcProgressView) findViewById(R.id.virtualizer_level);

        band1Slider = (SeekBar) findViewById(R.id.eq_bar1);
        band2Slider = (SeekBar) findViewById(R.id.eq_bar2);
        band3Slider = (SeekBar) findViewById(R.id.eq_bar3);
        band4Slider = (SeekBar) findViewById(R.id.eq_bar4);
        band5Slider = (SeekBar) findViewById(R.id.eq_bar5);
        band1Background = findViewById(R.id.bar1_bg);
        band2Background = findViewById(R.id.bar2_bg);
        band3Background = findViewById(R.id.bar3_bg);
        band4Background = findViewById(R.id.bar4_bg);
        band5Background = findViewById(R.id.bar5_bg);
        band1Layout = (RelativeLayout) findViewById(R.id.bar1_layout);
        bottomBar1Text = (TextView) findViewById(R.id.bar1_bottom_tv);
        bottomBar2Text = (TextView) findViewById(R.id.bar2_bottom_tv);
        bottomBar3Text = (TextView) findViewById(R.id.bar3_bottom_tv);
        bottomBar4Text = (TextView) findViewById(R.id.bar4_bottom_tv);
        bottomBar5Text = (TextView) findViewById(R.id.bar5_bottom_tv);
        topBar1Text = (TextView) findViewById(R.id.bar1_top_tv);
        topBar2Text = (TextView) findViewById(R.id.bar2_top_tv);
        topBar3Text = (TextView) findViewById(R.id.bar3_top_tv);
        topBar4Text = (TextView) findViewById(R.id.bar4_top_tv);
        topBar5Text = (TextView) findViewById(R.id.bar5_top_tv);

        // The thumb consumes all touches, so only volumeRotatView can be turned.
        volumeThumbRotatView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        SeekBar[] sliders = new SeekBar[]{
                band1Slider, band2Slider, band3Slider,
                band4Slider, band5Slider};

        TextView[] bottomTexts = new TextView[]{
                bottomBar1Text, bottomBar2Text, bottomBar3Text,
                bottomBar4Text, bottomBar5Text};

        for (int i = 0; i < sliders.length; i++) {
            // The index is copied into a final local so each listener keeps its own band number.
            final int band = i;
            sliders[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                    try {
                        // The band level is progress minus 15.
                        if (equalizerService != null) {
                            equalizerService.setBandLevel(band, progress - 15);
                            // After each change the five service levels are compared with every
                            // preset. A full match shows its name and stops. Once
                            // EQService.isInitialized is set, a preset that differs sets "user"
                            // and the loop goes on. This way, bind-time syncing is not labelled as
                            // a custom mix.
                            if (!applyingPreset) {
                                for (int i = 0; i < presets.size(); i++) {
                                    if (equalizerService.getBandLevel(0) == presets.get(i).getBand1()
                                            && equalizerService.getBandLevel(1) == presets.get(i).getBand2()
                                            && equalizerService.getBandLevel(2) == presets.get(i).getBand3()
                                            && equalizerService.getBandLevel(3) == presets.get(i).getBand4()
                                            && equalizerService.getBandLevel(4) == presets.get(i).getBand5()) {
                                        presetText.setText(presets.get(i).getName());
                                        EQService.presetName = presets.get(i).getName();
                                        if (equalizerService != null) {
                                            equalizerService.setPresetChanged(true);
                                        }
                                        isUserPreset = false;
                                        break;
                                    } else if (EQService.isInitialized) {
                                        presetText.setText(R.string.user);
                                        EQService.presetName = getString(R.string.user);
                                        if (equalizerService != null) {
                                            equalizerService.setPresetChanged(true);
                                        }
                                        isUserPreset = true;
                                    }
                                }
                            }
                        }
                        bottomTexts[band].setText("" + (progress - 15));
                        // Every progress change gives a 15 ms pulse when vibration is on, so a
                        // drag ticks once per step.
                        if (vibrationEnabled) {
                            vibrator.vibrate(new long[]{0, 15}, -1);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!noAdVersion) {
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
            AdSize adSize = AdSize.SMART_BANNER;
            adView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            LinearLayout adLinearLayout = (LinearLayout) findViewById(R.id.adview);
            adLinearLayout.addView(adView);
        }
    }

    /**
     * Holds the purchase dialog built in showReverbDialog, so onClick can cancel it from either
     * button.
     */
    private Dialog payDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!EQService.serviceRunning) {
            startService(new Intent(this, EQService.class));
        }

        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Tablets follow the sensor, and phones are locked to portrait.
        if (AppHelper.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The listener is removed in onDestroy.
        prefs.registerOnSharedPreferenceChangeListener(this);

        startEqualizerSetting = prefs.getBoolean("start_equalizer_first", false);
        startFromNotification = prefs.getBoolean("start_equalizer_from_notification", false);
        autoStartOnBoot = prefs.getBoolean("auto_start_on_boot", false);
        reverbEnabled = prefs.getBoolean("enable_reverb", true);
        String action = getIntent().getAction();

        // The layout is chosen from the launch action. The ".EQActivity" action opens the
        // equalizer page if the notification preference says so, ".Volume" opens the audio page,
        // and ".Bass" opens the equalizer page. Any other action uses the "start_equalizer_first"
        // preference. Every equalizer-first case sets reverseSlide.
        if ((AppConfig.packagePrefix + ".EQActivity").equals(action)) {
            if (startFromNotification) {
                if (AppHelper.isTablet(this)) {
                    setContentView(R.layout.tab_main_equalizer_layout);
                } else {
                    setContentView(R.layout.main_equalizer_layout);
                }
                reverseSlide = true;
            } else {
                if (AppHelper.isTablet(this)) {
                    setContentView(R.layout.tab_main_audio_layout);
                } else {
                    setContentView(R.layout.main_audio_layout);
                }
            }
        } else if ((AppConfig.packagePrefix + ".EQActivity.Volume").equals(action)) {
            if (AppHelper.isTablet(this)) {
                setContentView(R.layout.tab_main_audio_layout);
            } else {
                setContentView(R.layout.main_audio_layout);
            }
        } else if ((AppConfig.packagePrefix + ".EQActivity.Bass").equals(action)) {
            if (AppHelper.isTablet(this)) {
                setContentView(R.layout.tab_main_equalizer_layout);
            } else {
                setContentView(R.layout.main_equalizer_layout);
            }
            reverseSlide = true;
        } else if (startEqualizerSetting) {
            if (AppHelper.isTablet(this)) {
                setContentView(R.layout.tab_main_equalizer_layout);
            } else {
                setContentView(R.layout.main_equalizer_layout);
            }
            reverseSlide = true;
        } else {
            if (AppHelper.isTablet(this)) {
                setContentView(R.layout.tab_main_audio_layout);
            } else {
                setContentView(R.layout.main_audio_layout);
            }
        }
        WindowHelper.initWindow(this);
        // On API 21 and later the window lays out under transparent system bars. The full-screen
        // button later switches the bars to black.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = EQActivity.this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        presetStore = new PresetStore(this);
        // The presets are loaded before binding, because bindServiceConnection and
        // onProgressChanged iterate this list.
        presets = presetStore.getPresets();

        IntentFilter filter = new IntentFilter();
        filter.addAction(EQService.ACTION_EXIT);
        filter.addAction(EQService.ACTION_UPDATE_UI);
        filter.addAction(EQService.ACTION_SOUND_STATE_CHANGE);
        // Registered before initViews. The receiver null-checks playButton and equalizerService
        // for broadcasts that arrive early.
        registerReceiver(stateReceiver, filter);

        // The views must exist before any service callback can write into them.
        initViews();

        // If the first bind fails the activity closes at once.
        initServiceHandle = AppConfig.bind(this, initServiceConnection);
        if (initServiceHandle == null) {
            finish();
        }

        // Starts the 50 ms layout poll that finishes setup and makes the second binding.
        layoutHandler.post(layoutWaiter);

        volumeReceiver = new VolumeReceiver();
        IntentFilter volumeFilter = new IntentFilter();
        volumeFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, volumeFilter);

        // The first-launch ask uses the retry code, so a denial here is silent and the explanation
        // dialog appears only after a tap.
        if (Build.VERSION.SDK_INT > 22 && PermissionHelper.checkPermission(EQActivity.this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.requestPermissions(EQActivity.this, new String[]{"android.permission.RECORD_AUDIO"}, recordAudioRetryRequestCode);
        }

        // This activity is both the context and the GiftListCallback, so onGiftsLoaded receives
        // the result.
        AppHelper.startPromotion(this, this, "http://www.promo.example/promotion/mediagift/");

        appBaseInfoPrefs = getSharedPreferences("APP_BASE_INFOS", Activity.MODE_PRIVATE);
        // The "no ad" flag from APP_BASE_INFOS turns off every ad, gift and promotion path in this
        // class.
        noAdVersion = appBaseInfoPrefs.getBoolean("EQ_BASS_NO_AD_VERSION", false);

        if (!noAdVersion) {
            AppHelper.initAds();

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                // When an ad closes, a pending exit goes back to AppHelper. Otherwise the deferred
                // button action runs and pendingAdAction is cleared.
                public void onAdClosed() {
                    super.onAdClosed();
                    if (pendingExit) {
                        pendingExit = false;

                        AppHelper.onAdDismissed();
                    } else {
                        if (pendingAdAction == eqButton || pendingAdAction == backButton) {
                            flipPage();
                            pendingAdAction = null;
                        } else if (pendingAdAction == settingsButton) {
                            startActivity(new Intent(EQActivity.this, SettingsActivity.class));
                            pendingAdAction = null;
                        }
                    }
                }
            });

            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");

            AdSize adSize = AdSize.SMART_BANNER;
            adView.setAdSize(adSize);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            LinearLayout adLinearLayout = (LinearLayout) findViewById(R.id.adview);
            adLinearLayout.addView(adView);
        }
    }

    @Override
    public void onDestroy() {
        // Resetting the static flag means the next instance's bind-time slider sync does not
        // relabel the preset as "user".
        EQService.isInitialized = false;
        visualizerPermissionGranted = false;
        returnedFromVisualizer = false;
        if (visualizerView != null) {
            visualizerView.release();
        }

        // Only the full binding is unbound here. The first one was already unbound in
        // layoutWaiter.
        AppConfig.unbind(fullServiceHandle);
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
        }

        if (volumeReceiver != null) {
            unregisterReceiver(volumeReceiver);
        }

        AppHelper.releaseAds();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    boolean returnedFromVisualizer = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 101 comes back from VisualizerActivity and code 108 from the app settings screen.
        // The 108 flag is set whatever the result, and onResume checks the real permission before
        // using it.
        if (requestCode == 101) {
            returnedFromVisualizer = true;
        }
        if (requestCode == 108) {
            visualizerPermissionGranted = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            EventTracker.trackPause(this);
            // Stops the promotion chain: the flag blocks the repost and removeCallbacks drops the
            // one already queued.
            promoRunning = false;
            promoHandler.removeCallbacks(promoRunnable);
        } catch (Exception e) {
        } catch (NoClassDefFoundError e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // On a grant, either code relinks the inline visualizer. On a denial under the tap code, a
        // dialog explains why. Its OK opens the app settings when the system will no longer show
        // the prompt (shouldShowRationale is false), or asks once more with the retry code, which
        // stays silent if denied again.
        if (results != null && results.length > 0) {
            if (recordAudioRetryRequestCode == requestCode) {
                if (results[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        if (visualizerView != null) {
                            visualizerView.release();
                            visualizerView = null;
                        }
                        visualizerView = (VisualizerView) findViewById(R.id.visualizer);
                        visualizerView.link(0);
                        changeVisualizer(null);
                        visualizerView.setOnClickListener(visualizerClickListener);
                        visualizerView.setOnTouchListener(visualizerTouchListener);
                    } catch (Exception e) {
                    }
                }
            } else if (recordAudioRequestCode == requestCode) {
                if (results[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        if (visualizerView != null) {
                            visualizerView.release();
                            visualizerView = null;
                        }
                        visualizerView = (VisualizerView) findViewById(R.id.visualizer);
                        visualizerView.link(0);
                        changeVisualizer(null);
                        visualizerView.setOnClickListener(visualizerClickListener);
                        visualizerView.setOnTouchListener(visualizerTouchListener);
                    } catch (Exception e) {
                    }
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(R.string.requestPermission);
                    dialog.setIcon(R.mipmap.icon);
                    dialog.setMessage(R.string.permission_sum);
                    dialog.setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            boolean showRationale = PermissionHelper.shouldShowRationale(EQActivity.this, "android.permission.RECORD_AUDIO");
                            if (!showRationale) {
                                startActivityForResult(getAppDetailsSettingsIntent(EQActivity.this), 108);
                            } else {
                                PermissionHelper.requestPermissions(EQActivity.this, new String[]{"android.permission.RECORD_AUDIO"}, recordAudioRetryRequestCode);
                            }
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.create().show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The ads and the promotion chain restart only in the ad-supported build. Both stop in
            // onPause and onDestroy.
            if (!noAdVersion) {
                AppHelper.resumeAds();
                if (Build.VERSION.SDK_INT >= 11) {
                    invalidateOptionsMenu();
                }
                promoRunning = true;
                promoHandler.post(promoRunnable);
            }
            EventTracker.trackResume(this);

            if (playButton != null) {
                // Music playing means the play button hides and the visualizer controls show, with
                // the usual 3-second hide.
                if (audioManager.isMusicActive()) {
                    playButton.setVisibility(View.GONE);
                    fullButton.setVisibility(View.VISIBLE);
                    moreVisualButton.setVisibility(View.VISIBLE);
                    controlsVisible = true;
                    Animation fullBtnShowAnimation = AnimationUtils.loadAnimation(EQActivity.this, R.anim.full_btn_show);
                    fullButton.startAnimation(fullBtnShowAnimation);
                    moreVisualButton.startAnimation(fullBtnShowAnimation);
                    cancelHideControls();
                    scheduleHideControls();
                } else {
                    playButton.setVisibility(View.VISIBLE);
                }
            }

            // After VisualizerActivity, the inline visualizer is relinked 1.5 s later. It is
            // posted as a runnable, so cancelHideControls does not remove it.
            if (returnedFromVisualizer) {
                hideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (visualizerView != null) {
                            visualizerView.release();
                            visualizerView = null;
                        }
                        visualizerView = (VisualizerView) findViewById(R.id.visualizer);
                        visualizerView.link(0);
                        changeVisualizer(null);
                        visualizerView.setOnClickListener(visualizerClickListener);
                        visualizerView.setOnTouchListener(visualizerTouchListener);
                    }
                }, 1500);
            }

            // After the app settings screen, the visualizer is relinked only if the permission was
            // really granted there.
            if (visualizerPermissionGranted && PermissionHelper.checkPermission(EQActivity.this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                if (visualizerView != null) {
                    visualizerView.release();
                    visualizerView = null;
                }
                visualizerView = (VisualizerView) findViewById(R.id.visualizer);
                visualizerView.link(0);
                changeVisualizer(null);
                visualizerView.setOnClickListener(visualizerClickListener);
                visualizerView.setOnTouchListener(visualizerTouchListener);
            }
        } catch (Exception e) {
        } catch (NoClassDefFoundError e) {
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each watched key refreshes its field. A reverb change also shows or hides reverbText at
        // once.
        if ("enable_vibration".equals(key)) {
            vibrationEnabled = prefs.getBoolean("enable_vibration", true);
        } else if ("start_equalizer_from_notification".equals(key)) {
            startFromNotification = prefs.getBoolean("start_equalizer_from_notification", false);
        } else if ("start_equalizer_first".equals(key)) {
            startEqualizerSetting = prefs.getBoolean("start_equalizer_first", false);
        } else if ("auto_start_on_boot".equals(key)) {
            autoStartOnBoot = prefs.getBoolean("auto_start_on_boot", false);
        } else if ("enable_reverb".equals(key)) {
            reverbEnabled = prefs.getBoolean("enable_reverb", false);
            try {
                if (reverbEnabled) {
                    reverbText.setVisibility(View.VISIBLE);
                } else {
                    reverbText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean promoRunning = false;
    private View promotionLayout;
    private ImageView promotionIcon;
    private TextView promotionInfoText;
    private Handler promoHandler = new Handler();
    /**
     * While resumed, the promotion view refreshes every 10 s. onPause clears promoRunning and drops
     * the pending repost, so onResume starts a single chain again.
     */
    private Runnable promoRunnable = new Runnable() {
        public void run() {
            AppHelper.showPromotion(promotionLayout, promotionIcon, promotionInfoText);
            // The runnable reposts itself only while promoRunning is true, giving one refresh
            // every 10000 ms.
            if (promoRunning) {
                promoHandler.postDelayed(promoRunnable, 10000);
            }
        }
    };
}
