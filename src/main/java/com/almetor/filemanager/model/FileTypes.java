/*
 * Maps file extensions to MIME types for the file manager. Four public arrays list the MIME types
 * and extensions of the document and archive categories. A private table, built once at class
 * load, answers getMimeTypeForExtension before the platform's MimeTypeMap is asked. The table's
 * document entries are paired by index with documentMimeTypes, so that array's order is part of
 * the table's contents.
 */
package com.almetor.filemanager.model;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;

/**
 * MIME types and extensions of the Document and Zip categories, and the MIME type of an
 * extension when the platform's media table does not know it.
 */
public final class FileTypes {

    public static final String[] documentMimeTypes = {
            "text/plain", "text/html", "application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/rtf"
    };

    public static final String[] documentExtensions = {
            "txt", "htm", "html", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "rtf", "wps"
    };

    public static final String[] zipMimeTypes = {
            "application/zip", "application/x-zip-compressed", "application/rar",
            "application/x-rar-compressed", "application/x-7z-compressed", "application/x-tar",
            "application/gzip"
    };

    public static final String[] zipExtensions = {
            "zip", "rar", "7z", "tar", "gz", "jar"
    };

    private static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        // Must keep the same order as documentMimeTypes and be no longer than it, because entry i
        // is paired with documentMimeTypes[i]. For example, "docx" at index 4 gets the
        // wordprocessingml type at index 4. An extra entry here would throw during class
        // initialization.
        String[] documentTypeExtensions = {"txt", "html", "pdf", "doc", "docx", "xls", "xlsx", "ppt",
                "pptx", "rtf"};
        for (int i = 0; i < documentTypeExtensions.length; i++) {
            MIME_TYPES.put(documentTypeExtensions[i], documentMimeTypes[i]);
        }
        // Adds the extensions that documentExtensions lists but the paired loop does not reach,
        // then archive, package, audio, video and image types.
        MIME_TYPES.put("htm", "text/html");
        MIME_TYPES.put("wps", "application/vnd.ms-works");
        MIME_TYPES.put("zip", "application/zip");
        MIME_TYPES.put("rar", "application/x-rar-compressed");
        MIME_TYPES.put("7z", "application/x-7z-compressed");
        MIME_TYPES.put("tar", "application/x-tar");
        MIME_TYPES.put("gz", "application/gzip");
        MIME_TYPES.put("jar", "application/java-archive");
        MIME_TYPES.put("apk", "application/vnd.android.package-archive");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("ogg", "audio/ogg");
        MIME_TYPES.put("m4a", "audio/mp4");
        MIME_TYPES.put("amr", "audio/amr");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("avi", "video/avi");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("webp", "image/webp");
    }

    private FileTypes() {
    }

    /** Returns null for an unknown or empty extension. */
    public static String getMimeTypeForExtension(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return null;
        }
        // Lower-cased with Locale.ROOT so "PDF" finds the "pdf" key whatever the device locale is;
        // the platform lookup gets the same lowered key.
        String ext = extension.toLowerCase(Locale.ROOT);
        String type = MIME_TYPES.get(ext);
        // Only extensions missing from the local table reach MimeTypeMap, so local entries win; an
        // extension neither knows yields null.
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return type;
    }
}
