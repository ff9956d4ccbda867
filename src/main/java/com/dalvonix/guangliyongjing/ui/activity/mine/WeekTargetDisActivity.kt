/*
 * Shows a weekly distance goal. It reads this week's completed distance, target and swim count
 * from the launching Intent and fills a progress circle and summary texts. It then pages week
 * records from the server into a RecyclerView of header and detail rows. Every successful page is
 * appended to listAll, and the adapter's backing list is rebuilt from all of listAll by
 * disposeData. page counts the requests sent. A top-bar menu can reset the target in
 * SetTargetActivity or delete it on the server, and both paths close this screen.
 */
package com.dalvonix.guangliyongjing.ui.activity.mine

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.WeekTargetAdapter
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.bean.WeekTargetDisBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.shehuan.nicedialog.BaseNiceDialog
import com.shehuan.nicedialog.NiceDialog
import com.shehuan.nicedialog.ViewConvertListener
import com.shehuan.nicedialog.ViewHolder

import kotlinx.android.synthetic.main.activity_week_target_dis.*

import org.greenrobot.eventbus.EventBus

class WeekTargetDisActivity : BaseActivity() {

    override fun bindLayout(): Int {
        return R.layout.activity_week_target_dis
    }

    /**
     * Read from the Intent and used only as the divisor for the per-swim average. Zero is handled
     * separately.
     */
    private var swimming_number = 0
    /**
     * Backing list handed to the adapter by reference in createAdapter. It is cleared and refilled
     * in place, so the adapter sees each rebuild after notifyDataSetChanged.
     */
    val list = mutableListOf<Map<String, String>>()
    /**
     * Holds this week's header and rows during a rebuild.
     */
    private val list1 = mutableListOf<Map<String, String>>()
    /**
     * Holds the group being built for one non-current week label during a rebuild. It must be
     * empty when disposeData starts, because an empty list2 marks the first such entry.
     */
    private val list2 = mutableListOf<Map<String, String>>()

    /**
     * Never cleared here, so each rebuild covers every page loaded so far.
     */
    val listAll = mutableListOf<WeekTargetDisBean.DataBean>()

    var adapter: WeekTargetAdapter? = null

    /**
     * Page number sent with the next request. It starts at 1 and goes up after every successful
     * response, even an empty one.
     */
    var page = 1

