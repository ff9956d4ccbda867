/*
 * Shows a weekly calorie target screen. It reads this week's totals from the launching Intent into
 * a progress view and summary text, then pages through the server's weekly records and groups them
 * into sections for WeekTargetAdapter. Each page that has data is appended to listAll, and
 * disposeData rebuilds the flat row list from all pages so far into list, which the adapter holds
 * by reference and which is refilled in place before notifyDataSetChanged. A top-bar menu resets
 * the target in SetTargetActivity or deletes it after a confirmation dialog.
 */
package com.dalvonix.guangliyongjing.ui.activity.mine

import android.content.Intent
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.WeekTargetAdapter
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.bean.WeekTargetBean
import com.dalvonix.guangliyongjing.bean.WeekTargetBean.DataBean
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
import kotlinx.android.synthetic.main.activity_week_target.*
import org.greenrobot.eventbus.EventBus

/*
* 周目标
* */
class WeekTargetCalActivity : BaseActivity() {

    /**
     * Created in createAdapter; the network callback refreshes it through a safe call.
     */
    var adapter: WeekTargetAdapter? = null
    /**
     * Calories burned this week, as passed in the "complete" extra; it also fills the this-week
     * section header.
     */
    private var week_cal_complete:String = ""
    private var week_cal:String = ""
    private var week_distance_complete:String = ""
    private var swimming_number = 0
    /**
     * Rows the adapter shows, shared with it by reference; each row map uses the keys isTitle ("t"
     * header, "f" entry), left, right and blue_str.
     */
    val list = mutableListOf<MutableMap<String, String>>()
    /**
     * Rows for the "本周" (this week) section: one header followed by that week's entries.
     */
    val list1 = mutableListOf<MutableMap<String, String>>()
    /**
     * Buffer for the group currently being built in disposeData; it is flushed into a local list
     * whenever blue_str changes.
     */
    val list2 = mutableListOf<MutableMap<String, String>>()
    /**
     * Every record received from all pages so far; disposeData and countWeekComplete both read it.
     */
    val listAll = mutableListOf<DataBean>()
    /**
     * Next page to request; it starts at 1 and rises after every successful response.
     */
    var page = 1
    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        topBar.setBackgroundColor(resources.getColor(R.color.titleBg))
        topBar.updateBottomDivider(0,0,0,R.color.titleBg)
        topBar.setTitle(getString(R.string.en_tips_58)).setTextColor(resources.getColor(R.color.white))
        topBar.addLeftImageButton(R.mipmap.left_icon, 0).setOnClickListener { finish() }
        topBar.addRightImageButton(R.mipmap.more_icon, 0).setOnClickListener {
            showMoreDialog()
        }
        if (intent!=null){
            week_cal_complete = intent.getStringExtra("complete").toString()
            week_cal = intent.getStringExtra("target").toString()
            week_distance_complete = intent.getStringExtra("distance").toString()
            swimming_number = intent.getIntExtra("swimming_number",0)
            tvCalComplete.text = "${week_cal_complete}cal"
            if (week_cal.isNotEmpty()) {
                // The percentage is integer math, e.g. 300 of 1200 gives 300*100/1200 = 25; once
                // the target is met or passed, the ring shows a full 100.
                if (week_cal.toInt()>week_cal_complete.toInt()){
                    cpvEnergy.setPercentage(week_cal_complete.toInt()*100/week_cal.toInt())
                }else{
                    cpvEnergy.setPercentage(100f)
                }
            }
            tvWeekLength.text = "${week_distance_complete} m"
            // Average calories per swim, integer-divided, e.g. 900 over 3 swims gives 300; zero
            // swims shows "0 cal" so the division never runs on zero.
            tvWeekCal.text = if (swimming_number==0) "0 cal" else "${week_cal_complete.toInt()/swimming_number} cal"
        }
        // Only load-more is enabled, so each pull at the bottom asks for the next page.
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
        getWeekTarget(true)
    }

    private fun createAdapter() {
        adapter = WeekTargetAdapter(list, this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    private fun getWeekTarget(isRefresh:Boolean) {
        // The request body is a JSON object holding the user token and the page number.
        val data = mutableMapOf<String, String>()
        data["user-token"] = MyApplication.getUserId(mContext)
        data["page"] = page.toString()
        val body = Gson().toJson(data).toString()
        UserMapper.getWeekTarget(body,
            object : OkGoStringCallBack<WeekTargetBean>(this, WeekTargetBean::class.java, false) {
                override fun onSuccess2Bean(bean: WeekTargetBean) {
                    smart.finishRefresh()
                    smart.finishLoadMore()
                    // An empty page leaves the current rows as they are; otherwise the display
                    // lists are cleared and rebuilt from every record received so far.
                    if (bean.data.size!=0){
                        list.clear()
                        list1.clear()
                        list2.clear()
                        listAll.addAll(bean.data)
                        disposeData(listAll)
                    }
                    // The page number advances even when the page came back empty.
                    page++
                    adapter?.notifyDataSetChanged()
                }

                // Ends the refresh and load-more indicators on every finish, including failed
                // requests where onSuccess2Bean never runs.
                override fun onFinish() {
                    super.onFinish()
                    smart.finishRefresh()
                    smart.finishLoadMore()
                }
            })
    }

    /*
    * 处理数据
    * */
    fun disposeData(dataList: List<DataBean>){
        // Collects the finished groups that come after this week's section.
        val list3 = mutableListOf<MutableMap<String, String>>()
        //处理本周数据
        val map0 = mutableMapOf<String, String>()
        map0["isTitle"] = "t"
        map0["left"] = getString(R.string.en_tips_62)
        // The header shows this week's completed calories over the target, which is taken from the
        // first record; the caller only gets here with a non-empty listAll.
        map0["right"] = "${week_cal_complete}/${dataList[0].week_cal}"
        map0["blue_str"] = "本周"
        map0["num_complete"] = countWeekComplete("本周").toString()
        list1.add(map0)
        // Groups only consecutive records by blue_str. For example, the sequence 本周, A, A, B gives
        // this week's header and one entry, then header A with two entries, then header B with one
        // entry. A label that comes back after a different one starts a new header.
        dataList.forEach {
            //迭代，按照blue_str字段分开
            val blue_str = it.blue_str.toString()
            if (blue_str=="本周"){
                val map = mutableMapOf<String, String>()
                map["isTitle"] = "f"
                map["left"] = it.week_name
                map["right"] = "${it.cal}cal"
                map["blue_str"] = blue_str
                list1.add(map)
            }else{
                //初始化
                if (list2.size==0){
                    val map = mutableMapOf<String, String>()
                    map["isTitle"] = "t"
                    map["left"] = blue_str
                    // The group's header shows the summed calories for that label over the
                    // week_cal of its first record.
                    map["right"] = "${countWeekComplete(blue_str)}/${it.week_cal}"
                    map["blue_str"] = blue_str
                    map["num_complete"] = countWeekComplete(blue_str).toString()
                    list2.add(map)
                    val map1 = mutableMapOf<String, String>()
                    map1["isTitle"] = "f"
                    map1["left"] = it.week_name
                    map1["right"] = "${it.cal}cal"
                    map1["blue_str"] = blue_str
                    list2.add(map1)
                }else{
                    //判断是否与上一条同一分组
                    if (list2[list2.size-1]["blue_str"].toString()==blue_str){
                        val map1 = mutableMapOf<String, String>()
                        map1["isTitle"] = "f"
                        map1["left"] = it.week_name
                        map1["right"] = "${it.cal}cal"
                        map1["blue_str"] = blue_str
                        list2.add(map1)
                    }else{
                        //新的分组
                        list3.addAll(list2)
                        list2.clear()
                        val map = mutableMapOf<String, String>()
                        map["isTitle"] = "t"
                        map["left"] = blue_str
                        map["right"] = "${countWeekComplete(blue_str)}/${it.week_cal}"
                        map["blue_str"] = blue_str
                        map["num_complete"] = countWeekComplete(blue_str).toString()
                        list2.add(map)
                        val map1 = mutableMapOf<String, String>()
                        map1["isTitle"] = "f"
                        map1["left"] = it.week_name
                        map1["right"] = "${it.cal}cal"
                        map1["blue_str"] = blue_str
                        list2.add(map1)
                    }
                }
            }

        }
        // Flushes the last open group, which the loop never reaches a label change for.
        if (list2.size!=0){
            list3.addAll(list2)
        }
        // Only the header is present, so this week had no entries; a placeholder row is added so
        // the section is not empty.
        if (list1.size==1){
            val map0 = mutableMapOf<String, String>()
            map0["isTitle"] = "f"
            map0["left"] = getString(R.string.en_tips_61)
            map0["right"] = ""
            map0["blue_str"] = "本周"
            list1.add(map0)
        }
        // The final order is this week's section first, then the other groups in the order they
        // were received.
        list.addAll(list1)
        list.addAll(list3)
    }

    /**
     * Sums cal over all received records whose blue_str equals the given label; for a label with
     * no records it returns 0.
     */
    private fun countWeekComplete(week:String):Int{
        var cal = 0
        listAll.forEach {
            if (it.blue_str.equals(week)){
                cal+=it.cal
            }
        }
        return cal
    }

    override fun bindLayout(): Int {
        return R.layout.activity_week_target
    }

    private fun showMoreDialog() {
        NiceDialog.init()
            .setLayoutId(R.layout.popup_target_more)
            .setConvertListener( object :ViewConvertListener(){
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    // Opens SetTargetActivity to set a new target and closes this screen.
                    holder.getView<View>(R.id.tvRest).setOnClickListener {
                        startActivity(Intent(this@WeekTargetCalActivity, SetTargetActivity::class.java))
                        finish()
                        dialog.dismiss()
                    }
                    // Deleting goes through a second confirmation dialog instead of acting at
                    // once.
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
    private fun showDeleteDialog() {
        NiceDialog.init()
            .setLayoutId(R.layout.popup_target_delete)
            .setConvertListener( object :ViewConvertListener(){
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<View>(R.id.tvCancel).setOnClickListener {
                        dialog.dismiss()
                    }
                    holder.getView<View>(R.id.tvConfirm).setOnClickListener {
                        // The dialog closes right away; the request then finishes on its own.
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
     * On success, it shows the server's message and posts "isRefresh" on the default EventBus so
     * subscribers can reload. It then closes the screen.
     */
    private fun deleteTarget(){
        UserMapper.deleteTarget( object : OkGoStringCallBack<BaseBean>(this,BaseBean::class.java, false){
            override fun onSuccess2Bean(bean: BaseBean) {
                android.widget.Toast.makeText(this@WeekTargetCalActivity, bean.msg, android.widget.Toast.LENGTH_SHORT).show()
                EventBus.getDefault().post("isRefresh")
                finish()
            }

        })
    }
}
