/*
 * loadIcon tags the view with the path, then sets either the cached drawable or the generic file
 * icon. For APKs and images it also starts a load on AsyncTask's thread pool. The worker stores
 * its result in the path-keyed cache under that map's lock and posts to the main thread, where the
 * tag check drops results for views that have since been bound to another path. The cache is
 * shared across threads and emptied only by clear.
 */
package com.almetor.filemanager.control;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.almetor.filemanager.R;
import com.almetor.filemanager.util.FileUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the icon of a file row: a placeholder at once, then, for pictures and APKs, a thumbnail or
 * the package icon loaded off the UI thread and cached by path. A loaded icon is applied only if
 * the view still shows the same path (rows are recycled).
 */
public class FileIconLoader {
    /**
     * Target edge in pixels: images are downsampled by powers of two as long as both sides stay at
     * least this size after halving.
     */
    private static final int THUMBNAIL_SIZE = 96;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Drawable> mCache = new HashMap<String, Drawable>();

    public FileIconLoader(Context context) {
        // The application context is kept when there is one, so the loader does not hold on to an
        // activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void loadIcon(final ImageView view, final String path) {
        if (view == null || path == null) {
            return;
        }
        // The tag is set first, even on a cache hit, so a load still pending for the view's
        // previous path no longer matches and is dropped.
        view.setTag(path);
        Drawable cached;
        synchronized (mCache) {
            cached = mCache.get(path);
        }
        if (cached != null) {
            view.setImageDrawable(cached);
            return;
        }
        // The placeholder goes in at once so a recycled row never keeps the previous file's icon;
        // other file types keep the placeholder for good.
        view.setImageResource(R.drawable.ts_ic_file);
        final String ext = FileUtil.getExtension(path);
        final boolean isApk = "apk".equals(ext);
        // An APK is recognised by its extension alone; images by MIME type, which is only looked
        // up when the file is not an APK.
        final boolean isImage = !isApk && FileUtil.getMimeType(path).startsWith("image/");
        if (!isApk && !isImage) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Drawable icon = isApk ? loadApkIcon(path) : loadThumbnail(path);
                // Failed loads are not cached, so the next bind of that path tries again.
                if (icon == null) {
                    return;
                }
                synchronized (mCache) {
                    mCache.put(path, icon);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(view.getTag())) {
                            view.setImageDrawable(icon);
                        }
                    }
                });
            }
        });
    }

    private Drawable loadApkIcon(String path) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo appInfo = info.applicationInfo;
        // For an archive that is not installed, the source paths are pointed at the file so that
        // loadIcon can read the icon from the APK's own resources.
        appInfo.sourceDir = path;
        appInfo.publicSourceDir = path;
        return appInfo.loadIcon(pm);
    }

    private Drawable loadThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only decode reads the image size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example, a 1000x800 image: sample 2 (500x400), 4 (250x200) and 8 (125x100) all keep both
        // sides at 96 or more, but 16 would give 62 wide, so it decodes at 1/8. A file that cannot
        // be decoded reports -1 and keeps sample 1.
        while (options.outWidth / (sample * 2) >= THUMBNAIL_SIZE
                && options.outHeight / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        // A fresh Options clears inJustDecodeBounds, so this second decode returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
    }

    /** Drops the cached icons. */
    public void clear() {
        synchronized (mCache) {
            mCache.clear();
        }
    }
}
