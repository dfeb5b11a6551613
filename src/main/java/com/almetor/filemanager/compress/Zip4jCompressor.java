/*
 * Drives zip4j in run-in-thread mode: each add or extract call returns at once, and waitFor polls
 * the progress monitor every 20 ms until it stops being busy, rethrowing the monitor's exception
 * on error. The static volatile flag is the only shared state. It is read before each file and on
 * every poll, and once set it stays set until setCancelled(false), so every compress or extract
 * started while it is true stops early.
 */
package com.almetor.filemanager.compress;

import android.text.TextUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import net.lingala.zip4j.progress.ProgressMonitor;

import java.io.File;
import java.util.List;

/**
 * Zip archives through zip4j. The work runs on zip4j's own thread while the caller's thread
 * watches the cancel flag, so setCancelled(true) from the UI stops an archive operation between
 * two blocks.
 */
public final class Zip4jCompressor {
    private static volatile boolean cancelled;

    private Zip4jCompressor() {
    }

    public static void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    public static boolean isCancelled() {
        return cancelled;
    }

    /** Adds the files and folders to the zip, encrypted with AES when a password is given. */
    static void compress(List<File> files, File zip, String password) throws Exception {
        ZipParameters parameters = new ZipParameters();
        ZipFile zipFile;
        // Without a password the zip is plain; with one, every entry is AES-encrypted using the
        // password's characters.
        if (TextUtils.isEmpty(password)) {
            zipFile = new ZipFile(zip);
        } else {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
            zipFile = new ZipFile(zip, password.toCharArray());
        }
        // Run-in-thread makes addFile, addFolder and extractAll return at once. That is why each
        // call is followed by waitFor, and it is what lets the cancel check run in the middle of a
        // file.
        zipFile.setRunInThread(true);
        for (File file : files) {
            // Checked before each file, so a cancel stops the next entry from being added. The
            // method then returns normally, and the caller learns of the cancel through
            // isCancelled.
            if (cancelled) {
                return;
            }
            if (file.isDirectory()) {
                zipFile.addFolder(file, parameters);
            } else {
                zipFile.addFile(file, parameters);
            }
            // Waiting after each add keeps only one operation running at a time on the same
            // ZipFile.
            waitFor(zipFile.getProgressMonitor());
        }
    }

    /** Extracts the whole zip into targetDir. */
    static void extract(File archive, String password, String targetDir) throws Exception {
        ZipFile zipFile = TextUtils.isEmpty(password) ? new ZipFile(archive)
                : new ZipFile(archive, password.toCharArray());
        zipFile.setRunInThread(true);
        zipFile.extractAll(targetDir);
        waitFor(zipFile.getProgressMonitor());
    }

    static boolean isValidZip(File archive) {
        return new ZipFile(archive).isValidZipFile();
    }

    static boolean isEncrypted(File archive) throws ZipException {
        return new ZipFile(archive).isEncrypted();
    }

    private static void waitFor(ProgressMonitor monitor) throws Exception {
        while (monitor.getState() == ProgressMonitor.State.BUSY) {
            if (cancelled) {
                // Asks zip4j to stop the running task; the loop keeps polling until the monitor is
                // no longer BUSY.
                monitor.setCancelAllTasks(true);
            }
            Thread.sleep(20);
        }
        // A cancelled or successful run returns normally; only an ERROR result that carries an
        // exception is rethrown.
        if (monitor.getResult() == ProgressMonitor.Result.ERROR && monitor.getException() != null) {
            throw monitor.getException();
        }
    }
}
