package kx.com.app.equalizer;

import equalizer.bassbooster.speakervolume.R;

/**
 * The EQ switch in its second look: the EQ icon lit or dark.
 */
public class EqSwitchAppWidgetProvider2 extends EqSwitchAppWidgetProvider {
	private static EqSwitchAppWidgetProvider2 instance;

	/**
	 * Only the layout, the images and the command differ; the click action and the state logic are
	 * inherited.
	 */
	public EqSwitchAppWidgetProvider2() {
		layout = R.layout.eq_switch_appwidget2;
		onImage = R.drawable.desktop_1and1_icon;
		offImage = R.drawable.desktop_1and1_icon_off;
		command = "EqSwitchappwidgetupdate2";
	}

	static synchronized EqSwitchAppWidgetProvider2 getInstance() {
		if (instance == null) {
			instance = new EqSwitchAppWidgetProvider2();
		}
		return instance;
	}
}
