/*
 * Handles DownloadManager's completion broadcast by closing the shared progress dialog in
 * src_carlist and opening the package installer on the downloaded APK. The path is rebuilt from
 * external storage, "/download/" and src_carlist.fileName, which matches where AutoApk saves the
 * file. On Android 7.0 and later the file is passed as a FileProvider content URI, and earlier
 * versions get a plain file URI.
 */
package com.example.johnny.car360.autoApk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.example.johnny.car360.src_carlist;

import java.io.File;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context,  Intent intent) {
        String action = intent.getAction();
        // Only the download-complete action leads to an install, and any other action is ignored.
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

            // The dismissal is queued on the looper of the thread running onReceive, so it runs
            // after onReceive returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    src_carlist.updateProgressDialog.dismiss();
                }
            });
            Log.e("","下載完惹要開起apkajpadjafkdlaf");

            installApk(context);
        }
    }

    private void installApk(Context context) {
        go_intent(context);

    }

    public void go_intent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String filePath = (Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/download/"  +  src_carlist.fileName + ".apk");
        Log.e("","apk ㄉ 檔名"+filePath);
        File file = new File(filePath);


        // Starting an activity from a non-Activity context such as a receiver's requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the installer open the content URI it is handed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        //兼容Android N（7.0）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.e("","大於7.0------");
            // getUriForFile throws IllegalArgumentException if the authority matches no declared
            // provider or the file lies outside its configured paths.
            Uri apkUri = FileProvider.getUriForFile(context, "com.jade.fileprovider.android_car360", file);
            Log.e("","sdfdsfdsfsd");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            Log.e("","  小于7.0就简单了 ");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Before Android 7.0, file URIs can be passed to another app directly.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
        // The toast only reports whether the file exists at that path, because the installer
        // intent has already been sent.
        if(file.exists()){
            Toast.makeText(context,"檔案存在!!",Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(context,"不存在!!",Toast.LENGTH_SHORT).show();
        }
    }
}
