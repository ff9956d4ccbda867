/*
 * Builds the rows of a swim-detail list from the same JSON event and hands them to BrightAdapter4
 * together with a scale value. Segments keep their order, except that each run of consecutive
 * drill segments is collapsed by getDRSwimData into one row that is placed where the run was. The
 * scale value is computed in the same pass over the segments. Each event replaces the rows and
 * sets a new adapter on the RecyclerView.
 */
package com.dalvonix.guangliyongjing.ui.fragment.bright

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.BrightAdapter4
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.bean.SwimDetailBean
import com.google.gson.Gson
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BrightFragment4 : BaseFragment() {

    private var adapter: BrightAdapter4? = null
    /**
     * Rows shown by the adapter, rebuilt from scratch on each event.
     */
    private var list: MutableList<SwimDetailBean.DataBean.InfoBean.DataArrsBean> = ArrayList()

    // Consecutive "DR" entries are merged into one row; timeMax is the largest minutes*60+seconds+strokes value
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSwimDetail(json: String) {
        // An empty payload changes nothing. The rows of an earlier event are cleared first.
        if (json.isNotEmpty()) {
            list.clear()

            var bean: SwimDetailBean = Gson().fromJson(json, SwimDetailBean::class.java)
            var segments = bean.data.info.data_arrs
            // Drill segments waiting to be merged; it is flushed into list when a non-drill
            // segment arrives or when the last segment is reached.
            val drillRun = ArrayList<SwimDetailBean.DataBean.InfoBean.DataArrsBean>()
            var timeMax = 0
            for (i in segments.indices) {
                val segment = segments[i]
                val strokeNum = segment.strokeNum
                // strokeNum counts only on swim rows; an empty or non-numeric one reads as 0.
                val strokeCount = strokeNum.toIntOrNull() ?: 0
                // The time is split on ":" into three fields; e.g. "2:05:30" with 40 strokes gives
                // 2 * 60 + 5 = 125, plus 40, so the score is 165. The third field does not count
                // toward the score.
                val timeFields = segment.time.toString().split(":")
                var score: Int
                // Rest rows, drill rows and times without exactly three fields score 0, so they
                // never raise timeMax.
                if (timeFields.size == 3 && segment.post != "REST休息" && segment.post != "DR训练") {
                    val m = timeFields[0].toInt()
                    val s = timeFields[1].toInt()
                    timeFields[2].toInt()
                    val time = m * 60 + s
                    score = time + strokeCount
                } else {
                    score = 0
                }

                if (score > timeMax) {
                    timeMax = score
                }

                // E.g. BR, DR, DR, FR gives the rows BR, one merged DR and FR; a run that ends the
                // list is flushed here, because no later segment would do it.
                if (segment.post == "DR训练") {
                    drillRun.add(segment)
                    if (i == segments.size - 1) {
                        val drSwimData = getDRSwimData(drillRun)
                        list.add(drSwimData)
                        drillRun.clear()
                    }
                } else {
                    // The pending drill run is flushed before the current segment is added, so the
                    // merged row keeps its place in the order.
                    if (drillRun.size > 0) {
                        val drSwimData = getDRSwimData(drillRun)
                        list.add(drSwimData)
                        drillRun.clear()
                    }
                    list.add(segment)
                }
            }
            createAdapter(timeMax)
        }
    }

    /**
     * Needs a non-empty run, which both callers ensure. A single segment is returned unchanged;
     * for a longer run a new row copies the first segment and sets number to "first~last", e.g.
     * numbers 3, 4 and 5 give "3~5". Length, time and stroke count come from the first segment
     * only and are not summed.
     */
    private fun getDRSwimData(drillRun: MutableList<SwimDetailBean.DataBean.InfoBean.DataArrsBean>): SwimDetailBean.DataBean.InfoBean.DataArrsBean {
        return if (drillRun.size == 1) {
            drillRun[0]
        } else {
            val merged = SwimDetailBean.DataBean.InfoBean.DataArrsBean()
            merged.number = drillRun[0].number + "~" + drillRun[drillRun.size - 1].number
            merged.unit = drillRun[0].unit
            merged.post = drillRun[0].post
            merged.strokeNum = drillRun[0].strokeNum
            merged.length = drillRun[0].length
            merged.time = drillRun[0].time
            merged.type = drillRun[0].type
            merged
        }
    }

    private fun createAdapter(timeMax: Int) {
        // A new adapter is built on each event, and the layout manager is set again along with it.
        adapter = BrightAdapter4(list, mContext, timeMax)

        requireView().findViewById<RecyclerView>(R.id.recycler)
            .setLayoutManager(LinearLayoutManager(mContext))
        requireView().findViewById<RecyclerView>(R.id.recycler).setAdapter(adapter)
    }

    override fun isNeedInitEventBus(): Boolean {
        return true
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_bright_4
    }

    override fun onInitView(savedInstanceState: Bundle?) {
    }

    override fun onInitData() {
    }
}
