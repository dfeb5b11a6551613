/*
 * Builds MediaStore queries for the file manager's categories and name searches, and keeps lookup
 * tables for category titles and filename filters. The tables and otherSelection are static and
 * shared by all instances, while each instance holds a current category, All by default, that
 * getCategoryTitleRes and getFilenameFilter read. queryCategory picks a content URI and WHERE
 * clause per category and an ORDER BY from the sort method; searchFiles and queryMimeType query
 * the external Files table by path.
 */
package com.almetor.filemanager.control;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.text.TextUtils;

import com.almetor.filemanager.R;
import com.almetor.filemanager.model.FileCategory;
import com.almetor.filemanager.model.FileTypes;
import com.almetor.filemanager.util.FileLog;
import com.almetor.filemanager.util.NetworkUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;

public class FileCategoryHelper {

    /**
     * Shared by every instance; getFilenameFilter returns null for any category that has no entry
     * here.
     */
    public static HashMap<FileCategory, ExtensionFilter> categoryFilters = new HashMap<FileCategory, ExtensionFilter>();

    /**
     * Title string resource for each category with a fixed title.
     */
    public static HashMap<FileCategory, Integer> categoryTitles = new HashMap<FileCategory, Integer>();
    static {
        categoryTitles.put(FileCategory.All, R.string.category_all);
        categoryTitles.put(FileCategory.Music,  R.string.category_music);
        categoryTitles.put(FileCategory.Video, R.string.category_video);
        categoryTitles.put(FileCategory.Picture, R.string.category_picture);
        categoryTitles.put(FileCategory.Apk, R.string.category_apk);
        categoryTitles.put(FileCategory.Document, R.string.category_document);
        categoryTitles.put(FileCategory.Zip, R.string.category_zip);
        categoryTitles.put(FileCategory.Other, R.string.category_other);
        categoryTitles.put(FileCategory.Favorite, R.string.category_favorite);
        categoryTitles.put(FileCategory.Recent, R.string.category_recent);
    };

    public static FileCategory[] scanCategories = new FileCategory[] {
        FileCategory.System,
        FileCategory.Music,
        FileCategory.Video,
        FileCategory.Picture,
        FileCategory.Apk,
        FileCategory.Document,
        FileCategory.Zip,
        FileCategory.Other
    };

    /**
     * Built once when the class loads and used as the selection for the Recent category.
     */
    public static final String otherSelection = buildOtherSelection();

    public class CategoryInfo {
        public long count;

        public long size;
    }

    private HashMap<FileCategory, CategoryInfo> categoryInfos = new HashMap<FileCategory, CategoryInfo>();

    private HashMap<FileCategory, CategoryInfo> pendingCategoryInfos = new HashMap<FileCategory, CategoryInfo>();

    private FileCategory category;

    private Context mContext;

    public FileCategoryHelper(Context context) {
        mContext = context;
        category = FileCategory.All;
    }

    public FileCategory getCategory() {
        return category;
    }

    public void setCategory(FileCategory cat) {
        category = cat;
    }

    public int getCategoryTitleRes() {
        return categoryTitles.get(category);
    }

    /**
     * Switches this instance to Custom and replaces the shared Custom filter, so the last call
     * from any instance decides the filter all of them see.
     */
    public void setCustomFilter(String[] filters) {
        category = FileCategory.Custom;
        if (categoryFilters.containsKey(FileCategory.Custom)) {
            categoryFilters.remove(FileCategory.Custom);
        }
        categoryFilters.put(FileCategory.Custom, new ExtensionFilter(filters));
    }

    public FilenameFilter getFilenameFilter() {
        return categoryFilters.get(category);
    }

    /**
     * Only Music, Video, Picture, Document, Zip, Apk and Recent get a URI; any other category is
     * logged and yields null. Music, Video and Picture use their own media tables with no
     * selection, while the others filter the general Files table.
     */
    public Cursor queryCategory(FileCategory category, FileSortHelper.SortMethod sortMethod) {
        Uri uri = null;
        String selection = null;
        final String[] fileProjection = { FileColumns._ID, FileColumns.DATA,
                FileColumns.SIZE, FileColumns.DATE_MODIFIED };
        switch (category) {
            case Music:
                uri = Audio.Media.getContentUri("external");
                break;
            case Video:
                uri = Video.Media.getContentUri("external");
                break;
            case Picture:
                uri = Images.Media.getContentUri("external");
                break;
            case Document:
                uri = Files.getContentUri("external");
                selection = buildDocumentSelection();
                break;
            case Zip:
                uri = Files.getContentUri("external");
                selection = buildZipSelection();
                break;
            case Apk:
                uri = Files.getContentUri("external");
                selection = FileColumns.DATA + " LIKE '%.apk'";
                break;
            case Recent:
                uri = Files.getContentUri("external");
                selection = otherSelection;
                break;
        }

        String order = null;
        // Recent ignores the sort method and lists the newest 200 rows by modification time, with
        // the LIMIT carried inside the ORDER BY clause.
        if (category == FileCategory.Recent) {
            order = FileColumns.DATE_MODIFIED + " DESC LIMIT 200";
        } else {
            // Any sort method other than size, date and type falls to the default title order.
            switch (sortMethod) {
                default:
                    order = FileColumns.TITLE + " ASC";
                    break;
                case size:
                    order = FileColumns.SIZE + " ASC";
                    break;
                case date:
                    order = FileColumns.DATE_MODIFIED + " DESC";
                    break;
                case type:
                    order = FileColumns.MIME_TYPE + " ASC, "
                            + FileColumns.TITLE + " ASC";
                    break;
            }
        }

        if (uri != null) {
            return mContext.getContentResolver().query(uri, fileProjection,
                    selection, null, order);
        } else {
            FileLog.logError(FileCategoryHelper.class.getSimpleName(),
                    "invalid uri, category:" + category.name());
        }
        return null;
    }

