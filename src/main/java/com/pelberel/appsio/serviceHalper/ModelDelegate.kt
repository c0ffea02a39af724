/*
 * Groups the callback interfaces that helpers use to hand results back to their callers.
 */
package com.pelberel.appsio.serviceHalper

import java.io.File

class ModelDelegate {
   interface ApiDelegate<T>

    interface ApiDelegateWithLoadmoreCheck<T> {
        fun onSuccess(list: ArrayList<T>)
        fun onError(error: String, dataExists: Boolean)
    }

    interface ApiSingleDelegate<T> {
        fun onSuccess(data: T)
        fun onError(error: String)
    }

   interface DownloadDelegate {
        /**
         * In DownloaderHelper, success is true when the file already existed and false after a
         * fresh download, and onProgress receives a percentage from 0 to 100.
         */
        fun onComplete(success: Boolean, videoFile: File)
        fun onFailure()
        fun onProgress(progress: Int)
    }

    interface ItemRemovedLisater {
        fun onItemRemoved()
    }
}
