package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import kx.com.app.equalizer.EQService;

/**
 * App-wide constants and the binding to EQService.
 */
public class AppConfig {
    /** Prefix of the app's intent actions: its package. */
    public static final String packagePrefix = "equalizer.bassbooster.speakervolume";
    /** Reverb presets belong to the paid build. */
    public static final boolean presetsEnabled = false;

    /** One binding of a context to EQService, undone by unbind. */
    public static class ServiceHandle {
        private final Context context;
        /**
         * Kept so unbind uses the same context and connection that the bind used.
         */
        private final ServiceConnection connection;

        private ServiceHandle(Context context, ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }

    /**
     * Returns null when the bind fails. unbind then does nothing, so the result can be passed on
     * unchecked.
     */
    public static ServiceHandle bind(Context context, ServiceConnection connection) {
        if (context.bindService(new Intent(context, EQService.class), connection, Context.BIND_AUTO_CREATE)) {
            return new ServiceHandle(context, connection);
        }
        return null;
    }

    public static void unbind(ServiceHandle handle) {
        if (handle != null) {
            handle.context.unbindService(handle.connection);
        }
    }
}
