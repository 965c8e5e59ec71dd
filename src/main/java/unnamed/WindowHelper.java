package unnamed;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Window set-up for the main screen and the full-screen visualizer.
 */
public class WindowHelper {

    /** Keeps the content below the status bar while the window draws behind the bars. */
    public static void initWindow(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Must run after setContentView: with no child yet, getChildAt(0) returns null and this
        // line throws.
        content.getChildAt(0).setFitsSystemWindows(true);
    }

    public static void enterFullscreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
