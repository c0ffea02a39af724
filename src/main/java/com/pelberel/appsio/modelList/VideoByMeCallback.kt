/*
 * Retrofit callback that passes a response body to GetVideoList.parseVideos and reports to check
 * with the same messages and flags as GetVideoList's loaders. Both lateinit fields must be set
 * before the call completes, or reading them throws UninitializedPropertyAccessException.
 */
package com.pelberel.appsio.modelList

import com.pelberel.appsio.model.VideoModel
import com.pelberel.appsio.serviceHalper.ModelDelegate.ApiDelegateWithLoadmoreCheck
import com.pelberel.appsio.utils.Const
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoByMeCallback : Callback<ResponseBody> {
    lateinit var videoList: GetVideoList
    lateinit var check: ApiDelegateWithLoadmoreCheck<VideoModel>

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        check.onError(Const.getInstance()!!.networkErrorMessage, true)
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        try {
            val body = response.body()?.string()
            // A null body, which Retrofit returns for non-2xx replies, gives noDataMessage; parse
            // exceptions become networkErrorMessage.
            if (body != null) {
                videoList.parseVideos(body, check)
            } else
                check.onError(Const.getInstance()!!.noDataMessage, true)
        } catch (e: Exception) {
            e.printStackTrace()
            check.onError(Const.getInstance()!!.networkErrorMessage, true)
        }

    }

}
