/*
 * Orders files oldest first by last-modified time, so CacheFiles.listFiles hands pruning and
 * uploads the oldest cache files first.
 */
package com.transsion.athena.cache2;

import java.io.File;
import java.util.Comparator;

final class FileAgeComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        File file = (File) obj;
        File file2 = (File) obj2;
        if (file.lastModified() < file2.lastModified()) {
            return -1;
        }
        if (file.lastModified() == file2.lastModified()) {
            return 0;
        }
        return 1;
    }
}
