/*
 * Sets an audio file as the default ringtone or message tone, using a BaseTone subclass chosen
 * from the board platform property. setTone turns the file into a media-store content URI when the
 * file is indexed. On single-SIM configs it then writes the tone for slot 0 directly; on multi-SIM
 * configs it shows a dialog whose listener writes slot 0, slot 1 or both. Afterwards the matching
 * media row is flagged as ringtone or notification, and a toast confirms the change. The tone
 * writers use RingtoneManager directly, reflective overloads that take a SIM index, or a broadcast
 * to a messaging receiver, depending on platform and device.
 */
package com.almetor.filemanager.util;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.almetor.filemanager.R;
import com.almetor.filemanager.control.FileCategoryHelper;
import com.almetor.filemanager.model.FileInfo;
import com.almetor.filemanager.view.SingleChoiceDialog;

import java.lang.reflect.InvocationTargetException;

public class ToneSetting
{
    /**
     * Read once by the static initialiser below. setTone tests its mt prefix, and the SprdTone
     * branches test its sp prefix.
     */
    static String boardPlatform;
    
    static {
        ToneSetting.boardPlatform = FileUtil.getSystemPropertyOrEmpty("ro.board.platform");
    }
    
    /**
     * Prefers the MIME type the media store records for the path and falls back to one FileUtil
     * derives from the path. Returns true only for types that begin with audio/, such as
     * audio/mpeg.
     */
    public static boolean isAudioFile(final Context context, final FileInfo fileInfo) {
        String s = FileCategoryHelper.queryMimeType(context, fileInfo.filePath);
        if (s == null) {
            s = FileUtil.getMimeType(fileInfo.filePath);
        }
        FileLog.logDebug("ToneSetting", "isAudioFile() mimeType=" + s);
        return s.startsWith("audio/");
    }
    
