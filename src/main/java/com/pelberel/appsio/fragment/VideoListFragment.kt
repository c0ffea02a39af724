/*
 * Shows a two-column, paged grid of videos for one list type, fetched through GetVideoList, with
 * ad, rate and promo-banner marker rows mixed into the same list. onCreateView hands the adapter
 * the shared videos list and sets up span sizes, paging on scroll, swipe-to-refresh and reload
 * after an item is removed. loadVideos is the one fetch path: its callback inserts rowAd markers,
 * appends the page through a runnable posted to the RecyclerView and advances currentPage. The
 * loading and hasMore flags gate paging. Rate and promo rows are prepended at index 0, which
 * shifts every later position by one.
 */
package com.pelberel.appsio.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelberel.appsio.ApplicationClass
import com.pelberel.appsio.R
import com.pelberel.appsio.adapter.VideoListAdapter
import com.pelberel.appsio.model.VideoModel
import com.pelberel.appsio.modelList.GetVideoList
import com.pelberel.appsio.serviceHalper.ModelDelegate
import com.pelberel.appsio.utils.Const
import com.pelberel.appsio.utils.MyPreference
import com.pelberel.appsio.utils.Utils
import com.pelberel.appsio.utils.WrapContentGridLayoutManager

import kotlinx.android.synthetic.main.fragment_video_list.view.*

class VideoListFragment : Fragment() {

    // Assigned in onCreateView; every method that reads it needs the view to have been created
    // first.
    private lateinit var rootView: View
    private var videoType = 0
    // Zero-based page index sent with each request. It goes up by one after each appended page and
    // is reset to 0 by swipe refresh.
    private var currentPage = 0
    private var adapter: VideoListAdapter? = null
    // The same list instance the adapter renders, so each change here is followed by a notify
    // call. It holds videos and marker rows built from row constants.
    private var videos = ArrayList<VideoModel>()
    // Public, and sent with every request, so callers set these before a load starts.
    var tabId = Const.getInstance()!!.unsetValue
    var sortMode = 0

    // True from the start of a request until its page is appended or onError runs;
    // loadMoreIfNeeded does nothing while it is set.
    private var loading = false
    // Changed only by the flag passed to onError, and set back to true by swipe refresh.
    private var hasMore = true
    // Single reused instances, so contains() can tell whether the row is already in the list.
    private var rateModel = VideoModel(Const.getInstance()!!.rowRate)
    private var promoBannerModel = VideoModel(Const.getInstance()!!.rowPromoBanner)
    // Lets showPromoIfNeeded be scheduled once per fragment instance, after the first successful
    // reply.
    private var firstLoad = true

