/*
 * Keeps one sort method, name by default, and hands out one of four comparators that are built
 * once per instance. Every comparator goes through FileComparator, which puts directories before
 * files and only then applies its own order. Ties on size, date or extension fall back to a
 * case-insensitive name comparison, so equal keys still get a stable order.
 */
package com.almetor.filemanager.control;

import com.almetor.filemanager.util.FileUtil;

import java.util.Comparator;

import com.almetor.filemanager.model.FileInfo;

/**
 * Holds the current sort method and gives the matching comparator. Folders always come before
 * files; within each group the list is ordered as the media store queries order it: by name, size
 * (smallest first), date (newest first) or type (extension, then name).
 */
public class FileSortHelper {

    public enum SortMethod {
        name, size, date, type
    }

    private SortMethod mSort;

    public FileSortHelper() {
        mSort = SortMethod.name;
    }

    public void setSortMethod(SortMethod s) {
        mSort = s;
    }

    public SortMethod getSortMethod() {
        return mSort;
    }

    public Comparator<FileInfo> getComparator() {
        // The name comparator is also the default branch.
        switch (mSort) {
            case size:
                return cmpSize;
            case date:
                return cmpDate;
            case type:
                return cmpType;
            default:
                return cmpName;
        }
    }

    private abstract static class FileComparator implements Comparator<FileInfo> {
        @Override
        public int compare(FileInfo object1, FileInfo object2) {
            // A mixed pair is settled by the directory flag alone: a directory is -1 against a
            // file, whatever the method.
            if (object1.isDirectory == object2.isDirectory) {
                return doCompare(object1, object2);
            }
            return object1.isDirectory ? -1 : 1;
        }

        protected abstract int doCompare(FileInfo object1, FileInfo object2);
    }

    private static int compareNames(FileInfo object1, FileInfo object2) {
        // Case-insensitive, so "apple" sorts before "Banana" even though uppercase letters come
        // first in plain String order.
        return String.CASE_INSENSITIVE_ORDER.compare(object1.fileName, object2.fileName);
    }

    private final Comparator<FileInfo> cmpName = new FileComparator() {
        @Override
        public int doCompare(FileInfo object1, FileInfo object2) {
            return compareNames(object1, object2);
        }
    };

    private final Comparator<FileInfo> cmpSize = new FileComparator() {
        @Override
        public int doCompare(FileInfo object1, FileInfo object2) {
            // Ascending: a 10-byte file comes before a 2000-byte file, and equal sizes fall back
            // to name order.
            int result = Long.compare(object1.fileSize, object2.fileSize);
            return result != 0 ? result : compareNames(object1, object2);
        }
    };

    private final Comparator<FileInfo> cmpDate = new FileComparator() {
        @Override
        public int doCompare(FileInfo object1, FileInfo object2) {
            // The arguments are swapped to sort newest first: lastModified 200 comes before 100.
            int result = Long.compare(object2.lastModified, object1.lastModified);
            return result != 0 ? result : compareNames(object1, object2);
        }
    };

    private final Comparator<FileInfo> cmpType = new FileComparator() {
        @Override
        public int doCompare(FileInfo object1, FileInfo object2) {
            // Extensions compare case-insensitively, so "b.TXT" and "c.txt" fall in one group,
            // sorted by name after "a.doc".
            int result = String.CASE_INSENSITIVE_ORDER.compare(
                    FileUtil.getExtension(object1.fileName), FileUtil.getExtension(object2.fileName));
            return result != 0 ? result : compareNames(object1, object2);
        }
    };
}
