/*
 * Fetches and judges the update description on a fresh thread per call: fetch() reads the whole
 * body, parse() builds an AppUpdateInfo, and checkIsNewVersion() compares it with the installed
 * app according to config.updateCheckType. Each outcome or exception maps to one code, which is
 * posted with the parsed info to the callback on the main thread.
 */
package com.baidu.android.sdk.appupdate.strategy.info;

import android.os.Handler;
import android.os.Looper;

import com.baidu.android.sdk.appupdate.base.BaseTool;
import com.baidu.android.sdk.appupdate.bean.AppUpdateInfo;
import com.baidu.android.sdk.appupdate.bean.VersionInfo;
import com.baidu.android.sdk.appupdate.core.AppUpdateConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs config.updateUrl on a background thread and answers on the main looper.
 */
class DefaultGetUpdateInfoStrategy implements IGetUpdateInfoStrategy {
    /**
     * Held by reference, so updateUrl and updateCheckType are read when the fetch runs.
     */
    private AppUpdateConfiguration config;
    private Handler handler = new Handler(Looper.getMainLooper());

    DefaultGetUpdateInfoStrategy(AppUpdateConfiguration config) {
        this.config = config;
    }

    @Override
    public void getUpdateInfo(final IGetUpdateInfoCallback callback) {
        new Thread() {
            @Override
            public void run() {
                int responseCode;
                AppUpdateInfo info = null;
                try {
                    // Parsing finishes before the comparison, so a NumberFormatException from a
                    // non-numeric versionName under type 2 still gives code 4 but with info set;
                    // on code 3 or a JSON failure, info stays null.
                    info = parse(fetch());
                    responseCode = checkIsNewVersion(info.versionInfo) ? 1 : 2;
                } catch (IOException e) {
                    responseCode = 3;
                } catch (JSONException | NumberFormatException e) {
                    responseCode = 4;
                }
                final int code = responseCode;
                final AppUpdateInfo result = info;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onGetUpdateInfoFinish(code, result);
                    }
                });
            }
        }.start();
    }

    private String fetch() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(config.updateUrl).openConnection();
        // A non-200 status becomes an IOException, so it lands in code 3 just like a connection
        // failure.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("status " + connection.getResponseCode());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        // Decoded as UTF-8 whatever charset the response declares.
        return body.toString("UTF-8");
    }

    /**
     * versionInfo, versionCode, versionName and downloadUrl are required and throw JSONException
     * when absent; isForce and description fall back to false and an empty string, so
     * {"versionInfo":{"versionCode":2,"versionName":"2.0"},"downloadUrl":"u"} parses with isForce
     * false.
     */
    private static AppUpdateInfo parse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        JSONObject version = json.getJSONObject("versionInfo");
        AppUpdateInfo info = new AppUpdateInfo();
        info.versionInfo = new VersionInfo();
        info.versionInfo.versionCode = version.getInt("versionCode");
        info.versionInfo.versionName = version.getString("versionName");
        info.versionInfo.isForce = version.optBoolean("isForce");
        info.versionInfo.description = version.optString("description");
        info.downloadUrl = json.getString("downloadUrl");
        return info;
    }

    /** the same rule as DefaultUpdateStrategy.checkIsNewVersion */
    private boolean checkIsNewVersion(VersionInfo version) {
        // With installed versionName 2.9 and a served 2.10, type 2 says new, type 1 compares
        // versionCode instead, and any other type always says new.
        switch (config.updateCheckType) {
            case 1:
                return BaseTool.checkIsNewVersion(config.context, version.versionCode);
            case 2:
                return BaseTool.checkIsNewVersion(config.context, version.versionName);
            default:
                return true;
        }
    }
}
