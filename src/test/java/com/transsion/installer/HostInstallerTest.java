/*
 * Checks that an install request survives a trip through the binder stub and proxy. A stub records
 * the uri and observer it is given, and a second binder without the local interface forwards each
 * transaction to that stub. asInterface on that binder must therefore return a proxy that writes
 * both arguments into a Parcel, and the stub must read them back out.
 */
package com.transsion.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.pm.IPackageInstallObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostInstallerTest {

    @Test
    public void installCallGoesThroughProxyAndStub() throws Exception {
        final Object[] received = new Object[2];
        final HostInstaller.Stub host = new HostInstaller.Stub() {
            @Override
            public void install(Uri uri, IPackageInstallObserver observer) {
                received[0] = uri;
                received[1] = observer;
            }
        };
        // Given its own binder, asInterface returns the stub itself, so no marshalling takes place
        // on that path.
        assertSame(host, HostInstaller.Stub.asInterface(host));

        // a binder without the local interface, as the host's service looks from another process
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                return host.transact(code, data, reply, flags);
            }
        };
        IPackageInstallObserver observer = new IPackageInstallObserver.Stub() { };
        Uri apk = Uri.parse("file:///sdcard/Download/app.apk");
        HostInstaller.Stub.asInterface(remote).install(apk, observer);

        assertEquals(apk, received[0]);
        assertSame(observer, received[1]);
    }
}