    private var week_distance_complete = ""
    private var week_dis = ""
    private var week_dis_complete = ""

    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)

        topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        topBar.updateBottomDivider(0, 0, 0, R.color.titleBg)
        topBar.setTitle(getString(R.string.en_tips_58))
            .setTextColor(ColorUtils.getColor(R.color.white))
        topBar.addLeftImageButton(R.mipmap.left_icon, 0).setOnClickListener {
            finish()
        }

        topBar.addRightImageButton(R.mipmap.more_icon, 0).setOnClickListener {
            showMoreDialog()
        }

        if (intent != null) {
            week_dis_complete = intent.getStringExtra("complete").toString()
            week_dis = intent.getStringExtra("target").toString()

            week_distance_complete = intent.getStringExtra("distance").toString()
            swimming_number = intent.getIntExtra("swimming_number", 0)

            tvCalComplete.text = week_dis_complete + "m"

            if (week_dis.isNotEmpty()) {
                val target = week_dis.toInt()

                // Integer percent: 300 completed of a 1000 target gives 30. Meeting or passing the
                // target shows a full circle.
                if (target > week_dis_complete.toInt()) {
                    val percent = week_dis_complete.toInt() * 100 / target
                    cpvEnergy.setPercentage(percent)
                } else {
                    cpvEnergy.setPercentage(100f)
                }
            }

            tvWeekLength.text = "$week_distance_complete m"

            // Integer average per swim: 1500 over 3 swims shows "500 m". Zero swims shows "0 m"
            // instead of dividing by zero.
            tvWeekCal.text =
                if (swimming_number == 0) {
                    "0 m"
                } else {
                    "${week_dis_complete.toInt() / swimming_number} m"
                }
        }

        // Only load-more is enabled, so reaching the end of the list fetches the next page.
        // onRefresh would restart from page 1.
        smart.setEnableRefresh(false)
        smart.setEnableLoadMore(true)
        smart.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getWeekTarget(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                getWeekTarget(true)
            }
        })

        createAdapter()
        // Called after createAdapter because the success callback dereferences adapter with !!.
        getWeekTarget(true)
    }

    private fun createAdapter() {
        adapter = WeekTargetAdapter(list, this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    private fun getWeekTarget(isRefresh: Boolean) {
        // Request body: the user token and the current page, serialized to JSON.
        val map: MutableMap<String?, String?> = HashMap()
        map["user-token"] = MyApplication.getUserId(mContext)
        map["page"] = page.toString()

        val json = Gson().toJson(map).toString()

        UserMapper.getWeekTargetDis(json, object : OkGoStringCallBack<WeekTargetDisBean>(
            this,
            WeekTargetDisBean::class.java,
            false
        ) {
            override fun onSuccess2Bean(bean: WeekTargetDisBean) {
                // Stops whichever indicator started this call.
                smart.finishRefresh()
                smart.finishLoadMore()

                val data = bean.data
                // An empty page leaves the shown rows untouched. Otherwise the display lists are
                // cleared first, because disposeData appends to them and would duplicate rows.
                if (data.size != 0) {
                    list.clear()
                    list1.clear()
                    list2.clear()

                    listAll.addAll(data)
                    disposeData(listAll)
                }

                page++

                adapter!!.notifyDataSetChanged()
            }


            override fun onFinish() {
                super.onFinish()
                smart.finishRefresh()
                smart.finishLoadMore()
            }
        })
    }

    /**
     * Requires a non-empty dataList because it reads dataList[0]. Each row map has isTitle "t" for
     * headers and "f" for detail rows, plus left and right texts and the week label in blue_str.
     * Only headers carry num_complete.
     */
    fun disposeData(dataList: List<WeekTargetDisBean.DataBean>) {
        val compList = mutableListOf<Map<String, String>>()

        //当前周
        val item1 = mutableMapOf<String, String>()
        item1["isTitle"] = "t"
        item1["left"] = getString(R.string.en_tips_62)
        // The header pairs the completed value from the Intent with the first record's
        // week_distance.
        item1["right"] = week_dis_complete + "/" + dataList[0].week_distance

        item1["blue_str"] = "本周"
        item1["num_complete"] = countWeekComplete("本周").toString()
        list1.add(item1)

        //按周分组：本周放入 list1，其余各周依次放入 compList
        for (entry in dataList) {
            val blue_str = entry.blue_str.toString()
            if (blue_str == "本周") {
                val item2 = mutableMapOf<String, String>()
                item2["isTitle"] = "f"
                item2["left"] = entry.week_name
                item2["right"] = entry.distance.toString() + "m"
                item2["blue_str"] = blue_str
                list1.add(item2)
            } else {
                // An empty list2 means this is the first entry outside the current week, so a new
                // group opens with a title and its first row.
                if (list2.size == 0) {
                    val mapTitle = mutableMapOf<String, String>()

                    mapTitle["isTitle"] = "t"
                    mapTitle["left"] = blue_str
                    // The title shows the label's total over all of listAll against this entry's
                    // week_distance, for example 1200/3000.
                    mapTitle["right"] = countWeekComplete(blue_str).toString() + "/" + entry.week_distance

                    mapTitle["blue_str"] = blue_str
                    mapTitle["num_complete"] = countWeekComplete(blue_str).toString()
                    list2.add(mapTitle)

                    val mapRow = mutableMapOf<String, String>()
                    mapRow["isTitle"] = "f"
                    mapRow["left"] = entry.week_name
                    mapRow["right"] = entry.distance.toString() + "m"
                    mapRow["blue_str"] = blue_str
                    list2.add(mapRow)
                } else {
                    // Grouping needs records sharing a label to arrive together. Labels A, A, B
                    // give title A, two rows, then title B and one row. A label that reappears
                    // later opens a second group.
                    if (list2[list2.size - 1]["blue_str"] == blue_str) {
                        val mapRow = mutableMapOf<String, String>()
                        mapRow["isTitle"] = "f"
                        mapRow["left"] = entry.week_name
                        mapRow["right"] = entry.distance.toString() + "m"
                        mapRow["blue_str"] = blue_str
                        list2.add(mapRow)
                    } else {
                        //把 list2 加入到 compList
                        compList.addAll(list2)

                        // list2 is reused for the next group, so it is emptied after its rows are
                        // copied into compList.
                        list2.clear()
                        val mapTitle = mutableMapOf<String, String>()
                        mapTitle["isTitle"] = "t"
                        mapTitle["left"] = blue_str
                        mapTitle["right"] = countWeekComplete(blue_str).toString() + "/" + entry.week_distance

                        mapTitle["blue_str"] = blue_str
                        mapTitle["num_complete"] = countWeekComplete(blue_str).toString()
                        list2.add(mapTitle)

                        val mapRow = mutableMapOf<String, String>()
                        mapRow["isTitle"] = "f"
                        mapRow["left"] = entry.week_name
                        mapRow["right"] = entry.distance.toString() + "m"

                        mapRow["blue_str"] = blue_str
                        list2.add(mapRow)
                    }
                }
            }
        }

        // The last group is never followed by a label change, so it is flushed here.
        if (list2.size != 0) {
            compList.addAll(list2)
        }

        // The header is always the first item, so size 1 means no row matched this week. The
        // placeholder keeps the section from showing a lone header.
        if (list1.size == 1) {
            //说明没有本周数据
            val item2 = mutableMapOf<String, String>()
            item2["isTitle"] = "f"
            item2["left"] = getString(R.string.en_tips_61)
            item2["right"] = ""
            item2["blue_str"] = "本周"
            list1.add(item2)
        }

        // This week's block comes first, then the other groups in the order their records arrived.
        list.addAll(list1)
        list.addAll(compList)
    }

    //指定周完成的米数
    private fun countWeekComplete(week: String): Int {
        // Sums distance over the listAll field, not over the list passed to disposeData. A label
        // with no records gives 0. Distances 500 and 700 under one label give 1200.
        var itemComplete = 0

        for (entry in listAll) {
            if (entry.blue_str == week) {
                itemComplete += entry.distance
            }
        }

        return itemComplete
    }

    /**
     * Reset opens SetTargetActivity and closes this screen. Delete opens a confirmation dialog,
     * and each choice also dismisses the menu.
     */
    private fun showMoreDialog() {
        NiceDialog.init().setLayoutId(R.layout.popup_target_more)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<View>(R.id.tvRest).setOnClickListener {
                        startActivity(Intent(this@WeekTargetDisActivity, SetTargetActivity::class.java))
                        finish()
                        dialog.dismiss()
                    }

                    holder.getView<View>(R.id.tvDelete).setOnClickListener {
                        showDeleteDialog()
                        dialog.dismiss()
                    }
                }
            })
            .setDimAmount(0.3f)
            .setGravity(Gravity.CENTER)
            .setOutCancel(true)
            .show(supportFragmentManager)
    }

    /**
     * Only the confirm button deletes. Cancel just closes the dialog.
     */
    private fun showDeleteDialog() {
        NiceDialog.init().setLayoutId(R.layout.popup_target_delete)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<View>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }

                    holder.getView<View>(R.id.tvConfirm).setOnClickListener {
                        deleteTarget()
                        dialog.dismiss()
                    }
                }
            })
            .setDimAmount(0.3f)
            .setGravity(Gravity.CENTER)
            .setOutCancel(true)
            .show(supportFragmentManager)
    }

    private fun deleteTarget() {
        // On success it shows the server's message, posts the string "isRefresh" on the default
        // EventBus for any String subscribers, then closes the screen. No failure handling is
        // defined here.
        UserMapper.deleteTarget(object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, false) {
            override fun onSuccess2Bean(bean: BaseBean) {
                Toast.makeText(this@WeekTargetDisActivity, bean.msg, Toast.LENGTH_SHORT).show()
                EventBus.getDefault().post("isRefresh")
                finish()
            }
        })
    }
}
