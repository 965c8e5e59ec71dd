/*
 * The calls EQActivity makes on EQService. ServiceStub is the Binder base class the service
 * implements. It registers itself under the interface's class name, and asInterface gets it back
 * with queryLocalInterface. That returns the object only within the same process, since the stub
 * handles no transactions.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What EQActivity asks of EQService through its binder.
 */
public interface IEqualizerService extends IInterface {
    int getVolume() throws RemoteException;

    void setVolume(int volume) throws RemoteException;

    void setBandLevel(int band, int level) throws RemoteException;

    int getBandLevel(int band) throws RemoteException;

    int getMinBandLevel() throws RemoteException;

    int getMaxBandLevel() throws RemoteException;

    String[] getBandLabels() throws RemoteException;

    void setEqEnabled(boolean enabled) throws RemoteException;

    boolean isEqEnabled() throws RemoteException;

    void setNotificationVisible(boolean visible) throws RemoteException;

    void setBassStrength(int strength) throws RemoteException;

    int getBassStrength() throws RemoteException;

    void setVirtualizerStrength(int strength) throws RemoteException;

    int getVirtualizerStrength() throws RemoteException;

    void setReverbPreset(int preset) throws RemoteException;

    int getReverbPreset() throws RemoteException;

    void setPresetChanged(boolean changed) throws RemoteException;

    /** The service's local binder: the service runs in the app's own process. */
    abstract class ServiceStub extends Binder implements IEqualizerService {
        /**
         * The interface's class name serves as the descriptor key for attachInterface and
         * queryLocalInterface.
         */
        private static final String DESCRIPTOR = IEqualizerService.class.getName();

        public ServiceStub() {
            // Registers this object, so a queryLocalInterface with the descriptor in this process
            // returns it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IEqualizerService asInterface(IBinder binder) {
            // A null binder gives a null interface.
            if (binder == null) {
                return null;
            }
            // For a binder from another process queryLocalInterface returns null, so the caller
            // gets null.
            return (IEqualizerService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