    /**
     * Returns rows whose path lies under path and contains queryString anywhere after it. Example:
     * path /sdcard and query abc give the bound pattern /sdcard/%abc%, which also matches files in
     * subfolders. The query is bound as an argument, but % and _ inside it still act as LIKE
     * wildcards.
     */
    public Cursor searchFiles(String path, String queryString) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(queryString)) {
            FileLog.logError(FileCategoryHelper.class.getSimpleName(),
                    "empty path or queryText, path:" + path + ", queryText:" + queryString);
            return null;
        }

        final String[] fileProjection = { FileColumns.DATA };

        Uri fileUri = Files.getContentUri("external");
        String selection = "(" + FileColumns.DATA + " LIKE ?)";
        String pathFilter = path.endsWith(File.separator) ? path : path + File.separator;
        String pattern = pathFilter + "%" + queryString + "%";
        return mContext.getContentResolver().query(fileUri, fileProjection,
                selection, new String[]{ pattern }, null);
    }

    /**
     * ORs an exact MIME-type test for each document MIME type with a path-suffix test for each
     * document extension. Each term ends with ') OR ', so cutting just after the last ')' drops
     * the trailing OR: two terms a and b give (a) OR (b).
     */
    private String buildDocumentSelection() {
        StringBuilder selection = new StringBuilder();
        for (String mimeType : FileTypes.documentMimeTypes) {
            selection.append("(");
            selection.append(FileColumns.MIME_TYPE);
            selection.append("=='");
            selection.append(mimeType);
            selection.append("') OR ");
        }

        for (String ext : FileTypes.documentExtensions) {
            selection.append("(");
            selection.append(FileColumns.DATA);
            selection.append(" LIKE '%.");
            selection.append(ext);
            selection.append("') OR ");
        }

        // trim the last OR
        return selection.substring(0, selection.lastIndexOf(")") + 1);
    }

    /**
     * Same shape as buildDocumentSelection, over the zip MIME types and extensions.
     */
    private String buildZipSelection() {
        StringBuilder selection = new StringBuilder();
        for (String mimeType : FileTypes.zipMimeTypes) {
            selection.append("(");
            selection.append(FileColumns.MIME_TYPE);
            selection.append("=='");
            selection.append(mimeType);
            selection.append("') OR ");
        }

        for (String ext : FileTypes.zipExtensions) {
            selection.append("(");
            selection.append(FileColumns.DATA);
            selection.append(" LIKE '%.");
            selection.append(ext);
            selection.append("') OR ");
        }

        // trim the last OR
        return selection.substring(0, selection.lastIndexOf(")") + 1);
    }

    /**
     * Excludes any path with a segment starting with a dot, then keeps rows that have a MIME type
     * other than empty and text/plain, or whose path ends in .rar. The outer parentheses keep the
     * OR inside the AND.
     */
    private static String buildOtherSelection() {
        StringBuilder selection = new StringBuilder();
        selection.append("(").append(FileColumns.DATA).append(" NOT LIKE '%/.%')");
        selection.append(" AND ");
        selection.append("(");

        selection.append("(").append(FileColumns.MIME_TYPE).append(" != ''");
        selection.append(" AND ").append(FileColumns.MIME_TYPE).append(" != 'text/plain')");

        selection.append(" OR ");
        selection.append("(").append(FileColumns.DATA).append(" LIKE '%.rar')");
        selection.append(")");
        return selection.toString();
    }

    /**
     * Returns the MIME type of the first row whose path equals fileName exactly. It returns null
     * when the context or name is missing, when no row matches, or when the query throws
     * SQLiteException.
     */
    public static String queryMimeType(Context context, String fileName) {
        String type = null;
        if (context != null && !TextUtils.isEmpty(fileName)) {
            Uri uri = Files.getContentUri("external");
            String[] selectionArgs = new String[] { fileName };
            String[] columns = new String[] {
                    FileColumns.MIME_TYPE
            };
            String selection = FileColumns.DATA + "=?";
            Cursor cursor = null;
            // A SQLiteException is printed and leaves cursor null, so the method then returns
            // null.
            try {
                cursor = context.getContentResolver()
                        .query(uri, columns, selection, selectionArgs, null);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
            // Only the MIME column is projected, hence index 0; the cursor is closed whether or
            // not a row was found.
            if (cursor != null && cursor.moveToFirst()) {
                type = cursor.getString(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return type;
    }
}
