/*
 * Defines a Binder interface with one call, install, which sends a Uri and an
 * IPackageInstallObserver to another process. Stub is the receiving side: onTransact unpacks
 * transaction code 1 and calls the install a subclass supplies. Proxy is the calling side: it
 * writes the same layout (interface token, a presence flag, the Uri, then the observer's binder)
 * and waits in transact for the reply. asInterface picks between them.
 */
package com.transsion.installer;

import android.content.pm.IPackageInstallObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface HostInstaller extends IInterface {

    public static abstract class Stub extends Binder implements HostInstaller {

        public Stub() {
            // Lets asInterface find this object by its descriptor when caller and host share a process.
            attachInterface(this, "com.transsion.mango.adhost.IHostInstaller");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns null for a null binder; a same-process Stub is returned directly, and any other
         * binder is wrapped in a Proxy so calls go through transact.
         */
        public static HostInstaller asInterface(IBinder obj){
            if(obj == null){
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.transsion.mango.adhost.IHostInstaller");
            if(iin != null && iin instanceof HostInstaller){
                return (HostInstaller)iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 must match the code Proxy.install sends, and the reads below mirror its
            // writes in order, so changing one side alone corrupts the parcel.
            switch (code){
                case 1:{
                    // Throws SecurityException if the caller's interface token doesn't match the
                    // descriptor.
                    data.enforceInterface("com.transsion.mango.adhost.IHostInstaller");
                    Uri uri = null;
                    // The leading int is a presence flag: 0 means the caller passed a null Uri, so
                    // nothing more is read for it.
                    if(data.readInt() != 0){
                        uri = Uri.CREATOR.createFromParcel(data);
                    }
                    // A null binder yields a null observer, so install implementations must allow
                    // for it.
                    IPackageInstallObserver observer = IPackageInstallObserver.Stub.asInterface(data.readStrongBinder());
                    install(uri, observer);
                    reply.writeNoException();
                    return true;
                }
            }
            // This is IBinder.INTERFACE_TRANSACTION; answering with the descriptor lets clients
            // ask which interface this binder implements.
            if(code == 1598968902){
                reply.writeString("com.transsion.mango.adhost.IHostInstaller");
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements HostInstaller {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void install(Uri uri, IPackageInstallObserver observer) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.transsion.mango.adhost.IHostInstaller");
                    if (uri != null) {
                        _data.writeInt(1);
                        uri.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(observer != null? observer.asBinder() : null);
                    // Flags 0 makes this a two-way call, so install returns only after the remote
                    // onTransact finishes.
                    mRemote.transact(1, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply; after
                    // writeNoException it returns quietly.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void install(Uri uri, IPackageInstallObserver observer) throws RemoteException;
}
