/*
 * Stand-in for the hidden framework binder interface android.content.pm.IPackageInstallObserver
 * (not in the public SDK nor in android-all), with the members com.transsion.installer.HostInstaller
 * calls: Stub.asInterface and asBinder. Built on the framework's Binder like an AIDL interface.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * This interface declares no methods, and its Proxy never calls transact, unlike the framework's
 * AIDL-generated interface, which sends its callback across the binder.
 */
public interface IPackageInstallObserver extends IInterface {

    abstract class Stub extends Binder implements IPackageInstallObserver {
        private static final String DESCRIPTOR = "android.content.pm.IPackageInstallObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPackageInstallObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPackageInstallObserver) {
                return (IPackageInstallObserver) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IPackageInstallObserver {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