    companion object FACTORY {
        fun newInstance(videoType: Int): VideoListFragment {
            val videoListFragment = VideoListFragment()
            videoListFragment.videoType = videoType
            // Kept in the arguments, which a fragment rebuilt on recreation gets back.
            videoListFragment.arguments = Bundle().apply { putInt("video_type", videoType) }
            return  videoListFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A value in the arguments wins over the field, and the field is the fallback when there
        // are no arguments.
        videoType = arguments?.getInt("video_type") ?: videoType
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_video_list, container, false)

        val gridLayoutManager = WrapContentGridLayoutManager(activity!!, 2)

        // Registered only when nativeAdsManager exists and isLoaded() returns false. The loop targets
        // the rowAd marker rows added in onSuccess.
        if (ApplicationClass.getInstance()?.nativeAdsManager != null && !ApplicationClass.getInstance()?.nativeAdsManager!!.isLoaded()) {
            ApplicationClass.getInstance()?.addAdLoadedListener(object : ApplicationClass.AdLoaded{
                override fun onAdLoaded() {
                    if (adapter != null) {
                        adapter!!.onAdsLoaded()

                        for (i in 0 .. videos.size-1) {
                            if (videos[i].orientation == Const.getInstance()!!.rowAd) {
                                adapter!!.notifyItemChanged(i)
                            }
                        }
                    }
                }

            })
        }


        // The adapter reads videos directly; notify calls elsewhere keep it in step.
        adapter = VideoListAdapter(activity!!, videos, videoType)
        rootView.apply {
            recyclerVideos.layoutManager = gridLayoutManager
            recyclerVideos.adapter = adapter
        }

        // For typeHome and typePopular nothing loads here; loading starts through loadIfEmpty or a
        // swipe refresh.
        if (videoType != Const.getInstance()!!.typeHome && videoType != Const.getInstance()!!.typePopular) {
            loadIfEmpty()
        }

        // Marker and full-row types (rowLoading to rowPromoBanner) span both columns; rowVideo takes
        // one. Any other type gets -1.
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                // Asks the adapter for the type because a position may be a marker row rather than
                // a video.
                val viewType = adapter!!.getViewType(position)
                when (viewType) {
                    Const.getInstance()!!.rowLoading -> return 2
                    Const.getInstance()!!.rowVideo -> return 1
                    Const.getInstance()!!.rowAd, Const.getInstance()!!.rowRate, Const.getInstance()!!.rowPromoBanner -> return 2
                }
                return -1
            }

        })

        // Hides the button before jumping, because a jump does not trigger the hide logic in the
        // scroll listener.
        rootView.imgToTheTop.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                hideScrollToTop()
                rootView.recyclerVideos.scrollToPosition(0)
            }

        })

        // Saved and liked lists get no scroll listener, so they never page and never show the
        // to-top button.
        if (videoType != Const.getInstance()!!.typeSaved && videoType != Const.getInstance()!!.typeLiked) {
            rootView.recyclerVideos.addOnScrollListener(object : RecyclerView.OnScrollListener(){
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val layoutManager = rootView.recyclerVideos.layoutManager
                    // GridLayoutManager extends LinearLayoutManager, so the grid check must come
                    // first or grids would use the linear threshold of 12.
                    if (layoutManager is GridLayoutManager) {
                        val gridLayoutManager: LinearLayoutManager =
                            layoutManager as LinearLayoutManager
                        // findLastVisibleItemPosition returns -1 when nothing is visible, and in
                        // that case the button is left as it is.
                        if (gridLayoutManager.findLastVisibleItemPosition() > 20) {
                            showScrollToTop()
                        } else if (gridLayoutManager.findLastVisibleItemPosition() != -1) {
                            hideScrollToTop()
                        }

                        loadMoreIfNeeded(gridLayoutManager.findLastVisibleItemPosition())
                    } else if (layoutManager is LinearLayoutManager) {
                        val gridLayoutManager: LinearLayoutManager =
                            layoutManager as LinearLayoutManager
                        if (gridLayoutManager.findLastVisibleItemPosition() > 12) {
                            showScrollToTop()
                        } else if (gridLayoutManager.findLastVisibleItemPosition() != -1) {
                            hideScrollToTop()
                        }

                        loadMoreIfNeeded(gridLayoutManager.findLastVisibleItemPosition())
                    }
                }

            })
        }

        if (videoType == Const.getInstance()!!.typeSaved || videoType == Const.getInstance()!!.typeLiked) {
            // When a saved or liked item is removed, the list is emptied and fetched again without
            // the first-load spinner.
            adapter!!.setOnItemRemovedListener(object : ModelDelegate.ItemRemovedLisater{
                override fun onItemRemoved() {
                    videos.clear()
                    adapter!!.notifyDataSetChanged()
                    loadVideos(false, false)
                }

            })
        }

        rootView.swipeToLoadAgain.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Old rows stay on screen until the reply arrives; onSuccess clears them because
                // isForReload is true.
                currentPage = 0
                hasMore = true
                loadVideos(false, true)
            }

        })

        return rootView
    }

    // Runs only for the home list, and only while rateIsNaverKey is false. Each call below the
    // limit adds one to the stored count: calls 1 to 4 store 1 to 4, and from the fifth home load
    // on the rate row is inserted and the count stops growing.
    private fun showPromoIfNeeded() {
        if (videoType == Const.getInstance()!!.typeHome && activity != null){
            val preference = MyPreference.getInstance()!!
            val isRated = preference.getBoolean(preference.rateIsNaverKey, false)!!
            if (!isRated) {
                val rateAppCountKey = preference.getInt(preference.rateAppCountKey, 0)!!
                if (rateAppCountKey > 3) {
                    rootView.recyclerVideos.post(object : Runnable{
                        override fun run() {
                            videos.add(0, rateModel)
                            adapter!!.notifyItemInserted(0)
                            // Every existing row moves down one position, so the whole range is
                            // rebound after the insert at 0.
                            adapter!!.notifyItemRangeChanged(0, videos.size)
                            rootView.recyclerVideos.scrollToPosition(0)
                        }
                    })
                } else {
                    preference.saveInt(preference.rateAppCountKey, preference.getInt(preference.rateAppCountKey, 0)!! + 1)
                }
            }
        }
    }

    // Acts only on an empty list. The banner attempt runs after 500 ms, and the load itself only
    // starts when an adapter exists.
    fun loadIfEmpty() {
        if (videos.size <= 0) {
            Handler().postDelayed({
                insertAdWhenReady()
            }, 500)

            if (adapter != null) {
                loadVideos(true, false)
            }
        }
    }

    private fun insertAdWhenReady() {
        // promoBannerModel is one reused instance, which this check looks for before another insert.
        if (!videos.contains(promoBannerModel)) {
            // With no banners available yet, a listener inserts the banner later without
            // scrolling; otherwise it is inserted at once and scrolled to.
            if (ApplicationClass.getInstance()!!.promoBanners == null || ApplicationClass.getInstance()!!.promoBanners.size <= 0) {
                ApplicationClass.getInstance()!!.addPromoBannerListener(object : ApplicationClass.PromoBannerLoadedListerner{
                    override fun onPromoBannerLoaded() {
                        insertAdModel(false)
                    }

                })
            } else {
                insertAdModel(true)
            }
        }
    }

    private fun insertAdModel(shouldScroll: Boolean) {
        // Posted so the list change and its notify run together on the UI thread, after any edits
        // queued earlier.
        rootView.recyclerVideos.post(object : Runnable{
            override fun run() {
                videos.add(0, promoBannerModel)
                adapter?.notifyItemInserted(0)
                adapter?.notifyItemRangeChanged(0, videos.size)


                if (shouldScroll) {
                    rootView.recyclerVideos.scrollToPosition(0)
                }
            }
        })
    }

    private fun loadMoreIfNeeded(lastItemPosition: Int) {
        // Starts paging when the last visible position is within 4 of the list end; for example,
        // 30 rows with 26 visible gives 30 - 26 = 4, which loads. An empty list never pages here;
        // loadIfEmpty and refresh start it.
        if (((videos.size)-lastItemPosition) <= 4 && hasMore && videos.size > 0 && !loading) {
            loading = true
            // Sets loading here as well, so a second scroll event cannot slip in before loadVideos
            // runs.
            adapter!!.showLoading()
            loadVideos(false, false)
        }
    }

    private fun loadVideos(isFirstLoad: Boolean, isForReload: Boolean) {
        loading = true

        if (isFirstLoad) {
            // The spinner is shown only on a first load, and both callbacks hide it.
            rootView.progressGetVideos.visibility = View.VISIBLE

        }

        rootView.txtError.visibility = View.GONE

        GetVideoList.getInstance()!!.loadVideos(activity!!, videoType, currentPage, tabId, sortMode, object : ModelDelegate.ApiDelegateWithLoadmoreCheck<VideoModel>{
            override fun onSuccess(arrData: ArrayList<VideoModel>) {
                // The insert position is captured before posting and is reset to 0 on reload.
                var itemPosition = videos.size
                var threshod = 0
                val adIndexes = ArrayList<Int>()
                for (i in 0 .. arrData!!.size - 1) {
                    // The counter hits 7 at i = 6 and then restarts at 1, so a 30-item reply marks
                    // indexes 6, 12, 18 and 24.
                    threshod++


                    if (threshod == 7) {
                        adIndexes.add(i)
                        threshod = 1
                    }
                }

                // A reply of exactly 30 items also gets an ad marker at its end.
                if (arrData.size == 30) {
                    adIndexes.add(30)
                }

                // Inserts from the highest index down, so earlier inserts do not move later
                // targets. A 30-item reply becomes 35 rows: six videos, then an ad, and so on,
                // ending with an ad.
                for (i in adIndexes.size - 1 downTo 0) {
                    arrData.add(adIndexes[i], VideoModel(Const.getInstance()!!.rowAd))
                }


                if (isForReload){
                    videos.clear()
                    adapter!!.notifyDataSetChanged()
                    rootView.swipeToLoadAgain.isRefreshing = false
                    itemPosition = 0

                    // After the clear the banner is gone, so it can be inserted again.
                    insertAdWhenReady()
                }

                // The append, notify, page increment and clearing of loading all run in one posted
                // runnable, so currentPage only moves once the rows are really in the list.
                rootView.recyclerVideos.post(object : Runnable{
                    override fun run() {
                        videos.addAll(arrData!!)
                        adapter!!.notifyItemRangeInserted(itemPosition, arrData.size)
                        currentPage += 1
                        loading = false
                        adapter!!.hideLoading()
                        rootView.progressGetVideos.visibility = View.GONE
                    }
                })

                if (firstLoad) {
                    Handler().postDelayed(object : Runnable{
                        override fun run() {
                            showPromoIfNeeded()
                        }

                    }, 200)
                    firstLoad = false
                }
            }

            // hasMore comes from the caller's argument, so an error can stop further paging. The
            // toast is shown only for a swipe refresh.
            override fun onError(message: String, hasMore: Boolean) {
                try {
                    if (activity != null) {
                        this@VideoListFragment.loading = false
                        if (adapter != null) {
                            adapter!!.hideLoading()
                        }
                        this@VideoListFragment.hasMore = hasMore
                        rootView.progressGetVideos.visibility = View.GONE
                        if (isForReload) {
                            rootView.swipeToLoadAgain.isRefreshing = false
                            Utils.getInstance()?.showToast(activity!!, message)
                        }

                        // The empty-state text appears only when nothing has loaded; a failed next
                        // page keeps the existing rows.
                        if (videos.size <= 0) {
                            showEmptyError()
                        }

                    }
                } catch (e : Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    private fun showEmptyError() {
        rootView.txtError.text = "No status found!"
        rootView.txtError.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // The visibility check keeps the pop-in from restarting while the button is shown. It grows
    // from scale 0 to 1 over 100 ms.
    private fun showScrollToTop() {
        if (rootView.imgToTheTop.visibility != View.VISIBLE) {
            rootView.imgToTheTop.scaleX = 0f
            rootView.imgToTheTop.scaleY = 0f
            rootView.imgToTheTop.visibility = View.VISIBLE

            rootView.imgToTheTop.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
        }
    }

    // GONE is set only in the end action, so calls made during the 80 ms shrink start the shrink
    // again instead of returning early.
    private fun hideScrollToTop() {
        if (rootView.imgToTheTop.visibility != View.GONE) {
            rootView.imgToTheTop.animate().scaleX(0f).scaleY(0f).withEndAction(object : Runnable{

                override fun run() {
                    rootView.imgToTheTop.visibility = View.GONE
                }
            }).setDuration(80).start()
        }
    }
}