    /**
     * Sets the audio file as ringtone (or message tone): the platform's tone class writes it; with
     * several SIM slots a SingleChoiceDialog asks for SIM 1, SIM 2 or both first (RingtoneChoiceListener
     * and MmstoneChoiceListener handle the choice).
     */
    public static void setTone(final Context context, final FileInfo fileInfo, final boolean ringtone) {
        // The checks run in order, so the first match wins: sc or sp prefixes give SprdTone, msm
        // gives QcmTone, mt gives MtkTone, and anything else gives BaseTone.
        final BaseTone tone = PlatformUtils.isSpreadtrumPlatform() ? new SprdTone()
                : PlatformUtils.isQualcommPlatform() ? new QcmTone()
                : boardPlatform.startsWith("mt") ? new MtkTone() : new BaseTone();
        // Starts as a file URI and is replaced only when the store holds a row whose _data equals
        // the path. That way the tone and the media flag refer to the indexed row whenever one
        // exists.
        Uri uri = Uri.fromFile(new java.io.File(fileInfo.filePath));
        android.database.Cursor cursor = context.getContentResolver().query(
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"},
                "_data = ?", new String[] {fileInfo.filePath}, null);
        if (cursor != null) {
            // Only the first matching row is used. For example, row id 42 gives the external audio
            // content URI with /42 appended.
            if (cursor.moveToFirst()) {
                uri = android.content.ContentUris.withAppendedId(
                        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
            cursor.close();
        }
        // Single-SIM devices skip the dialog and always write slot index 0.
        if (!PlatformUtils.isMultiSimConfig()) {
            if (ringtone) {
                tone.setRingtone(context, uri, 0);
                // The media row is flagged only after the default has been written, and the toast
                // follows in either branch.
                updateMediaDbForRingtone(context, uri);
            } else {
                tone.setMmstone(context, uri, 0);
                updateMediaDbForMmstone(context, uri);
            }
            android.widget.Toast.makeText(context, ringtone ? R.string.tip_added_ringtone
                    : R.string.tip_added_mmstone, android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        SingleChoiceDialog.Builder builder = new SingleChoiceDialog.Builder(context)
                .setTitle(ringtone ? R.string.action_ringtone : R.string.action_mmstone)
                .setSingleChoiceItemIds(new int[] {10001, 10002, 10003})
                .setSingleChoiceItemTexts(context.getResources().getStringArray(R.array.tone_sim_choices));
        if (ringtone) {
            RingtoneChoiceListener listener = new RingtoneChoiceListener();
            listener.tone = tone;
            listener.context = context;
            listener.uri = uri;
            // The listener keeps the created dialog so it can dismiss it once a choice is made;
            // the field is set before show() is called.
            listener.dialog = builder.setOnCheckedChangeListener(listener).create();
            listener.dialog.show();
        } else {
            MmstoneChoiceListener listener = new MmstoneChoiceListener();
            listener.tone = tone;
            listener.context = context;
            listener.uri = uri;
            listener.dialog = builder.setOnCheckedChangeListener(listener).create();
            listener.dialog.show();
        }
    }

    /**
     * UnsupportedOperationException and IllegalArgumentException (a file URI of a file the media
     * store does not hold) are caught; any other failure from update() reaches the caller. The flag
     * is written as the string "1".
     */
    static void updateMediaDbForRingtone(final Context context, final Uri uri) {
        FileLog.logDebug("ToneSetting", "updateMediaDbForRingtone()");
        try {
            final ContentValues contentValues = new ContentValues(1);
            contentValues.put("is_ringtone", "1");
            context.getContentResolver().update(uri, contentValues, (String)null, (String[])null);
        }
        catch (UnsupportedOperationException | IllegalArgumentException e) {
            e.printStackTrace();
            FileLog.logError("ToneSetting", "updateMediaDbForRingtone() e=" + e.toString());
        }
    }
    
    /**
     * This marks the media row as a notification sound, handled the same way as
     * updateMediaDbForRingtone.
     */
    static void updateMediaDbForMmstone(final Context context, final Uri uri) {
        FileLog.logDebug("ToneSetting", "updateMediaDbForMmstone()");
        try {
            final ContentValues contentValues = new ContentValues(1);
            contentValues.put("is_notification", "1");
            context.getContentResolver().update(uri, contentValues, (String)null, (String[])null);
        }
        catch (UnsupportedOperationException | IllegalArgumentException e) {
            e.printStackTrace();
            FileLog.logError("ToneSetting", "updateMediaDbForMmstone() e=" + e.toString());
        }
    }
    
    /**
     * Uses the public RingtoneManager setter and getter, with the raw type values 8 for the second
     * slot and 16 for message tones.
     */
    private static class QcmTone extends BaseTone
    {
        @Override
        public void setRingtone(final Context context, final Uri uri, final int n) {
            // On multi-SIM configs, slot 0 writes TYPE_RINGTONE and slot 1 writes type 8, and any
            // other slot writes nothing. On single-SIM configs the slot is ignored.
            if (PlatformUtils.isMultiSimConfig()) {
                if (n == 0) {
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                }
                else if (n == 1) {
                    RingtoneManager.setActualDefaultRingtoneUri(context, 8, uri);
                }
            }
            else {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            }
        }
        
        @Override
        public Uri getRingtone(final Context context, final int n) {
            if (PlatformUtils.isMultiSimConfig()) {
                if (n == 0) {
                    return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
                }
                if (n == 1) {
                    return RingtoneManager.getActualDefaultRingtoneUri(context, 8);
                }
            }
            else {
                return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
            }
            // Reached only on multi-SIM configs with a slot other than 0 or 1.
            return null;
        }
        
        @Override
        public void setMmstone(final Context context, final Uri uri, final int n) {
            FileLog.logDebug("ToneSetting", "[QcmTone-setMmstone] context=" + context + ", uri=" + uri + ", simId=" + n);
            final String systemPropertyOrEmpty = FileUtil.getSystemPropertyOrEmpty("ro.product.device");
            FileLog.logDebug("ToneSetting", "[QcmTone-setMmstone] device=" + systemPropertyOrEmpty);
            // Two specific device names get a broadcast to the messaging app's receiver, with the
            // URI string as the content extra. Every other device writes type 16 and ignores the
            // slot n.
            if (TextUtils.equals((CharSequence)systemPropertyOrEmpty, (CharSequence)"itel-A22") || TextUtils.equals((CharSequence)systemPropertyOrEmpty, (CharSequence)"itel-A22-Pro")) {
                final Intent intent = new Intent("itel.transsion.intent.action.MMS_RINGTONE");
                intent.setComponent(new ComponentName("com.android.mms", "com.android.mms.SmsRingtoneReceiver"));
                intent.putExtra("content", uri.toString());
                context.sendBroadcast(intent);
            }
            else {
                FileLog.logDebug("ToneSetting", "[QcmTone setMmstone] TYPE_QCM_MMS=16");
                RingtoneManager.setActualDefaultRingtoneUri(context, 16, uri);
            }
        }
        
        @Override
        public Uri getMmstone(final Context context, final int n) {
            final String systemPropertyOrEmpty = FileUtil.getSystemPropertyOrEmpty("ro.product.device");
            if (TextUtils.equals((CharSequence)systemPropertyOrEmpty, (CharSequence)"itel-A22") || TextUtils.equals((CharSequence)systemPropertyOrEmpty, (CharSequence)"itel-A22-Pro")) {
                // Those devices read TYPE_NOTIFICATION through BaseTone, and every other device
                // reads type 16.
                return super.getMmstone(context, n);
            }
            return RingtoneManager.getActualDefaultRingtoneUri(context, 16);
        }
    }
    
    /**
     * Calls setter and getter overloads that take a SIM index, found by reflection. They are
     * looked up on RingtoneManagerEx when the board prefix is sp and on RingtoneManager otherwise.
     * The type passed is 1, the value of TYPE_RINGTONE, for ringtones and 16 for message tones.
     */
    private static class SprdTone extends BaseTone
    {
        @Override
        public void setRingtone(final Context context, final Uri uri, final int i) {
            FileLog.logDebug("ToneSetting", "SprdTone setRingtone(), uri=" + uri + ", simId=" + i);
            try {
                // The sp prefix selects RingtoneManagerEx. Boards that passed the platform check
                // through the sc prefix use the four-argument overload looked up on
                // RingtoneManager.
                if (ToneSetting.boardPlatform.startsWith("sp")) {
                    Class.forName("android.media.RingtoneManagerEx").getDeclaredMethod("setActualDefaultRingtoneUri", Context.class, Integer.TYPE, Uri.class, Integer.TYPE).invoke(null, context, 1, uri, i);
                }
                else {
                    RingtoneManager.class.getDeclaredMethod("setActualDefaultRingtoneUri", Context.class, Integer.TYPE, Uri.class, Integer.TYPE).invoke(null, context, 1, uri, i);
                }
            }
            catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
                FileLog.logError("ToneSetting", "SprdTone setRingtone(), " + e.toString());
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public Uri getRingtone(final Context context, final int i) {
            // Stays null when any reflection step fails, so callers get null instead of an
            // exception.
            Uri uri = null;
            try {
                if (ToneSetting.boardPlatform.startsWith("sp")) {
                    uri = (Uri)Class.forName("android.media.RingtoneManagerEx").getDeclaredMethod("getActualDefaultRingtoneUri", Context.class, Integer.TYPE, Integer.TYPE).invoke(null, context, 1, i);
                }
                else {
                    uri = (Uri)RingtoneManager.class.getDeclaredMethod("getActualDefaultRingtoneUri", Context.class, Integer.TYPE, Integer.TYPE).invoke(null, context, 1, i);
                }
            }
            catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
                FileLog.logError("ToneSetting", "SprdTone setRingtone(), " + e.toString());
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return uri;
        }
        
        @Override
        public void setMmstone(final Context context, final Uri uri, final int n) {
            FileLog.logDebug("ToneSetting", "SprdTone setMmstone(), uri=" + uri + ", simId=" + n);
            try {
                FileLog.logDebug("ToneSetting", "SprdTone setMmstone(), platform=" + ToneSetting.boardPlatform);
                // With an sp board the message tone is sent by broadcast instead. On API 25 and
                // above the intent targets a receiver chosen from the default SMS app setting;
                // below that it goes out with only its action.
                if (ToneSetting.boardPlatform.startsWith("sp")) {
                    final String defaultSmsApp = Settings.Secure.getString(context.getContentResolver(), "sms_default_application");
                    final Intent intent = new Intent("itel.transsion.intent.action.MMS_RINGTONE");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        FileLog.logDebug("ToneSetting", "MtkTone setMmstone() uri=" + uri);
                        // Putting the constant first means a null setting, when no default SMS app
                        // is set, simply compares false and picks the other receiver.
                        if ("com.google.android.apps.messaging".equals(defaultSmsApp)) {
                            intent.setComponent(new ComponentName("com.android.settings", "com.almetor.receiver.RingToneReceiver"));
                        }
                        else {
                            intent.setComponent(new ComponentName("com.android.messaging", "com.android.messaging.receiver.RingToneReceiver"));
                        }
                    }
                    intent.putExtra("content", uri.toString());
                    context.sendBroadcast(intent);
                }
                else {
                    // Other boards on this path call the RingtoneManager overload with type 16 and
                    // the slot index.
                    RingtoneManager.class.getDeclaredMethod("setActualDefaultRingtoneUri", Context.class, Integer.TYPE, Uri.class, Integer.TYPE).invoke(null, context, 16, uri, n);
                }
            }
            catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
                FileLog.logError("ToneSetting", "SprdTone setMmstone(), " + e.toString());
            }
        }
        
        @Override
        public Uri getMmstone(final Context context, final int i) {
            Uri uri = null;
            try {
                if (ToneSetting.boardPlatform.startsWith("sp")) {
                    uri = (Uri)Class.forName("android.media.RingtoneManagerEx").getDeclaredMethod("getActualDefaultRingtoneUri", Context.class, Integer.TYPE, Integer.TYPE).invoke(null, context, 16, i);
                }
                else {
                    uri = (Uri)RingtoneManager.class.getDeclaredMethod("getActualDefaultRingtoneUri", Context.class, Integer.TYPE, Integer.TYPE).invoke(null, context, 16, i);
                }
                FileLog.logDebug("ToneSetting", "SprdTone getMmstone(), ringtoneUri = " + uri);
            }
            catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
                FileLog.logError("ToneSetting", "SprdTone getMmstone(), " + e.toString());
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return uri;
        }
    }
    
    /**
     * Ringtones go through a reflected RingtoneManager overload with a SIM index on API 24 and
     * above; below that, setRingtone does nothing and getRingtone returns null. getMmstone is
     * inherited from BaseTone, so reads use TYPE_NOTIFICATION.
     */
    private static class MtkTone extends BaseTone
    {
        @Override
        public void setRingtone(final Context context, final Uri uri, final int i) {
            FileLog.logDebug("ToneSetting", "MtkTone setRingtone(), uri=" + uri + ", simId=" + i);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileLog.logDebug("ToneSetting", "MtkTone setRingtone() API 24");
                try {
                    RingtoneManager.class.getDeclaredMethod("setActualDefaultRingtoneUri", Context.class, Integer.TYPE, Uri.class, Integer.TYPE).invoke(null, context, 1, uri, i);
                }
                catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                    e.printStackTrace();
                    FileLog.logError("ToneSetting", "setMtkRingtone() api 24, " + e.toString());
                }
            }
        }
        
        @Override
        public Uri getRingtone(final Context context, final int i) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    return (Uri)RingtoneManager.class.getDeclaredMethod("getActualDefaultRingtoneUri", Context.class, Integer.TYPE, Integer.TYPE).invoke(null, context, 1, i);
                }
                catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                    e.printStackTrace();
                    FileLog.logError("ToneSetting", "MtkTone getRingtone() api 24, " + e.toString());
                    return null;
                }
            }
            return null;
        }
        
        @Override
        public void setMmstone(final Context context, final Uri uri, final int n) {
            final String systemPropertyOrEmpty = FileUtil.getSystemPropertyOrEmpty("ro.product.device");
            FileLog.logDebug("ToneSetting", "[MtkTone-setMmstone] device=" + systemPropertyOrEmpty);
            // One named device writes type 2 with the slot through the reflected overload. All
            // other devices send the tone broadcast, which on API 25 and above is targeted by the
            // same default-SMS-app test as in SprdTone but with a different fallback receiver.
            if (TextUtils.equals((CharSequence)systemPropertyOrEmpty, (CharSequence)"Spice-F311")) {
                FileLog.logDebug("ToneSetting", "MtkTone setMmstone(), uri=" + uri + ", simId=" + n);
                try {
                    RingtoneManager.class.getDeclaredMethod("setActualDefaultRingtoneUri", Context.class, Integer.TYPE, Uri.class, Integer.TYPE).invoke(null, context, 2, uri, n);
                }
                catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                    e.printStackTrace();
                    FileLog.logError("ToneSetting", "MtkTone setMmstone(), " + e.toString());
                }
            }
            else {
                final String defaultSmsApp = Settings.Secure.getString(context.getContentResolver(), "sms_default_application");
                final Intent intent = new Intent("itel.transsion.intent.action.MMS_RINGTONE");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    FileLog.logDebug("ToneSetting", "MtkTone setMmstone() uri=" + uri);
                    if ("com.google.android.apps.messaging".equals(defaultSmsApp)) {
                        intent.setComponent(new ComponentName("com.android.settings", "com.almetor.receiver.RingToneReceiver"));
                    }
                    else {
                        intent.setComponent(new ComponentName("com.android.mms", "com.transsion.mms.receiver.RingToneReceiver"));
                    }
                }
                final String mmsRingtone = uri.toString();
                FileLog.logDebug("ToneSetting", "MtkTone setMmstone() mmsRingtone = " + mmsRingtone);
                intent.putExtra("content", mmsRingtone);
                context.sendBroadcast(intent);
            }
        }
    }
    
    /**
     * Holds everything the deferred choice needs; setTone fills these fields before the dialog is
     * shown. A checked id other than the three known ones writes nothing, but the dialog is still
     * dismissed, the media row flagged and the toast shown.
     */
    private static final class RingtoneChoiceListener implements RadioGroup.OnCheckedChangeListener {

        ToneSetting.BaseTone tone;
        Context context;
        Uri uri;
        SingleChoiceDialog dialog;

        @Override
        public void onCheckedChanged(final RadioGroup radioGroup, final int n) {
            FileLog.logDebug("ToneSetting", "onCheckedChanged() checkedId=" + n);
            switch (n) {
            case 10001: {
                this.tone.setRingtone(this.context, this.uri, 0);
                break;
            }
            case 10002: {
                this.tone.setRingtone(this.context, this.uri, 1);
                break;
            }
            case 10003: {
                this.tone.setRingtone(this.context, this.uri, 0);
                // Both slots receive the same URI, slot 0 first.
                this.tone.setRingtone(this.context, this.uri, 1);
                break;
            }
            }
            // The dialog is dismissed on the first check, so each opening of the dialog acts on
            // one choice only.
            dialog.dismiss();
            ToneSetting.updateMediaDbForRingtone(this.context, this.uri);
            Toast.makeText(this.context, R.string.tip_added_ringtone, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counterpart of RingtoneChoiceListener for message tones, with the same id-to-slot mapping
     * and the same follow-up steps.
     */
    private static final class MmstoneChoiceListener implements RadioGroup.OnCheckedChangeListener {

        ToneSetting.BaseTone tone;
        Context context;
        Uri uri;
        SingleChoiceDialog dialog;

        @Override
        public void onCheckedChanged(final RadioGroup radioGroup, final int n) {
            FileLog.logDebug("ToneSetting", "onCheckedChanged() checkedId=" + n);
            switch (n) {
            case 10001: {
                this.tone.setMmstone(this.context, this.uri, 0);
                break;
            }
            case 10002: {
                this.tone.setMmstone(this.context, this.uri, 1);
                break;
            }
            case 10003: {
                this.tone.setMmstone(this.context, this.uri, 0);
                this.tone.setMmstone(this.context, this.uri, 1);
                break;
            }
            }
            dialog.dismiss();
            ToneSetting.updateMediaDbForMmstone(this.context, this.uri);
            Toast.makeText(this.context, R.string.tip_added_mmstone, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Default writer for platforms that match none of the checks: it ignores the slot index and
     * uses the standard TYPE_RINGTONE and TYPE_NOTIFICATION defaults. The private constructor
     * still lets the nested subclasses be created, because they are in the same top-level class.
     */
    static class BaseTone
    {
        private BaseTone() {
        }
        
        protected void setRingtone(final Context context, final Uri uri, final int n) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
        }
        
        protected Uri getRingtone(final Context context, final int n) {
            return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        }
        
        protected void setMmstone(final Context context, final Uri uri, final int n) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
        }
        
        protected Uri getMmstone(final Context context, final int n) {
            return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        }
    }
}
