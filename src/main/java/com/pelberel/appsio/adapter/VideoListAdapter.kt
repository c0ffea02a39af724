/*
 * Backs a RecyclerView with a list of VideoModel that the caller owns, where each item's
 * orientation picks both the layout to inflate and how the row is bound. Video rows load a
 * thumbnail with Glide, show a formatted count and open DetailVideoActivity with the model and
 * this list's videoType. In saved or liked lists they also offer a remove button that deletes the
 * file or the favorite and then calls the removal listener. The loading row is one marker model
 * that showLoading appends and hideLoading removes. Ad rows read ads pooled in ApplicationClass,
 * which onAdsLoaded fills, and the rate row opens the store page and then removes itself.
 */
package com.pelberel.appsio.adapter

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelberel.appsio.ApplicationClass
import com.pelberel.appsio.DetailVideoActivity
import com.pelberel.appsio.R
import com.pelberel.appsio.dataHalper.DatabaseHandler
import com.pelberel.appsio.model.VideoModel
import com.pelberel.appsio.serviceHalper.ModelDelegate
import com.pelberel.appsio.utils.Const
import com.pelberel.appsio.utils.MyPreference
import com.pelberel.appsio.utils.Utils
import java.io.File

/**
 * The video grid's adapter. An item's view type is its orientation, one of Const's row types: rowVideo,
 * rowLoading, rowAd, rowRate (the rate-the-app row), rowPromoBanner. The list is shared with the caller.
 */
