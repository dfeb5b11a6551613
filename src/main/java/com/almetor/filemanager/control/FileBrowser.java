package com.almetor.filemanager.control;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.almetor.filemanager.model.FileInfo;

import java.util.Collection;

/**
 * This is an interface represents a file list view, and with a method to open specified path.
 */
public interface FileBrowser {
    /**
     * Implementations back a file list view. The positions passed to isItemSelected and to
     * getFileItem are list positions; selectItem and deselectItem take the favorite and unfavorite
     * result codes. getSelectedFiles returns the chosen entries.
     */
    Collection<FileInfo> getSelectedFiles();
    void clearSelection();
    void sortFiles(FileSortHelper sort);
    boolean isItemSelected(int position);
    void selectItem(int result);
    void deselectItem(int result);

    // method to library user
    boolean openPath(String path, FileSortHelper sort);
    // used to add a file
    void addFileItem(FileInfo f, FileSortHelper sort);
    // used to remove a file
    void removeFileItem(FileInfo f);
    // get the file list size
    int getItemCount();
    void onDataChanged();
    Context getContext();
    void startActivity(Intent intent);
    FileInfo getFileItem(int position);
    boolean isPathSelected(String path);
    View getViewById(int id);
}
