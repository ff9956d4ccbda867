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
    private var list: MutableList<SwimDetailBean.DataBean.InfoBean.DataArrsBean> = ArrayList()

    // Consecutive "DR" entries are merged into one row; timeMax is the largest minutes*60+seconds+strokes value
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBB(pos: String) {
        // An empty payload changes nothing. The rows of an earlier event are cleared first.
        if (pos.isNotEmpty()) {
            list.clear()

            var fromJson: SwimDetailBean = Gson().fromJson(pos, SwimDetailBean::class.java)
            var data_arrs = fromJson.data.info.data_arrs
            val arrayList = ArrayList<SwimDetailBean.DataBean.InfoBean.DataArrsBean>()
            var timeMax = 0
            for (i in data_arrs.indices) {
                val aBean = data_arrs[i]
                val strokeNum = aBean.strokeNum
                // strokeNum counts only on swim rows; an empty or non-numeric one reads as 0.
                val strokeCount = strokeNum.toIntOrNull() ?: 0
                val sArr = aBean.time.toString().split(":")
                var oneTime: Int
                // Only a three-part time on a swim row counts. For "1:30:00" with 20 strokes, the
                // score is 1*60+30+20 = 110. Rest and drill rows score 0.
                if (sArr.size == 3 && aBean.post != "REST休息" && aBean.post != "DR训练") {
                    val m = sArr[0].toInt()
                    val s = sArr[1].toInt()
                    sArr[2].toInt()
                    val time = m * 60 + s
                    oneTime = time + strokeCount
                } else {
                    oneTime = 0
                }

                if (oneTime > timeMax) {
                    timeMax = oneTime
                }

                // Consecutive drill rows are buffered and flushed as one row, either when a
                // non-drill row arrives or at the last index.
                if (aBean.post == "DR训练") {
                    arrayList.add(aBean)
                    if (i == data_arrs.size - 1) {
                        val drSwimData = getDRSwimData(arrayList)
                        list.add(drSwimData)
                        arrayList.clear()
                    }
                } else {
                    if (arrayList.size > 0) {
                        val drSwimData = getDRSwimData(arrayList)
                        list.add(drSwimData)
                        arrayList.clear()
                    }
                    list.add(aBean)
                }
            }
            createAdapter(timeMax)
        }
    }

    private fun getDRSwimData(arrayList: MutableList<SwimDetailBean.DataBean.InfoBean.DataArrsBean>): SwimDetailBean.DataBean.InfoBean.DataArrsBean {
        return if (arrayList.size == 1) {
            arrayList[0]
        } else {
            val aBean = SwimDetailBean.DataBean.InfoBean.DataArrsBean()
            // Rows numbered 3, 4 and 5 merge into "3~5". Every other field comes from the first
            // row, and a single row is returned unchanged.
            aBean.number = arrayList[0].number + "~" + arrayList[arrayList.size - 1].number
            aBean.unit = arrayList[0].unit
            aBean.post = arrayList[0].post
            aBean.strokeNum = arrayList[0].strokeNum
            aBean.length = arrayList[0].length
            aBean.time = arrayList[0].time
            aBean.type = arrayList[0].type
            aBean
        }
    }

    private fun createAdapter(timeMax: Int) {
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