class VideoListAdapter(
    private val activity: FragmentActivity,
    private val videos: ArrayList<VideoModel>,
    private val videoType: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The `!!` makes construction throw if Const.getInstance() returns null.
     */
    private val const = Const.getInstance()!!
    /**
     * A single marker that showLoading and hideLoading find with contains and indexOf, so
     * showLoading never appends this same marker twice.
     */
    private val loadingModel = VideoModel(const.rowLoading)
    /**
     * Stays null until set; removals still delete the file or favorite, but nothing is told to
     * reload.
     */
    private var itemRemovedListener: ModelDelegate.ItemRemovedLisater? = null

    init {
        // Ads loaded before this list existed are taken now.
        onAdsLoaded()
    }

    fun setOnItemRemovedListener(listener: ModelDelegate.ItemRemovedLisater) {
        itemRemovedListener = listener
    }

    /**
     * The orientation field doubles as the RecyclerView view type.
     */
    fun getViewType(position: Int): Int = videos[position].orientation

    override fun getItemViewType(position: Int): Int = getViewType(position)

    override fun getItemCount(): Int = videos.size

    /**
     * The marker goes at the end, and the index is taken after the add: with 30 videos it is
     * inserted and announced at position 30.
     */
    fun showLoading() {
        if (!videos.contains(loadingModel)) {
            videos.add(loadingModel)
            notifyItemInserted(videos.size - 1)
        }
    }

    /**
     * When the marker is absent, indexOf gives -1 and nothing happens, so calling this twice is
     * harmless.
     */
    fun hideLoading() {
        val index = videos.indexOf(loadingModel)
        if (index >= 0) {
            videos.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * Moves the Facebook ads loaded since into ApplicationClass, where the ad slots look for them.
     */
    fun onAdsLoaded() {
        // Returns quietly if the app or the ads manager is missing; a later call picks up the ads
        // instead.
        val app = ApplicationClass.getInstance() ?: return
        val manager = app.nativeAdsManager ?: return
        // Drains the manager into the shared pool, stopping at the first null ad even if isLoaded
        // still reports true. Each call appends to the pool and never clears it.
        while (manager.isLoaded()) {
            val ad = manager.nextNativeAd() ?: break
            app.facebookNativeAds.add(ad)
        }
    }

    /**
     * An unknown view type gets an empty plain View. onBindViewHolder has no branch for such a
     * row, so it stays blank; the loading row is inflated and never bound.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            const.rowVideo -> R.layout.item_video
            const.rowLoading -> R.layout.item_loading
            const.rowAd -> R.layout.item_ad
            const.rowRate -> R.layout.item_rate
            const.rowPromoBanner -> R.layout.item_promo_banner
            else -> return object : RecyclerView.ViewHolder(View(activity)) {}
        }
        return Holder(LayoutInflater.from(activity).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = videos[position]
        when (model.orientation) {
            const.rowVideo -> bindVideo(holder.itemView, model)
            const.rowAd -> bindAd(holder.itemView, position)
            const.rowRate -> holder.itemView.setOnClickListener { rateApp(model) }
            const.rowPromoBanner -> bindPromoBanner(holder.itemView)
        }
    }

    /**
     * Views are looked up by id on every bind because Holder keeps no references.
     */
    private fun bindVideo(view: View, model: VideoModel) {
        Glide.with(activity).load(model.thumbImage).into(view.findViewById<ImageView>(R.id.imgThumb))
        // The count shown is the model's position field, not the row index.
        view.findViewById<TextView>(R.id.txtDownloadCount).text =
            Utils.getInstance()!!.formatCount(model.position.toLong())
        // The listener captures this row's model; DetailVideoActivity reads the same
        // "extra_from_identofyer" key, as the tests show.
        view.setOnClickListener {
            val intent = Intent(activity, DetailVideoActivity::class.java)
            intent.putExtra(const.extraVideoModeKey, model)
            intent.putExtra("extra_from_identofyer", videoType)
            activity.startActivity(intent)
        }

        val imgRemove = view.findViewById<ImageView>(R.id.imgRemove)
        // Both branches set visibility because recycled holders keep whatever the last bind left.
        if (videoType == const.typeSaved || videoType == const.typeLiked) {
            imgRemove.visibility = View.VISIBLE
            imgRemove.setOnClickListener { removeVideo(model) }
        } else {
            imgRemove.visibility = View.GONE
        }
    }

    /**
     * Saved lists delete the file at videoPath (nothing if it is null), and other lists delete the
     * favorite by videoId. The list itself is not edited here; the listener's owner reloads it, as
     * DrawerTest checks.
     */
    private fun removeVideo(model: VideoModel) {
        if (videoType == const.typeSaved) {
            model.videoPath?.let { File(it).delete() }
        } else {
            DatabaseHandler(activity).removeFavorite(model.videoId)
        }
        itemRemovedListener?.onItemRemoved()
    }

    /**
     * Shows a loaded Facebook ad, else an Appnext one; with neither the slot stays collapsed.
     */
    private fun bindAd(view: View, position: Int) {
        // Throws if there is no ApplicationClass instance.
        val app = ApplicationClass.getInstance()!!
        val content = view.findViewById<View>(R.id.layoutAdContent)
        val title = view.findViewById<TextView>(R.id.txtAdTitle)
        // Reset to VISIBLE first, since a recycled holder may have been collapsed by an earlier
        // bind.
        content.visibility = View.VISIBLE
        if (app.facebookNativeAds.isNotEmpty()) {
            // The row position cycles through the pool: with 3 ads, position 7 shows ad 7 % 3 = 1.
            val ad = app.facebookNativeAds[position % app.facebookNativeAds.size]
            title.text = ad.getAdHeadline()
            ad.registerViewForInteraction(content)
        } else if (app.appnextNativeAds.isNotEmpty()) {
            val ad = app.appnextNativeAds[position % app.appnextNativeAds.size]
            title.text = ad.getAdTitle()
            ad.registerClickableViews(content)
        } else {
            content.visibility = View.GONE
        }
    }

    /**
     * Tries the market: address first and falls back to the web store page when no activity
     * handles it. It then records that rating was done and drops this row.
     */
    private fun rateApp(model: VideoModel) {
        try {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.tiktok.video.status"))
            )
        } catch (unused: ActivityNotFoundException) {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.tiktok.video.status"))
            )
        }
        val preference = MyPreference.getInstance()!!
        preference.saveBoolean(preference.rateIsNaverKey, true)
        // Looks the row up again by model, since positions may have shifted since binding; if the
        // row is already gone, nothing happens.
        val index = videos.indexOf(model)
        if (index >= 0) {
            videos.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    private fun bindPromoBanner(view: View) {
        val content = view.findViewById<View>(R.id.layoutPromoContent)
        // Only the first banner in the pool is ever shown.
        val banner = ApplicationClass.getInstance()!!.promoBanners.firstOrNull()
        if (banner == null) {
            // Collapsed on each bind that has no banner, so a recycled view does not keep showing
            // an old one.
            content.visibility = View.GONE
            return
        }
        content.visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.txtPromoTitle).text = banner.title
        Glide.with(activity).load(banner.imageUrl).into(view.findViewById<ImageView>(R.id.imgPromoBanner))
        view.setOnClickListener {
            // A null or empty clickUrl makes the tap do nothing; an address no activity can open
            // is only logged.
            if (!banner.clickUrl.isNullOrEmpty()) {
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(banner.clickUrl)))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * A plain holder with no cached views.
     */
    private class Holder(view: View) : RecyclerView.ViewHolder(view)
}
