/*
 * Turns a Retrofit response into an UpdateModel and hands it to the delegate, which must be
 * assigned before the call is enqueued. Transport failures, unparseable JSON and a missing data or
 * json object report the network error message. A missing body or a bad app_update block reports
 * the no-data message.
 */
package com.pelberel.appsio.modelList

import com.pelberel.appsio.model.UpdateModel
import com.pelberel.appsio.serviceHalper.ModelDelegate
import com.pelberel.appsio.utils.Const
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetUpdatesCallback : Callback<ResponseBody> {
    lateinit var delegate: ModelDelegate.ApiSingleDelegate<UpdateModel>

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        delegate.onError(Const.getInstance()!!.networkErrorMessage)
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        try {
            val data = response.body()?.string()
            if (data != null) {

                val json = JSONObject(data)
                // A missing data or json object throws here and reaches the outer catch; a missing
                // app_update leaves objUpdate null, which then fails inside the inner try.
                val objUpdate = json.optJSONObject("data").optJSONObject("json").optJSONObject("app_update")

                try {

                    val updateModel = UpdateModel()
                    // optString turns a numeric 12 into "12" before parsing; an absent key gives
                    // "", which fails to parse and reports no data.
                    updateModel.appVersionCode = Integer.parseInt(objUpdate.optString("app_ver_code"))
                    updateModel.updateMessage = objUpdate.optString("update_message")
                    updateModel.updateUrl = objUpdate.optString("update_url")
                    updateModel.isForceUpdate = objUpdate.optBoolean("is_force_update")


                    delegate.onSuccess(updateModel)
                } catch (e: Exception) {
                    e.printStackTrace()

                    delegate.onError(Const.getInstance()!!.noDataMessage)
                }

            } else {
                delegate.onError(Const.getInstance()!!.noDataMessage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            delegate.onError(Const.getInstance()!!.networkErrorMessage)
        }

    }
}
