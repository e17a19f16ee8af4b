/*
 * Queues a file download through the system DownloadManager, sending the WebView cookies for the
 * URL and a bearer token read from stored preferences. The given title becomes both the
 * notification title and the file name inside the public Documents folder. The returned ID
 * identifies the queued download.
 */
package `in`.garrinix.track_and_trace.utils

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.webkit.CookieManager

import `in`.garrinix.track_and_trace.Constants.StorageUtils

private const val TAG = "DownLoadFilesUtil"

class DownLoadFilesUtil(private val manager: DownloadManager, val context: Context) {

    /**
     * Returns the ID from enqueue, which callers can use to query or track this download through
     * the same DownloadManager.
     */
    fun downloadUsingManager(url: String, title: String, mime: String) : Long{
        //Create request for android download manager
        val downloadUri = Uri.parse(url)
        val request = DownloadManager.Request(downloadUri)
        request.setTitle(title)
        request.setMimeType(mime)
        request.setDescription("Downloading please wait....")

        //set headers
        request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
        val authToken = getAuthToken()
         if(authToken.isNotEmpty())request.addRequestHeader("Authorization",authToken)
        request.allowScanningByMediaScanner()
        request.setAllowedOverMetered(true)
        // The notification stays visible while downloading and remains after the download
        // completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)


        //Setting the destination folder
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOCUMENTS,
            title
        )
        //Enqueue downloading
           val downloadId =  manager.enqueue(request)
         Log.d(TAG, "downloadUsingManager: $downloadId")
        return downloadId


    }

    private fun getAuthToken():String
    {
        // Reads the token saved under pref_token, and the returned value carries the Bearer
        // prefix.
        val token: String = StorageUtils(context).getStringValue("pref_token",null)
        return "Bearer "+token
    }

}
