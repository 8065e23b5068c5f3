/*
 * Downloads one URL with HttpURLConnection on a background thread and writes the body to a file.
 * doInBackground returns the file, or null on any failure. onPostExecute runs on the main thread
 * and branches on that result: a toast for failure, or an ACTION_VIEW intent when open is set.
 */
package com.android.gfyl.gateway.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件：execute(地址, 文件夹, 文件名)，保存到应用文件目录下的该文件夹，open为true时下载完打开
 */
public class FileDownTask extends AsyncTask<String, Integer, File> {

    private Context mContext;
    private boolean open;

    public FileDownTask(Context context, boolean open) {
        this.mContext = context;
        this.open = open;
    }

    @Override
    protected File doInBackground(String... params) {
        // getExternalFilesDir creates the named folder if it is missing.
        File folder = mContext.getExternalFilesDir(params[1]);
        File file = new File(folder, params[2]);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            // 15 s to connect and 30 s for each read; a timeout is an IOException and ends up in
            // the catch.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 returns null before the file is opened, so no file is
            // created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            CommonUtils.copy(connection.getInputStream(), file);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written file so a failed download leaves nothing behind.
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            Toast.makeText(mContext, "文件下载失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (open) {
            openFile(file);
        }
    }

    private void openFile(File file) {
        String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "没有可以打开该文件的应用！", Toast.LENGTH_SHORT).show();
        }
    }
}
