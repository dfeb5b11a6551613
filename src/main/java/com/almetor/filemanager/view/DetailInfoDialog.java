/*
 * Shows a dialog with a file's name, size, last-modified time and parent folder, all read from the
 * FileInfo given to the constructor. onCreate inflates the layout, fills the four text views and
 * attaches the view before the dialog's own creation runs. A directory's size is not stored in
 * FileInfo, so computeDirSize sums it on an AsyncTask and hands the total to mHandler as a
 * message. The handler then writes the total into the size view; until that happens, this code
 * sets no size text for a directory.
 */
package com.almetor.filemanager.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.almetor.filemanager.R;
import com.almetor.filemanager.model.CapacityInfo;
import com.almetor.filemanager.model.FileInfo;
import com.almetor.filemanager.util.FileLog;
import com.almetor.filemanager.util.FileUtil;

import java.io.File;

/**
 * 文件详细对话框
 */
@SuppressLint("SetTextI18n")
public class DetailInfoDialog extends AlertDialog {

    /** 文件名 */
    private TextView nameView;

    /** 文件大小 */
    private TextView sizeView;

    /** 修改时间 */
    private TextView modifiedView;

    /** 文件位置 */
    private TextView locationView;

    /** 文件对象 */
    private FileInfo fileInfo;

    /** 视图对象 */
    private View mView;

    /** 上下文对象 */
    private Context mContext;

    /**
     * 构造函数
     */
    public DetailInfoDialog(Context paramContext, FileInfo fileInfo) {
        super(paramContext);
        this.fileInfo = fileInfo;
        mContext = paramContext;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // 创建视图对象
        mView = getLayoutInflater().inflate(R.layout.dialog_detail_info, null);

        nameView = (TextView) mView.findViewById(R.id.info_name);
        sizeView = (TextView) mView.findViewById(R.id.info_size);
        modifiedView = (TextView) mView.findViewById(R.id.info_modified_time);
        locationView = (TextView) mView.findViewById(R.id.info_location);

        nameView.setText(fileInfo.fileName);
        // 获取文件的内容大小并将其转换为格式化的表达
        FileLog.logDebug("DetailInfoDialog", "onCreate() mFileInfo.IsDir=" + fileInfo.isDirectory);
        // A file's size comes straight from FileInfo, but a directory's size has to be summed from
        // its contents, which is done off the main thread.
        if (fileInfo.isDirectory) {
            computeDirSize();
        } else {
            sizeView.setText(mContext.getResources().getString(R.string.file_info_size) + CapacityInfo.formatSize(mContext, fileInfo.fileSize));
        }
        modifiedView.setText(mContext.getResources().getString(R.string.file_info_modified) + FileUtil.formatDateTime(mContext, fileInfo.lastModified));
        // The location line shows only the parent directory of filePath, not the full path.
        locationView.setText(mContext.getResources().getString(R.string.file_info_location) + FileUtil.getParentPath(fileInfo.filePath));

        // setView has to come before super.onCreate, because AlertDialog installs its content from
        // the view that is set at that point; a view set afterwards would not be shown.
        this.setView(mView);

        super.onCreate(savedInstanceState);
    }

    /** 计算目录大小 */
    private void computeDirSize() {
        // The task's size field is written by doInBackground on a worker thread and read in
        // onPostExecute on the main thread, after the background step has finished.
        AsyncTask<String, Object, Object> task = new AsyncTask<String, Object, Object>() {
            private long size;

            @Override
            protected Object doInBackground(String... params) {
                String url = params[0];

                size = FileUtil.getDirSize(new File(url));
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                // The total is packed under the key SIZE with what set to 100; handleMessage acts
                // only on messages that carry that same what value, and it reads the same key.
                Message msg = new Message();
                msg.what = 100;
                Bundle b = new Bundle();
                b.putLong("SIZE", size);
                msg.setData(b);

                mHandler.sendMessage(msg);
            }

        };
        // The single parameter is the directory path, which doInBackground reads as params[0].
        task.execute(new String[] { fileInfo.filePath });
    }

    /**
     * 消息处理
     */
    private Handler mHandler = new Handler() {
        // Runs on the looper of the thread that created the dialog, and rewrites the size line
        // with the same label and CapacityInfo formatting that onCreate uses for plain files.
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 100) {
                Bundle b = msg.getData();
                long size = b.getLong("SIZE");
                sizeView.setText(mContext.getResources().getString(R.string.file_info_size) + CapacityInfo.formatSize(mContext, size));
            }
        }
    };
}
