/*
 * Runs each download on a new thread: download() copies the HTTP body into a .tmp file beside the
 * target, renames it into place only after a full copy, and posts the code to the callback on the
 * main thread. Every result except 1 deletes the temp file, so DefaultInstallApkStrategy, which
 * checks only exists(), never sees a partial APK.
 */
package com.baidu.android.sdk.appupdate.strategy.download;

import android.os.Handler;
import android.os.Looper;

import com.baidu.android.sdk.appupdate.bean.AppUpdateInfo;
import com.baidu.android.sdk.appupdate.core.AppUpdateCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs info.downloadUrl on a background thread into a temporary file, renamed to
 * AppUpdateCenter.getUpdteApk(info) when complete, and answers on the main looper.
 */
class DefaultDownloadApkStrategy implements IDownloadApkStrategy {
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void downloadApk(final AppUpdateInfo info, final IDownloadApkCallback callback) {
        // The target path is fixed on the calling thread before the worker starts.
        final File apk = AppUpdateCenter.getInstance().getUpdteApk(info);
        new Thread() {
            @Override
            public void run() {
                final int responseCode = download(info.downloadUrl, apk);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onDownloadApkFinish(responseCode);
                    }
                });
            }
        }.start();
    }

    private static int download(String url, File apk) {
        File temp = new File(apk.getPath() + ".tmp");
        // while the file is open it says which side an IOException comes from: 2 reading, 3 writing
        int responseCode = 2;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any other status, such as 404, skips the copy and returns 2.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    responseCode = 3;
                    // The result of mkdirs is not checked; if the directory cannot be made,
                    // opening the temp file throws and the code stays 3.
                    apk.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(temp)) {
                        byte[] buffer = new byte[8192];
                        while (true) {
                            responseCode = 2;
                            int n = in.read(buffer);
                            if (n == -1) {
                                break;
                            }
                            responseCode = 3;
                            out.write(buffer, 0, n);
                        }
                        // Closing the file can still throw, and that counts as a write error.
                        responseCode = 3;
                    }
                    // A failed rename leaves the code at 3, and the temp file is then deleted
                    // below.
                    if (temp.renameTo(apk)) {
                        responseCode = 1;
                    }
                }
            }
        } catch (IOException e) {
            // responseCode tells which side failed
        }
        if (responseCode != 1) {
            temp.delete();
        }
        return responseCode;
    }
}
