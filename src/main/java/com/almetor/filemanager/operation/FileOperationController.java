/*
 * Process-wide singleton that holds the current selection of FileInfo items and turns user actions
 * into intents for FileOperationService. Copy, move and uncompress are two-step: a start call
 * records the selection and sets a pending flag, and the matching execute call clears the flag and
 * starts the service with the target path. Delete, favorite, unfavorite and compress replace the
 * selection and start the service at once. The intents carry only an action plus path, name or
 * password extras, so the selected items stay in the shared list that getItems exposes.
 */
package com.almetor.filemanager.operation;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.almetor.filemanager.app.FileOperationService;
import com.almetor.filemanager.model.FileInfo;
import com.almetor.filemanager.model.StorageInfo;
import com.almetor.filemanager.util.FileLog;
import com.almetor.filemanager.util.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 控制文件操作，管理文件操作的数据与参数。
 * <p>
 * Singleton
 */

public class FileOperationController {

    /**
     * Pending-mode flags. Each is set by its start method and cleared by its execute method, and
     * while a flag is set, a further start of that kind is ignored.
     */
    private boolean copying;
    private boolean moving;
    private boolean uncompressing;
    /**
     * Assigned from outside through setTask. isTaskRunning reports busy only when a task is set
     * and that task says it is busy.
     */
    private FileOperationTask task;
    /**
     * Current selection. It is replaced wholesale under this object's lock and is never
     * reassigned, so references returned by getItems see later replacements.
     */
    private List<FileInfo> items = new ArrayList<>();
    private OperationListener listener;

    private FileOperationController() {
    }

    private static class SingletonHolder {
        private final static FileOperationController INSTANCE = new FileOperationController();
    }

    /**
     * The holder class is initialised on the first call, so the instance is created lazily and the
     * class-initialisation rules make that creation happen once.
     */
    public static FileOperationController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    public OperationListener getListener() {
        return listener;
    }

    /**
     * Copies the map's values in the map's own iteration order. An empty map leaves the selection
     * empty.
     */
    private void replaceItemsFromMap(Map<String, FileInfo> selectedFileMap) {
        synchronized (this) {
            items.clear();
            items.addAll(selectedFileMap.values());
        }
    }

    private void replaceItems(List<FileInfo> items) {
        synchronized (this) {
            this.items.clear();
            this.items.addAll(items);
        }
    }


    /**
     * Returns the live list, not a copy. The lock covers only the return of the reference, not a
     * caller's later iteration.
     */
    public synchronized List<FileInfo> getItems() {
        return items;
    }
    public void setTask(FileOperationTask task) {
        this.task = task;
    }

    public FileOperationTask getTask() {
        return task;
    }

    /**
     * Resets the selection and the task reference but leaves the copying, moving and uncompressing
     * flags unchanged.
     */
    public void clear() {
        synchronized (this) {
            items.clear();
            task = null;
        }
    }

    public void createFolder(Context context, String path, String name) {
        Intent intent = new Intent(context, FileOperationService.class);
        intent.setAction("com.almetor.filemanager.action.CREATE_FOLDER");
        intent.putExtra("file_path", path);
        intent.putExtra("file_name", name);
        context.startService(intent);
    }

    public void rename(Context context, String srcPath, String srcName) {
        Intent intent = new Intent(context, FileOperationService.class);
        intent.setAction("com.almetor.filemanager.action.RENAME");
        intent.putExtra("file_path", srcPath);
        intent.putExtra("file_name", srcName);
        context.startService(intent);
    }

    /**
     * While a copy is already pending, a second call is ignored, and the first selection is kept.
     */
    public void startCopy(Map<String, FileInfo> selectedFileMap) {
        if (copying) return;
        copying = true;
        replaceItemsFromMap(selectedFileMap);
    }

    /**
     * The pending flag is cleared before the target is checked, so an empty target cancels the
     * pending copy without starting the service. A call with no pending copy does nothing.
     */
    public void executeCopy(Context context, String targetPath) {
        if (!copying) return;
        copying = false;
        if (TextUtils.isEmpty(targetPath)) return;
        Intent intent = new Intent(context, FileOperationService.class);
        intent.setAction("com.almetor.filemanager.action.COPY");
        intent.putExtra("file_path", targetPath);
        context.startService(intent);
    }

    public void startMove(Map<String, FileInfo> selectedFileMap) {
        if (moving) return;
        moving = true;
        replaceItemsFromMap(selectedFileMap);
    }

    /**
     * Same rules as executeCopy: an empty target cancels the pending move, and a call with no
     * pending move does nothing.
     */
    public void executeMove(Context context, String targetPath) {
        if (!moving) return;
        moving = false;
        if (TextUtils.isEmpty(targetPath)) return;
        Intent intent = new Intent(context, FileOperationService.class);
        intent.setAction("com.almetor.filemanager.action.MOVE");
        intent.putExtra("file_path", targetPath);
        context.startService(intent);
    }

