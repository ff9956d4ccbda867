/*
 * Shows the weekly target screen: summary figures from intent extras, a circular percentage and a
 * paged list of records grouped by their blue_str label. startAction reads the extras, sets up the
 * top bar and the load-more layout, creates the adapter over list, and then requests the first
 * page. Each successful page is appended to listAll, and disposeData rebuilds list from every page
 * loaded so far. The more menu either opens SetTargetActivity or, after a confirmation, deletes
 * the target, posts "isRefresh" on EventBus and closes the screen.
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
import com.dalvonix.guangliyongjing.bean.WeekTargetTimeBean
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
import kotlinx.android.synthetic.main.activity_week_target_time.*
import org.greenrobot.eventbus.EventBus

class WeekTargetTimeActivity : BaseActivity() {
    var adapter: WeekTargetAdapter? = null


    /**
     * Read from the "swimming_number" extra and used only as the divisor for the per-session
     * figure; zero is handled separately so it never divides.
     */
    private var swimming_number = 0

    override fun bindLayout(): Int {
        return R.layout.activity_week_target_time

    }

    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        topBar.updateBottomDivider(0, 0, 0, R.color.titleBg)
        topBar.setTitle(getString(R.string.en_tips_58)).setTextColor(ColorUtils.getColor(R.color.white))
        topBar.addLeftImageButton(R.mipmap.left_icon, 0).setOnClickListener { finish() }
        topBar.addRightImageButton(R.mipmap.more_icon, 0).setOnClickListener { showMoreDialog() }
        if (intent != null) {
            week_time_complete = intent.getStringExtra("complete").toString()
            week_time = intent.getStringExtra("target").toString()
            week_distance_complete = intent.getStringExtra("distance").toString()
            swimming_number = intent.getIntExtra("swimming_number", 0)
            tvCalComplete.text = week_time_complete + "m"
            if (week_time.isNotEmpty()) {
                // Integer percentage: a completed value of 450 against a target of 1000 gives 450
                // * 100 / 1000 = 45. A completed value at or above the target is capped at 100.
                val target = week_time.toInt()
                if (target > week_time_complete.toInt()) {
                    val percent = week_time_complete.toInt() * 100 / target
                    cpvEnergy.setPercentage(percent)
                } else {
                    cpvEnergy.setPercentage(100f)
                }
            }
            tvWeekLength.text = "$week_distance_complete m"
            // Average per session, using integer division: a completed value of 450 over 3
            // sessions shows "150 min". With 0 sessions it shows "0 min".
            tvWeekCal.text = (if (swimming_number == 0) "0" else "${week_time_complete.toInt() / swimming_number}") + " min"
        }
        // Pull-to-refresh is off, so in practice only onLoadMore fires, and it requests whatever
        // page currently holds.
        smart.setEnableRefresh(false)
        smart.setEnableLoadMore(true)
        smart.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                getWeekTarget(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getWeekTarget(false)
            }
        })
        // The adapter must exist before the first request, because onSuccess2Bean dereferences it
        // with !!.
        createAdapter()
        getWeekTarget(true)
    }

    private fun createAdapter() {
        // The adapter is given list, and disposeData refills that same object rather than
        // reassigning it. notifyDataSetChanged then redraws from it.
        adapter = WeekTargetAdapter(list, this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

    }


    /**
     * Rows shown by the adapter. Each row is a map with "isTitle" ("t" for a header, "f" for an
     * item), "left", "right" and "blue_str"; headers also carry "num_complete".
     */
    var list = mutableListOf<Map<String, String>>()
    /**
     * Working section for "本周" records: its header plus its item rows.
     */
    var list1 = mutableListOf<Map<String, String>>()
    /**
     * Working run for the current non-"本周" label. It is flushed into groupList when the label
     * changes.
     */
    var list2 = mutableListOf<Map<String, String>>()
    /**
     * Raw records from every page loaded so far. Totals are computed from this, and disposeData
     * rebuilds all rows from it.
     */
    var listAll = mutableListOf<WeekTargetTimeBean.DataBean>()
    /**
     * Next page to request. It starts at 1 and goes up after every successful response.
     */
    var page = 1
    private var week_time_complete = ""
    private var week_time = ""
    private var week_distance_complete = ""

    /**
     * Sends the user token and the current page as a JSON body. Passing true or false does not
     * change the request itself.
     */
    private fun getWeekTarget(isRefresh: Boolean) {
        val map = HashMap<String, String>()
        map["user-token"] = MyApplication.getUserId(mContext)
        map["page"] = page.toString()
        val json = Gson().toJson(map).toString()
        UserMapper.getWeekTargetTime(json, object : OkGoStringCallBack<WeekTargetTimeBean>(this, WeekTargetTimeBean::class.java, false) {
            // Stops both refresh and load-more indicators whatever the outcome.
            override fun onFinish() {
                super.onFinish()
                smart.finishRefresh()
                smart.finishLoadMore()
            }

            override fun onSuccess2Bean(bean: WeekTargetTimeBean) {
                smart.finishRefresh()
                smart.finishLoadMore()
                val dataList = bean.data
                // An empty page leaves the rows as they were. Otherwise all three row lists are
                // cleared and rebuilt from listAll, so rows from earlier pages are not duplicated.
                if (dataList.size != 0) {
                    list.clear()
                    list1.clear()
                    list2.clear()
                    listAll.addAll(dataList)
                    disposeData(listAll)
                }
                // Advances even after an empty page, so the next load-more asks for the following
                // page.
                page++
                adapter!!.notifyDataSetChanged()
            }
        })
    }

    /**
     * Rebuilds the adapter rows from every page loaded so far: the "本周" header and rows first,
     * then one header per run of other labels. groupList collects the other groups; this.list
     * is what the adapter shows. dataList[0] is safe only because the caller skips empty pages.
     */
    fun disposeData(dataList: List<WeekTargetTimeBean.DataBean>) {
        val groupList = ArrayList<Map<String, String>>()
        val map0 = HashMap<String, String>()
        map0["isTitle"] = "t"
        map0["left"] = getString(R.string.en_tips_62)
        // Completed value from the intent over the week_time of the first loaded record.
        map0["right"] = week_time_complete + "/" + dataList[0].week_time
        map0["blue_str"] = "本周"
        map0["num_complete"] = countWeekComplete("本周").toString()
        list1.add(map0)

        for (data in dataList) {
            // Records with "本周" go into the fixed first section. Every other label forms runs of
            // consecutive records.
            val blue_str  = data.blue_str.toString()
            if (blue_str == "本周") {
                val map = HashMap<String, String>()
                map["isTitle"] = "f"
                map["left"] = data.week_name
                map["right"] = "${data.time}min"
                map["blue_str"] = blue_str
                list1.add(map)
            }else{
                // A header is created only when a label starts a new run. For example, the labels
                // A, A, B, A give: header A with two rows, header B with one row, then header A
                // again with one row.
                if (this.list2.size == 0) {
                    val map0 = HashMap<String, String>()
                    map0["isTitle"] = "t"
                    map0["left"] = blue_str
                    // The header total comes from countWeekComplete over all of listAll. A label
                    // that appears again after a different label therefore shows the same total in
                    // each of its headers.
                    map0["right"] = "${countWeekComplete(blue_str)}/${data.week_time}"
                    map0["blue_str"] = blue_str
                    map0["num_complete"] = countWeekComplete(blue_str).toString()
                    this.list2.add(map0)
                    val map = HashMap<String, String>()
                    map["isTitle"] = "f"
                    map["left"] = data.week_name
                    map["right"] = "${data.time}min"
                    map["blue_str"] = blue_str
                    this.list2.add(map)
                } else if ( list2[this.list2.size - 1]["blue_str"]== blue_str) {
                    val map = HashMap<String, String>()
                    map["isTitle"] = "f"
                    map["left"] = data.week_name
                    map["right"] = "${data.time}min"
                    map["blue_str"] = blue_str
                    this.list2.add(map)

                } else {
                    // The previous run is complete. It is moved into groupList before list2 is
                    // reused for the new label.
                    groupList.addAll(this.list2)
                    this.list2.clear()
                    val map0 = HashMap<String, String>()
                    map0["isTitle"] = "t"
                    map0["left"] = blue_str
                    map0["right"] = "${countWeekComplete(blue_str)}/${data.week_time}"
                    map0["blue_str"] = blue_str
                    map0["num_complete"] = countWeekComplete(blue_str).toString()
                    this.list2.add(map0)
                    val map = HashMap<String, String>()
                    map["isTitle"] = "f"
                    map["left"] = data.week_name
                    map["right"] = "${data.time}min"
                    map["blue_str"] = blue_str
                    this.list2.add(map)
                }
            }
        }
        // The loop leaves the last run in list2, so it is flushed here.
        if (this.list2.size != 0) {
            groupList.addAll(this.list2)
        }
        // A size of 1 means only the "本周" header was added. A placeholder item with the en_tips_61
        // text and an empty right side is added so the section is not empty.
        if (list1.size == 1) {
            val map = HashMap<String, String>()
            map["isTitle"] = "f"
            map["left"] = getString(R.string.en_tips_61)
            map["right"] = ""
            map["blue_str"] = "本周"
            list1.add(map)
        }

        // list was cleared by the caller. The "本周" section comes first, then the other groups in
        // the order they were met.
        this.list.addAll(list1)
        this.list.addAll(groupList)

    }


    /**
     * Sums time over listAll records whose blue_str equals week, and returns 0 if none match. For
     * example, "本周" records with times 30 and 45 give 75.
     */
    private fun countWeekComplete(week: String): Int {
        var num = 0
        for (data in listAll) {
            if (data.blue_str == week) {
                num += data.time
            }
        }
        return num

    }

    /**
     * Menu choices: reset opens SetTargetActivity and closes this screen; delete opens the
     * confirmation dialog. Both dismiss the menu, and tapping outside it cancels.
     */
    private fun showMoreDialog() {
        NiceDialog.init()
                .setLayoutId(R.layout.popup_target_more)
                .setConvertListener(object : ViewConvertListener() {
                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                        holder.getView<View>(R.id.tvRest).setOnClickListener {
                            startActivity(Intent(this@WeekTargetTimeActivity, SetTargetActivity::class.java))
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
     * Only the confirm button calls deleteTarget. Cancel just dismisses the dialog.
     */
    private fun showDeleteDialog() {
        NiceDialog.init()
                .setLayoutId(R.layout.popup_target_delete)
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

    /**
     * Closing the screen happens only in the success callback. The server message is shown, and
     * "isRefresh" is posted on the default EventBus for any subscribers before the screen closes.
     */
    private fun deleteTarget() {
        UserMapper.deleteTarget(object :
                OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, false) {

            override fun onSuccess2Bean(bean: BaseBean) {
                Toast.makeText(this@WeekTargetTimeActivity, bean.msg, Toast.LENGTH_SHORT).show()
                EventBus.getDefault().post("isRefresh")
                finish()
            }
        })
    }


}
