/*
 * Routes file drag-and-share requests to a system drag helper that is reached only through
 * reflection, and does nothing when no helper is present. Each public entry point builds a
 * strategy on every call: ShenzhenDragShare if isShenzhenAvailable() finds QuickShareDragUtils,
 * else SaruiDragShare if the cached saruiAvailable flag is set, else BaseDragShare, whose methods
 * do nothing. The subclasses look up and invoke the helper's static methods on each call and catch
 * reflection failures after logging them, so callers never see those exceptions. The Shenzhen
 * probe runs again on every call and wins over Sarui, while the Sarui probe runs once when the
 * class loads.
 */
package com.almetor.filemanager.util;

import android.content.Context;
import android.view.View;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DragShareUtils
{
    /**
     * Evaluated once during class initialisation; the three entry points read this cached value
     * instead of probing again.
     */
    private static boolean saruiAvailable = isSaruiAvailable();

    /**
     * True only when both the class and its static isQuickShareModeEnabled(Context) method
     * resolve. The method is looked up but never invoked, so this says nothing about whether the
     * mode is currently on. A missing class or method prints a stack trace and yields false.
     */
    public static boolean isShenzhenAvailable() {
        boolean isAvailable = false;
        try {
            final Class<?> clazz = Class.forName("com.transsion.quickshare.QuickShareDragUtils");
            final Method method = clazz.getDeclaredMethod("isQuickShareModeEnabled", Context.class);
            isAvailable = true;
        }
        catch (ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * Same existence probe for OneStepDragUtils.isSidebarShowing(Context), but a failure returns
     * false without printing a stack trace.
     */
    public static boolean isSaruiAvailable() {
        boolean isAvailable = false;
        try {
            final Class<?> clazz = Class.forName("android.view.onestep.OneStepDragUtils");
            final Method method = clazz.getDeclaredMethod("isSidebarShowing", Context.class);
            isAvailable = true;
        }
        catch (ClassNotFoundException | NoSuchMethodException e) {
            isAvailable = false;
        }
        return isAvailable;
    }

    /**
     * Returns what the chosen helper reports right now; with no helper, the BaseDragShare default
     * gives false.
     */
    public static boolean isQuickShareMode(final Context context) {
        BaseDragShare dragShare;
        if (isShenzhenAvailable()) {
            dragShare = new ShenzhenDragShare();
        }
        else if (saruiAvailable) {
            dragShare = new SaruiDragShare();
        }
        else {
            dragShare = new BaseDragShare();
        }
        return dragShare.isQuickShareMode(context);
    }

    /**
     * Drags one file, passing fileName to the helper unchanged. Each branch logs which strategy
     * was picked, and that log line is the only record of the choice.
     */
    public static void dragFile(final Context context, final View view, final File file, final String fileName) {
    	BaseDragShare dragShare;
    	if (isShenzhenAvailable()) {
            	FileLog.logDebug("DragShareUtils", "ShenzhenDragShare...");
            	dragShare = new ShenzhenDragShare();
            }
    	else if (saruiAvailable) {
            	FileLog.logDebug("DragShareUtils", "SaruiQuickShare...");
            	dragShare = (BaseDragShare)new SaruiDragShare();
            }
    	else {
            	FileLog.logDebug("DragShareUtils", "BaseDragShare...");
            	dragShare = new BaseDragShare();
            }
        dragShare.dragFile(context, view, file, fileName);
    }

    /**
     * Drags several files at once. The Sarui path sizes its name array from the file count, so a
     * name list shorter than currentSelectedFiles leaves trailing null names.
     */
    public static void dragMultipleFile(final Context context, final View view, final List<File> currentSelectedFiles, final List<String> list) {
        BaseDragShare dragShare;
        if (isShenzhenAvailable()) {
            dragShare = new ShenzhenDragShare();
        }
        else if (saruiAvailable) {
            dragShare = new SaruiDragShare();
        }
        else {
            dragShare = new BaseDragShare();
        }
        dragShare.dragMultipleFile(context, view, currentSelectedFiles, list);
    }

    /**
     * Resolves QuickShareDragUtils and the target method again on every call instead of caching
     * them.
     */
    static class ShenzhenDragShare extends BaseDragShare
    {
        @Override
        public boolean isQuickShareMode(final Context context) {
            boolean isQuickShareMode = false;
            try {
                final Class<?> clazz = Class.forName("com.transsion.quickshare.QuickShareDragUtils");
                final Method method = clazz.getDeclaredMethod("isQuickShareModeEnabled", Context.class);
                // The receiver is null because the target is static; the Boolean result is
                // unboxed, and any listed reflection failure leaves the default false.
                isQuickShareMode = (boolean)method.invoke(null, context);
                FileLog.logDebug("DragShareUtils", "[ShenzhenDragShare-isQuickShareMode] isQuickShareMode=" + isQuickShareMode);
            }
            catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                FileLog.logDebug("DragShareUtils", "[ShenzhenDragShare-isQuickShareMode] e=" + e.toString());
                e.printStackTrace();
            }
            return isQuickShareMode;
        }

        @Override
        public void dragFile(final Context context, final View view, final File file, final String s) {
            try {
                FileLog.logDebug("DragShareUtils", "[ShenzhenDragShare-dragFile]");
                final Class<?> clazz = Class.forName("com.transsion.quickshare.QuickShareDragUtils");
                // The helper's dragFile takes an ArrayList, so the single file is wrapped in a
                // one-element list and the name s is passed alongside it.
                final Method method = clazz.getDeclaredMethod("dragFile", Context.class, View.class, ArrayList.class, String.class);
                final List<File> list = new ArrayList<File>(1);
                list.add(file);
                method.invoke(null, context, view, list, s);
            }
            catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                FileLog.logDebug("DragShareUtils", "[ShenzhenDragShare-dragFile] e=" + e.toString());
                e.printStackTrace();
            }
        }

        @Override
        public void dragMultipleFile(final Context context, final View view, final List<File> list, final List<String> list2) {
            try {
                FileLog.logDebug("DragShareUtils", "[ShenzhenDragShare-dragFile]");
                // Uses the helper's same dragFile entry with the whole file list and a null name;
                // the names in list2 are not passed.
                Class.forName("com.transsion.quickshare.QuickShareDragUtils").getDeclaredMethod("dragFile", Context.class, View.class, ArrayList.class, String.class).invoke(null, context, view, list, null);
            }
            catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                FileLog.logDebug("DragShareUtils", "[ShenzhenDragShare-dragMultipleFile] e=" + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps OneStepDragUtils, whose static methods take the View before the Context, the reverse
     * of this class's own parameter order.
     */
    static class SaruiDragShare extends BaseDragShare
    {
        @Override
        public boolean isQuickShareMode(final Context context) {
            boolean isQuickShareMode = false;
            try {
                final Class<?> clazz = Class.forName("android.view.onestep.OneStepDragUtils");
                final Method method = clazz.getDeclaredMethod("isSidebarShowing", Context.class);
                // The sidebar-showing state is what this strategy reports as quick-share mode.
                isQuickShareMode = (boolean)method.invoke(null, context);
                FileLog.logDebug("DragShareUtils", "[SaruiDragShare-isQuickShareMode] isQuickShareMode=" + isQuickShareMode);
            }
            catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                FileLog.logError("DragShareUtils", "[SaruiDragShare-isQuickShareMode] e=" + e.toString());
                e.printStackTrace();
            }
            return isQuickShareMode;
        }

        @Override
        public void dragFile(final Context context, final View view, final File file, final String s) {
            try {
                FileLog.logDebug("DragShareUtils", "[SaruiDragShare-dragFile]");
                // View comes first and Context second to match the reflected signature, and the
                // File is passed directly, not in a list.
                Class.forName("android.view.onestep.OneStepDragUtils").getDeclaredMethod("dragFile", View.class, Context.class, File.class, String.class).invoke(null, view, context, file, s);
            }
            catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                FileLog.logError("DragShareUtils", "[SaruiDragShare-dragFile] e=" + e.toString());
                e.printStackTrace();
            }
        }

        @Override
        public void dragMultipleFile(final Context context, final View view, final List<File> list, final List<String> list2) {
            try {
                FileLog.logDebug("DragShareUtils", "[SaruiDragShare-dragMultipleFile]");
                final int size = list.size();
                // Both arrays are sized from the file count, so three files and three names give
                // File[3] and String[3]; the ArrayList parameter receives null.
                Class.forName("android.view.onestep.OneStepDragUtils").getDeclaredMethod("dragMultipleFile", View.class, Context.class, ArrayList.class, File[].class, String[].class).invoke(null, view, context, null, list.toArray(new File[size]), list2.toArray(new String[size]));
            }
            catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                FileLog.logError("DragShareUtils", "[SaruiDragShare-dragMultipleFile] e=" + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Fallback strategy and common base type: it reports quick-share mode as off and ignores drag
     * requests, so devices without either helper get no effect and no error.
     */
    static class BaseDragShare
    {
        public boolean isQuickShareMode(final Context context) {
            return false;
        }

        public void dragFile(final Context context, final View view, final File file, final String s) {
        }

        public void dragMultipleFile(final Context context, final View view, final List<File> list, final List<String> list2) {
        }
    }
}