    /**
     * No pending flag is involved, so the selection is replaced and the service is started in a
     * single call.
     */
    public void delete(Context context, Map<String, FileInfo> selectedFileMap) {
        replaceItemsFromMap(selectedFileMap);
        Intent intent = new Intent(context, FileOperationService.class);
        intent.setAction("com.almetor.filemanager.action.DELETE");
        context.startService(intent);
    }

    public void favorite(Context context, Map<String, FileInfo> selectedFileMap) {
        replaceItemsFromMap(selectedFileMap);
        Intent intent = new Intent(context, FileOperationService.class);
        intent.setAction("com.almetor.filemanager.action.FAVORITE");
        context.startService(intent);
    }

    public void unfavorite(Context context, Map<String, FileInfo> selectedFileMap) {
        replaceItemsFromMap(selectedFileMap);
        Intent intent = new Intent(context, FileOperationService.class);
        intent.setAction("com.almetor.filemanager.action.UNFAVORITE");
        context.startService(intent);
    }

    /**
     * The target archive path travels in the same "file_path" extra that other actions use for
     * their destination.
     */
    public void compress(Context context, Map<String, FileInfo> selectedFileMap,
                         String targetZipPath, String passWord) {
        replaceItemsFromMap(selectedFileMap);
        Intent intent = new Intent(context, FileOperationService.class);
        intent.setAction("com.almetor.filemanager.action.COMPRESS");
        intent.putExtra("file_path", targetZipPath);
        intent.putExtra("password", passWord);
        context.startService(intent);
    }

    public void startUncompress(Map<String, FileInfo> selectedFileMap) {
        if (uncompressing) return;
        uncompressing = true;
        replaceItemsFromMap(selectedFileMap);
    }

    /**
     * Same as startUncompress, but it takes the items from a list instead of a map's values.
     */
    public void startUncompressList(List<FileInfo> list) {
        if (uncompressing) return;
        uncompressing = true;
        replaceItems(list);
    }

    public void executeUncompress(Context context, String targetPath, String passWord) {
        if (!uncompressing) return;
        uncompressing = false;
        if (TextUtils.isEmpty(targetPath)) return;
        Intent intent = new Intent(context, FileOperationService.class);
        intent.setAction("com.almetor.filemanager.action.UNCOMPRESS");
        intent.putExtra("file_path", targetPath);
        intent.putExtra("password", passWord);
        context.startService(intent);
    }

    /**
     * Runs both steps at once. If an uncompress is already pending, startUncompress keeps the old
     * selection, yet executeUncompress still runs with the new target.
     */
    public void uncompress(Context context, Map<String, FileInfo> selectedFileMap,
                           String targetPath, String passWord) {
        startUncompress(selectedFileMap);
        executeUncompress(context, targetPath, passWord);
    }

    public boolean isTaskRunning() {
        return task != null && task.isTaskBusy();
    }

    public boolean isMoving() {
        return moving;
    }

    public boolean isCopying() {
        return copying;
    }

    public boolean isUncompressing() {
        FileLog.logDebug("FileOperationController", "isUncompressState() mUncompressing =" + uncompressing);
        return uncompressing;
    }

    /**
     * Rejects targets outside every storage root, and rejects targets for which
     * FileUtil.isAncestorPath holds with any selected directory as the first argument.
     * Non-directory items never block a paste. An exception from getStoragePaths inside
     * isValidPath propagates to the caller.
     */
    public boolean canPasteTo(String targetPath) {
        if (!StorageInfo.isValidPath(targetPath)) return false;
        synchronized (this) {
            // 复制到自己下级
            for (FileInfo item : items) {
                if (item.isDirectory && FileUtil.isAncestorPath(item.filePath, targetPath)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same checks as canPasteTo. isValidPath runs twice, once for the log line and once for the
     * decision.
     */
    public boolean canUncompressTo(String targetPath) {
        FileLog.logDebug("FileOperationController", "canUncompress() StorageInfo.isValidPath(path) = "+
                StorageInfo.isValidPath(targetPath));
        if (!StorageInfo.isValidPath(targetPath)) return false;
        synchronized (this) {
            // 解压到自己下级
            for (FileInfo item : items) {
                if (item.isDirectory && FileUtil.isAncestorPath(item.filePath, targetPath)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Stops the service whatever operation is in flight; this controller's items and flags are
     * left unchanged.
     */
    public void stopOperationService(Context context) {
        Intent intent = new Intent(context, FileOperationService.class);
        context.stopService(intent);
    }
}
