/*
 * Binds to the Play services advertising id service and waits on a one-slot queue for the binder
 * that the connection callback delivers. It then reads the id with one raw binder transaction and
 * always unbinds afterwards. Every failure reaches the caller as an IOException, except a call on
 * the main thread, which throws IllegalStateException.
 */
package com.transsion.core.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from Google Play services' advertising id service. Blocks: call
 * it off the main thread. Without Play services it throws, and no id is read.
 */
public class AdvertisingIdHelper {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static Info fetchInfo(Context context) throws IOException {
        // Connection callbacks are delivered on the main thread, so waiting for one there could
        // only end by timing out.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        try {
            // getPackageInfo throws when the package is not installed, and this becomes an
            // IOException before any binding is tried.
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
        } catch (Exception e) {
            throw new IOException("Google Play services not available", e);
        }
        // With capacity 1 and offer, a repeated connection callback never blocks; only the first
        // binder is kept.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION).setPackage(GMS_PACKAGE);
        // When binding fails nothing is bound, so the method throws before the try whose finally
        // unbinds.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services advertising id service not bound");
        }
        try {
            // Waits at most 10 seconds; the service stays bound until the finally block runs, even
            // on timeout.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play services advertising id service timed out");
            }
            return new Info(transactId(binder));
        } catch (InterruptedException | RemoteException e) {
            throw new IOException(e);
        } finally {
            context.unbindService(connection);
        }
    }

    private static String transactId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(1, data, reply, 0);
            // readException rethrows an exception the service reported, so readString only runs on
            // a normal reply; both parcels are recycled whatever happens.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
