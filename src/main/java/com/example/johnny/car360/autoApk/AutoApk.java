/*
 * Queues an APK download with the system DownloadManager and saves it in the public "/download"
 * directory as src_carlist.fileName plus ".apk". InstallReceiver rebuilds the same path from that
 * static field, so the name must stay the same until the download completes.
 */
package com.example.johnny.car360.autoApk;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.example.johnny.car360.src_carlist;

public class AutoApk
{
    public static void downloadApk(Context context, String downloadUrl) throws PackageManager.NameNotFoundException {

        Uri downloadUri = Uri.parse(downloadUrl);

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        //enqueue 要求下載的路徑
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        // Both mobile data and Wi-Fi are allowed, so the download does not wait for Wi-Fi.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(true);//網絡漫遊

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type is looked up from the URL's extension, and a URL with no known extension
        // yields null.
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
        request.setMimeType(mimeType);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);//顯示推播
        request.setTitle(" Car360下載..");//推播的標題
        request.setVisibleInDownloadsUi(true);//在系統下載清單中顯示
        // This saves the file at the path that InstallReceiver later opens.
        request.setDestinationInExternalPublicDir("/download", src_carlist.fileName + ".apk");
        Log.e("", "檔名downlaodapk" + src_carlist.fileName);
        // The download runs in the system service, and installation is started from the completion
        // broadcast.
        downloadManager.enqueue(request);//開始下載
    }
}
