/*
 * Turns one start intent into one background file task and launches it. The controller singleton
 * is the shared state: it holds the selected items and the listener before the intent is sent, and
 * it receives the new task so the task can be queried and cancelled later. Each start replaces the
 * controller's task. Every path returns START_NOT_STICKY, so a killed service is not restarted to
 * run the task again.
 */
package com.almetor.filemanager.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.almetor.filemanager.model.FileInfo;
import com.almetor.filemanager.operation.FileOperationController;
import com.almetor.filemanager.operation.FileOperationTask;
import com.almetor.filemanager.operation.OperationListener;
import com.almetor.filemanager.util.FileLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the file operation FileOperationController asks for: the intent's action names it, its
 * extras carry the target path, name and password; the items and the listener come from the
 * controller. The task is handed back to the controller (setTask) so its progress dialog can
 * cancel it. Stopping the service cancels a task still running.
 */
public class FileOperationService extends Service {
    private static final String TAG = "FileOperationService";
    private static final String ACTION_PREFIX = "com.almetor.filemanager.action.";

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an action no task can be chosen, so nothing runs.
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        FileOperationController controller = FileOperationController.getInstance();
        OperationListener listener = controller.getListener();
        List<FileInfo> items;
        // The items are copied while holding the controller's lock, so the task works on a
        // snapshot even if the selection changes while it runs.
        synchronized (controller) {
            items = new ArrayList<FileInfo>(controller.getItems());
        }
        String path = intent.getStringExtra("file_path");
        String name = intent.getStringExtra("file_name");
        String password = intent.getStringExtra("password");
        String action = intent.getAction();
        FileLog.logDebug(TAG, "onStartCommand() action=" + action + ", path=" + path);

        FileOperationTask task;
        // The action is accepted with or without the package prefix: the prefixed COPY and a bare
        // "COPY" both pick the copy task.
        switch (action.startsWith(ACTION_PREFIX) ? action.substring(ACTION_PREFIX.length()) : action) {
            // Folder creation and rename use path and name. Copy, move, compress and extract use
            // the item snapshot with path as the target. Delete and the favorite changes use only
            // the items. The password matters only to compress and extract.
            case "CREATE_FOLDER":
                task = new FileOperationTask.CreateFolderTask(listener, path, name);
                break;
            case "RENAME":
                task = new FileOperationTask.RenameTask(listener, path, name);
                break;
            case "COPY":
                task = new FileOperationTask.CopyPasteFilesTask(listener, items, path);
                break;
            case "MOVE":
                task = new FileOperationTask.CutPasteFilesTask(listener, items, path);
                break;
            case "DELETE":
                task = new FileOperationTask.DeleteFilesTask(listener, items);
                break;
            case "FAVORITE":
                task = new FileOperationTask.FavoriteTask(listener, items);
                break;
            case "UNFAVORITE":
                task = new FileOperationTask.UnFavoriteTask(listener, items);
                break;
            case "COMPRESS":
                task = new FileOperationTask.CompressTask(listener, items, path, password);
                break;
            case "UNCOMPRESS":
                task = new FileOperationTask.UnCompressTask(listener, items, path, password);
                break;
            default:
                // An unknown action creates no task, and the controller keeps whatever task it
                // held before.
                FileLog.logWarn(TAG, "unknown action " + action);
                return START_NOT_STICKY;
        }
        // The task is handed to the controller before execute, so the controller can reach it from
        // the moment it starts.
        controller.setTask(task);
        task.execute(getApplicationContext());
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        FileOperationTask task = FileOperationController.getInstance().getTask();
        // Only a task that is still running is cancelled; a finished task is left alone.
        if (FileOperationController.getInstance().isTaskRunning()) {
            task.cancel(true);
        }
        super.onDestroy();
    }
}
