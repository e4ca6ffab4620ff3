/*
 * Checks the server for a newer app version and shows an update dialog whose confirm button opens
 * the download link. checkUpdate stores the context and, while no download URL is cached, asks
 * AppVersionRequest for the latest version. Any version string that differs from the installed one
 * caches the URL and shows the dialog. Later calls on the same instance skip the request and show
 * the dialog straight away.
 */
package com.rendania.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.rendania.app.AppContext;
import com.rendania.view.UpdateDialog;
import com.mh.library.network.request.AppVersionRequest;
import com.mh.library.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
    private Context context;
    private String downloadUrl;
    private UpdateDialog updateDialog;

    public void checkUpdate(Context context, final String message) {
        // Flags to other code that a check has started.
        AppContext.updateChecking = true;
        this.context = context;
        if (StringUtil.isEmpty(downloadUrl)) {
            new AppVersionRequest().request("7317771", "android", new NetworkCallback() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String latestVersion = jsonObject.getString("appVersion");
                        // Versions are compared as plain strings, so any difference, older or
                        // newer, triggers the dialog. Equal versions and request errors show
                        // nothing.
                        if (!StringUtil.isEqual(latestVersion, getVersionName())) {
                            downloadUrl = jsonObject.getString("appUrl");
                            showUpdateDialog(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onError(int code, String message) {

                }
            });

        } else {
            showUpdateDialog(message);
        }

    }

    /**
     * Reads the installed versionName through the context stored by checkUpdate, so it must not
     * run before that call. A lookup failure returns an empty string.
     */
    public String getVersionName() {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public void showUpdateDialog(String message) {

        context.isRestricted();
        // The dialog is built once per instance and reused; each call rebinds both buttons and
        // resets all texts.
        if (updateDialog == null) {
            updateDialog = new UpdateDialog(context);
        }
        updateDialog.show(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                Uri uri = Uri.parse(downloadUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });
        // A non-empty message becomes the body under a short title; otherwise a default title and
        // question are used.
        if (!StringUtil.isEmpty(message)) {
            updateDialog.titleView.setText("更新");
            updateDialog.messageView.setText(message);
        } else {
            updateDialog.titleView.setText("有更新版本，请更新");
            updateDialog.messageView.setText("是否马上更新？");
        }
        updateDialog.confirmView.setText("马上更新");
        updateDialog.cancelView.setText("以后再说");
    }
}
