/*
 * Shows short toasts from any thread by posting to the main looper and reusing one Toast, whose
 * text is replaced on later calls. Reflection on Toast's internal mTN object and its mHandler
 * field lets a reused toast's handler be wrapped in SafeHandler. SafeHandler prints exceptions
 * raised while dispatching toast messages instead of letting them propagate.
 */
package com.transsion.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.transsion.core.CoreManager;

import java.lang.reflect.Field;

public class ToastUtils {

    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private static Toast currentToast;
    private static Field tnField;
    private static Field handlerField;

    static {
        try {
            // If either private field is absent, the fields stay null, and hookHandler's catch
            // absorbs the resulting failure, so toasts are left unwrapped.
            tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);

            handlerField = tnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(final String message) {
        final Context context = CoreManager.getContext();
        if (TextUtils.isEmpty(message)) {
            return;
        }
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (currentToast != null) {
                    currentToast.setText(message);
                    currentToast.setDuration(Toast.LENGTH_SHORT);
                    // Only the reuse path wraps the handler, so a toast is wrapped from its second
                    // show onward.
                    hookHandler(currentToast);
                } else {
                    currentToast = Toast.makeText(context.getApplicationContext(), message,
                            Toast.LENGTH_SHORT);
                }
                currentToast.show();
            }
        });
    }

    // Wraps the toast's internal handler so exceptions during dispatch are swallowed.
    private static void hookHandler(Toast toast) {
        try {
            Object tn = tnField.get(toast);
            Handler handler = (Handler) handlerField.get(tn);
            // The instanceof check stops repeated shows from nesting one wrapper inside another.
            if (handler != null && !(handler instanceof SafeHandler)) {
                handlerField.set(tn, new SafeHandler(handler));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class SafeHandler extends Handler {

        private Handler target;

        SafeHandler(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // super.dispatchMessage runs a message's callback, or otherwise calls
                // handleMessage, which forwards to the original handler.
                super.dispatchMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }
    }
}
