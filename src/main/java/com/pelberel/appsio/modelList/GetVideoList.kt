/*
 * Fetches lists of VideoModel for each list type the app shows and reports them through an
 * ApiDelegateWithLoadmoreCheck. loadVideos compares the type code with the constants in Const to
 * choose a source: the paged video endpoint, the filter or followers endpoints, saved media from
 * DownloaderHelper, or favorites from the local database. Each network path reads the response
 * body as a string and passes it to parseVideos, which builds models through parseVideo and makes
 * one onSuccess or onError call. The shared instance holds a home-screen cache in videos and the
 * latest paged request in call, which cancel uses.
 */
package com.pelberel.appsio.modelList

import android.content.Context
import com.pelberel.appsio.dataHalper.DatabaseHandler
import com.pelberel.appsio.model.VideoModel
import com.pelberel.appsio.serviceHalper.DownloaderHelper
import com.pelberel.appsio.serviceHalper.ModelDelegate.ApiDelegateWithLoadmoreCheck
import com.pelberel.appsio.serviceHalper.ServiceHelper
import com.pelberel.appsio.utils.Const
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetVideoList {
    /**
     * Home-screen cache: while it is non-empty, the next home request is answered from it instead
     * of the network.
     */
    val videos = ArrayList<VideoModel>()
    /**
     * Only loadPage stores its request here, so cancel can stop a home, popular or sort-mode load
     * but not a filter or follower load.
     */
    private var call: Call<ResponseBody>? = null

    /**
     * Does nothing before the first loadPage call; Retrofit reports a cancelled call to onFailure,
     * so the delegate receives networkErrorMessage.
     */
    fun cancel() {
        if (call != null) {
            call!!.cancel()
        }
    }

    /**
     * A type equal to none of the Const codes makes no call, so the delegate is never notified.
     */
    fun loadVideos(
        context: Context,
        type: Int,
        page: Int,
        filterIndex: Int,
        limit: Int,
        apiDelegate: ApiDelegateWithLoadmoreCheck<VideoModel>
    ) {
        if (type == Const.getInstance()!!.typeHome) {
            if (videos.size > 0) {
                // A copy is handed over so that clearing videos on the next line does not empty
                // the list the delegate received; the following home request then goes to the
                // server.
                apiDelegate.onSuccess(ArrayList(videos))
                videos.clear()
            } else
                loadPage("created", page, limit, apiDelegate)
        } else if (type == Const.getInstance()!!.typePopular) {
            // Popular differs from home and sort mode only in the type string sent to getVideos.
            loadPage("downloads", page, limit, apiDelegate)
        } else if (type == Const.getInstance()!!.typeCategory) {
            loadByFilter(filterIndex, page, "category", apiDelegate)
        } else if (type == Const.getInstance()!!.typeSortMode) {
            loadPage("created", page, limit, apiDelegate)
        } else if (type == Const.getInstance()!!.typeSaved) {
            // The delegate is passed straight on, so DownloaderHelper reports success or failure
            // itself.
            DownloaderHelper.getInstance()!!.getSavedMedia(apiDelegate)
        } else if (type == Const.getInstance()!!.typeLiked) {
            loadFromDatabase(context, apiDelegate)
        } else if (type == Const.getInstance()!!.typeFollowing) {
            loadByFollowers(page, filterIndex, apiDelegate)
        }
    }

    /**
     * Loads videos from local database
     *
     * @param context context
     * @param check   ModelDelegate for callback
     */
    private fun loadFromDatabase(
        context: Context,
        check: ApiDelegateWithLoadmoreCheck<VideoModel>
    ) {
        val list = DatabaseHandler(context).getFavorites()
        // A null or empty favorites list gives noDataMessage with false, the same flag parseVideos
        // uses for an empty result.
        if (list != null && list.size > 0) {
            check.onSuccess(list)
        } else {
            check.onError(Const.getInstance()!!.noDataMessage, false)
        }
    }

    /**
     * Loads videos by selected filter
     *
     * @param limit       limit per page
     * @param page        page
     * @param checkedItem selected filter
     */
    private fun loadByFilter(
        limit: Int,
        page: Int,
        checkedItem: String,
        check: ApiDelegateWithLoadmoreCheck<VideoModel>
    ) {
        val apiService = ServiceHelper.getInstance()!!.getVideoListService()
        // The request is not kept in call, so cancel cannot stop it.
        apiService.getVideosByFilter(checkedItem, page, limit, 0, ServiceHelper.getInstance()!!.getToken()).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // Retrofit returns a null body for non-2xx responses, so HTTP errors fall into
                    // the noDataMessage branch.
                    val data = response.body()?.string()
                    if (data != null) {
                        parseVideos(data, check)
                    } else {
                        check.onError(Const.getInstance()!!.noDataMessage, true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    check.onError(Const.getInstance()!!.networkErrorMessage, true)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                check.onError(Const.getInstance()!!.networkErrorMessage, true)
            }
        })
    }

    /**
     * Loads videos followed by logged in user
     *
     * @param page  page
     * @param limit limit per page
     */
    private fun loadByFollowers(
        page: Int,
        limit: Int,
        check: ApiDelegateWithLoadmoreCheck<VideoModel>
    ) {
        val apiService = ServiceHelper.getInstance()!!.getVideoListService()
        // Handled like loadByFilter, and likewise not stored in call.
        apiService.getVideoByFolloers(page, limit, ServiceHelper.getInstance()!!.getToken())
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        val data = response.body()?.string()
                        if (data != null) {
                            parseVideos(data, check)
                        } else
                            check.onError(Const.getInstance()!!.noDataMessage, true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        check.onError(Const.getInstance()!!.networkErrorMessage, true)
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    check.onError(Const.getInstance()!!.networkErrorMessage, true)
                }
            })
    }

    private fun loadPage(
        type: String,
        page: Int,
        limit: Int,
        check: ApiDelegateWithLoadmoreCheck<VideoModel>
    ) {
        val apiService = ServiceHelper.getInstance()!!.getVideoListService()
        // Replaces any earlier call without cancelling it, so only the newest request stays
        // cancellable.
        call = apiService.getVideos(page, type, limit, ServiceHelper.getInstance()!!.getToken())
        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    val data = response.body()?.string()
                    if (data != null) {
                        parseVideos(data, check)
                    } else
                        check.onError(Const.getInstance()!!.noDataMessage, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    check.onError(Const.getInstance()!!.networkErrorMessage, true)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                check.onError(Const.getInstance()!!.networkErrorMessage, true)
            }
        })
    }

    /**
     * Parse server response and create VideoModel object
     *
     * @param response response
     */
    internal fun parseVideos(
        response: String,
        check: ApiDelegateWithLoadmoreCheck<VideoModel>
    ) {
        // Non-array text makes this constructor throw, and every caller shown catches the
        // exception. Example: a three-element array whose second element is a string yields two
        // models and one onSuccess call.
        val jsonArray = JSONArray(response)
        val length = jsonArray.length()
        if (length > 0) {
            val list = ArrayList<VideoModel>()
            var jsonObject: JSONObject?
            var model: VideoModel?
            for (i in 0 until length) {
                // optJSONObject returns null for elements that are not objects, and those are
                // skipped.
                jsonObject = jsonArray.optJSONObject(i)
                if (jsonObject != null) {
                    model = parseVideo(jsonObject)
                    if (model != null)
                        list.add(model)
                }
            }
            // At least one model gives onSuccess; otherwise noDataMessage goes out with false.
            if (list.size > 0)
                check.onSuccess(list)
            else
                check.onError(Const.getInstance()!!.noDataMessage, false)
        } else
            check.onError(Const.getInstance()!!.noDataMessage, false)
    }

    /**
     * Parse server json object and create VideoModel object
     *
     * @param jsonObject jsonObject from server response
     * @return VideoModel
     */
    private fun parseVideo(jsonObject: JSONObject): VideoModel? {
        // Each model gets the rowVideo view type and an empty title.
        val videoModel = VideoModel(Const.getInstance()!!.rowVideo)
        try {
            // optInt gives 0 when "id" is missing or not a number.
            videoModel.videoId = jsonObject.optInt("id")
            videoModel.videoTitle = ""
            // isFavorite is only overwritten when "review" is present and non-null; otherwise the
            // VideoModel default stays.
            if (jsonObject.has("review")
                && !jsonObject.isNull("review")) {
                videoModel.isFavorite = jsonObject.optBoolean("review")
            }
            // position receives the download count.
            videoModel.position = jsonObject.optInt("downloads")
            var thumbUrl = jsonObject.optString("thumbnail")
            // Removes the cache segment, so "x/uploads/cache/image_thumb_api/a.jpg" becomes
            // "x/a.jpg"; a missing thumbnail gives an empty string.
            if (thumbUrl.contains("/uploads/cache/image_thumb_api"))
                thumbUrl = thumbUrl.replace("/uploads/cache/image_thumb_api", "")
            videoModel.thumbImage = thumbUrl

            videoModel.videoPath = jsonObject.optString("video")
        } catch (e: Exception) {
            e.printStackTrace()
            // A null result is skipped by parseVideos.
            return null
        }

        return videoModel
    }

    companion object {
        @Volatile
        private var instance: GetVideoList? = null

        fun getInstance(): GetVideoList? {
            if (instance == null){
                // Double-checked locking: the second null check inside the lock stops two threads
                // that both saw null from creating two instances, and @Volatile makes the
                // assignment visible to other threads.
                synchronized(GetVideoList::class.java){
                    if (instance == null) instance = GetVideoList()
                }
            }
            return instance
        }
    }
}
