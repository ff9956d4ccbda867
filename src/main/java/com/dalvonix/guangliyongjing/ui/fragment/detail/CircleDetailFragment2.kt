/*
 * Turns a swim-session JSON record received over EventBus into two parallel row lists, set labels
 * on the left and statistics on the right, shown in two RecyclerViews that scroll together.
 * onSwimDetail parses the record and, by its type_name, fills listLeft and listRight through
 * countDr or countJx, then createAdapter binds them. Each row is a MutableMap of strings, and its
 * "logo" key ties a collapsible group header to its member rows. countTimeMs, changeTime and
 * changeTime2 convert between milliseconds and the clock strings stored in the maps, so merged
 * rows can re-sum times taken from rows built earlier.
 */
package com.dalvonix.guangliyongjing.ui.fragment.detail

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.CircleDetailLeftAdapter
import com.dalvonix.guangliyongjing.adapter.CircleDetailRightAdapter
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.bean.SwimDetailBean
import com.dalvonix.guangliyongjing.utils.Arith
import com.dalvonix.guangliyongjing.view.MyGridLayoutManager
import com.google.gson.Gson
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * onSwimDetail and createAdapter look up views through view!!, so a record must arrive while the
 * fragment's view exists.
 */
class CircleDetailFragment2 : BaseFragment() {

    override fun getLayoutResource(): Int {
        return R.layout.fragment_circle_detail_2
    }

    /**
     * Left-column rows. Keys used here are left, right, type ("single" or "more"), isShow
     * ("t"/"f"), status ("open"/"close"), logo, length and isBg. countDr and countJx clear and
     * refill this list in place, adding to it in step with listRight so index i of both lists
     * describes the same row.
     */
    private var listLeft: MutableList<MutableMap<String, String>> = ArrayList()
    /**
     * Right-column rows: tips1 to tips14 hold the statistics as display strings, and type, isShow
     * and logo mirror the left row at the same index so setGroupShown can hide both halves of a
     * row together.
     */
    private var listRight: MutableList<MutableMap<String, String>> = ArrayList()
    private var adapterLeft: CircleDetailLeftAdapter? = null
    private var adapterRight: CircleDetailRightAdapter? = null

    private var listTemporaryLeft: MutableList<MutableMap<String, String>> = ArrayList()
    private var listTemporaryRight: MutableList<MutableMap<String, String>> = ArrayList()

    override fun onInitView(savedInstanceState: Bundle?) {

    }

    override fun onInitData() {

    }

    override fun isNeedInitEventBus(): Boolean {
        return true
    }

    /**
     * Runs on the main thread because it changes views. When type_name matches one of the two
     * modes, both lists are rebuilt from scratch and new adapters are created, so a newer record
     * fully replaces the previous display. An empty string is ignored, and any other type_name
     * leaves the lists and views as they were.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onSwimDetail(json: String) {
        if (json.isNotEmpty()) {
            val bean = Gson().fromJson(json, SwimDetailBean::class.java)
            val list = bean.data.info.data_arrs
            // Stack mode hides three data rows and has no collapsible groups: countDr gives every
            // row type "single", so the click listener in createAdapter returns before changing
            // anything.
            if (bean.data.type_name == "叠绕模式") {
                view!!.findViewById<RelativeLayout>(R.id.rlData2).visibility = View.GONE
                view!!.findViewById<RelativeLayout>(R.id.rlData4).visibility = View.GONE
                view!!.findViewById<RelativeLayout>(R.id.rlData10).visibility = View.GONE
                countDr(list)
                createAdapter(1, "dr")
            } else if (bean.data.type_name == "间歇模式") {
                // Interval mode shows the three rows that stack mode hides.
                view!!.findViewById<RelativeLayout>(R.id.rlData2).visibility = View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.rlData4).visibility = View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.rlData10).visibility = View.VISIBLE

                // Makes sure the session ends with a rest entry, so countJx's rest branch writes
                // out the last pending run of swims. As the final entry its time is not used as a
                // rest time for that run; it only adds to countJx's running time_all.
                if (list[list.size - 1].post != "REST休息") {
                    val restBean = SwimDetailBean.DataBean.InfoBean.DataArrsBean()
                    restBean.post = "REST休息"
                    restBean.time = "61:25:00"
                    restBean.length = "25"
                    restBean.number = "0"
                    restBean.strokeNum = "30"
                    restBean.unit = "m"
                    list.add(restBean)
                }

                countJx(list)
                // Every group starts collapsed: setGroupShown marks the members of each "more"
                // header hidden while the header itself stays visible.
                for (listmap in listRight) {
                    if (listmap["type"] == "more") {
                        setGroupShown(listmap["logo"].toString(), false)
                    }
                }
                // isBg is set once here from the collapsed state, so it records which rows were
                // hidden when the lists were built; later expand or collapse taps change isShow
                // but not isBg.
                for (listmap in listLeft) {
                    if (listmap["isShow"] == "f") {
                        listmap["isBg"] = "t"
                    } else {
                        listmap["isBg"] = "f"
                    }
                }
                for (listmap in listRight) {
                    if (listmap["isShow"] == "f") {
                        listmap["isBg"] = "t"
                    } else {
                        listmap["isBg"] = "f"
                    }
                }
                // The right adapter receives "jx" here and "dr" in stack mode.
                createAdapter(1, "jx")
            }


        }
    }

    /**
     * Binds listLeft and listRight to new adapters; num goes to the right layout manager and type
     * to the right adapter. It runs once per received record, so the adapters, click listener and
     * scroll listeners of the previous record are replaced.
     */
    private fun createAdapter(num: Int, type: String) {
        val linearLayoutManagerLeft = object : LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        val layoutManagerRight: MyGridLayoutManager = MyGridLayoutManager(activity, num)
        adapterLeft = CircleDetailLeftAdapter(listLeft, mContext)
        view!!.findViewById<RecyclerView>(R.id.recyclerLeft).layoutManager = linearLayoutManagerLeft
        view!!.findViewById<RecyclerView>(R.id.recyclerLeft).adapter = adapterLeft
        // Rows of type "single" do not expand or collapse. For other rows status flips, and the
        // rows sharing the tapped logo are shown or hidden. Both adapters are refreshed because
        // setGroupShown edits both lists.
        adapterLeft!!.setOnItemClickListener(object : CircleDetailLeftAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val logo = listLeft[position]["logo"].toString()
                if (listLeft[position]["type"] == "single") {
                    return
                }

                // Only the left row's status is flipped and read here; the header's twin in
                // listRight keeps its own status value.
                if (listLeft[position]["status"] == "close") {
                    listLeft[position]["status"] = "open"
                    setGroupShown(logo, true)

                } else {
                    listLeft[position]["status"] = "close"
                    setGroupShown(logo, false)

                }

                // A whole-list refresh, because setGroupShown can change any number of rows in
                // either list.
                adapterLeft!!.notifyDataSetChanged()
                adapterRight!!.notifyDataSetChanged()
            }
        })


        adapterRight = CircleDetailRightAdapter(listRight, mContext, type)
        view!!.findViewById<RecyclerView>(R.id.recyclerRight).layoutManager = layoutManagerRight
        view!!.findViewById<RecyclerView>(R.id.recyclerRight).adapter = adapterRight

        // Keep both lists scrolling together; each listener is detached while it mirrors the other list's scroll.
        // The pair added for an earlier record goes first.
        view!!.findViewById<RecyclerView>(R.id.recyclerLeft).clearOnScrollListeners()
        view!!.findViewById<RecyclerView>(R.id.recyclerRight).clearOnScrollListeners()
        // Slot 0 holds the left list's listener and slot 1 the right list's, so each listener can
        // remove and re-add the other one by reference.
        val scrollListeners = arrayOfNulls<RecyclerView.OnScrollListener>(2)
        scrollListeners[0] = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Without removing it first, scrollBy on the right list would fire slot 1, which
                // would scroll the left list and fire slot 0 again, bouncing each scroll between
                // the lists.
                view!!.findViewById<RecyclerView>(R.id.recyclerRight).removeOnScrollListener(scrollListeners[1]!!)
                view!!.findViewById<RecyclerView>(R.id.recyclerRight).scrollBy(dx, dy)
                view!!.findViewById<RecyclerView>(R.id.recyclerRight).addOnScrollListener(scrollListeners[1]!!)
            }
        }
        scrollListeners[1] = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                view!!.findViewById<RecyclerView>(R.id.recyclerLeft).removeOnScrollListener(scrollListeners[0]!!)
                view!!.findViewById<RecyclerView>(R.id.recyclerLeft).scrollBy(dx, dy)
                view!!.findViewById<RecyclerView>(R.id.recyclerLeft).addOnScrollListener(scrollListeners[0]!!)
            }
        }
        // Listeners are attached only after both slots are filled, because each one dereferences
        // the other slot with !!.
        view!!.findViewById<RecyclerView>(R.id.recyclerLeft).addOnScrollListener(scrollListeners[0]!!)
        view!!.findViewById<RecyclerView>(R.id.recyclerRight).addOnScrollListener(scrollListeners[1]!!)
    }

    /**
     * 叠绕模式
     * @param list List<DataArrsBean>
     */
    private fun countDr(list: List<SwimDetailBean.DataBean.InfoBean.DataArrsBean>) {
        // Walks the entries in order: rests are skipped, runs of consecutive drill entries are
        // held in the listMerge lists and written as one row just before the next swim entry or at
        // the end, and every other entry becomes its own row. time_all and length_all include
        // drill entries, so the cumulative columns count them too.
        var sex = MyApplication.getSex(mContext)
        listLeft.clear()
        listRight.clear()
        val listMergeRight: MutableList<MutableMap<String, String>> = ArrayList()
        val listMergeLeft: MutableList<MutableMap<String, String>> = ArrayList()

        var time_all: Long = 0
        var length_all = 0
        list.forEach {
            val mapLeft: MutableMap<String, String> = HashMap()
            val mapRight: MutableMap<String, String> = HashMap()
            val post = it.post
            val length = it.length
            val strokeNum = it.strokeNum
            // A rest entry adds nothing, not even to the running totals.
            if (post == "REST休息") {
                return@forEach
            } else if (post == "DR训练") {
                // In this mode the left label is the entry's number and the right label its stroke
                // name; a drill's left row is held until its run ends.
                mapLeft["left"] = it.number
                mapLeft["right"] = post
                mapLeft["type"] = "single"
                mapLeft["isShow"] = "t"//列表左右是否展示
                mapLeft["status"] = "open"//列表打开还是关闭（前是打开，后是关闭）
                mapLeft["logo"] = "0x0101"
                listMergeLeft.add(mapLeft)

                length_all = length_all.plus(length.toInt())
                time_all = time_all.plus(countTimeMs(it.time))


                // The format for both tips1 and the cumulative tips2 is chosen from this entry's
                // own time, not from the running total.
                if (countTimeMs(it.time) > 3600000) {
                    mapRight["tips1"] = changeTime(countTimeMs(it.time))//总时间
                    mapRight["tips2"] = changeTime(time_all) //累计时间
                } else {
                    mapRight["tips1"] = changeTime2(countTimeMs(it.time))//总时间
                    mapRight["tips2"] = changeTime2(time_all) //累计时间
                }
                mapRight["tips3"] = length//距离
                mapRight["tips4"] = length_all.toString() //累计距离
                // Drill rows carry only time and distance; the stroke-based columns are "--".
                mapRight["tips5"] = "--"
                mapRight["tips6"] = "--"
                mapRight["tips7"] = "--"
                mapRight["tips8"] = "--"
                mapRight["tips9"] = "--"
                mapRight["tips10"] = "--"
                mapRight["tips11"] = "--"
                mapRight["tips12"] = ""
                mapRight["tips13"] = ""
                mapRight["tips14"] = ""
                mapRight["type"] = "single"
                mapRight["isShow"] = "t"
                mapRight["logo"] = "0x0101"
                listMergeRight.add(mapRight)
            } else {
                // A swim entry first closes any pending drill run, so the merged drill row lands
                // just before it in both lists.
                if (listMergeRight.size != 0 && listMergeLeft.size != 0) {
                    listLeft.add(mergeDataLeftDr(listMergeLeft))
                    listMergeLeft.clear()
                    listRight.add(mergeDataRightDr(listMergeRight))
                    listMergeRight.clear()
                }
                mapLeft["left"] = it.number
                mapLeft["right"] = post
                mapLeft["type"] = "single"
                mapLeft["isShow"] = "t"
                mapLeft["status"] = "open"
                mapLeft["logo"] = "0x0101"
                listLeft.add(mapLeft)

                length_all = length_all.plus(length.toInt())
                time_all = time_all.plus(countTimeMs(it.time))


                if (countTimeMs(it.time) > 3600000) {
                    mapRight["tips1"] = changeTime(countTimeMs(it.time)) //总时间
                    mapRight["tips2"] = changeTime(time_all) //累计时间
                } else {
                    mapRight["tips1"] = changeTime2(countTimeMs(it.time)) //总时间
                    mapRight["tips2"] = changeTime2(time_all) //累计时间
                }
                mapRight["tips3"] = length//总距离
                mapRight["tips4"] = length_all.toString() //累计距离
                // tips5 is distance per stroke. A quotient string longer than four characters
                // loses its last two characters, so "1.6667" becomes "1.66" while "1.25" stays
                // whole; zero strokes gives "0" without dividing.
                if (strokeNum != "0") {
                    val div = Arith.div(length.toDouble(), strokeNum.toDouble(), 4)
                    if (div.toString().length > 4) {
                        mapRight["tips5"] = div.toString().substring(0, div.toString().length - 2)//搭频
                    } else {
                        mapRight["tips5"] = div.toString()//搭频
                    }
                } else {
                    mapRight["tips5"] = "0"//搭频
                }
                // The 100 m and 50 m times scale this entry's time by distance over length; see
                // count50And100.
                mapRight["tips6"] = count50And100(countTimeMs(it.time).toString(), length, 100)//100米时间
                mapRight["tips7"] = count50And100(countTimeMs(it.time).toString(), length, 50) //50米时间
                mapRight["tips8"] = countCode(countTimeMs(it.time).toString(), strokeNum).toString()//SWOLF
                mapRight["tips9"] = countHp(countTimeMs(it.time).toString(), strokeNum)//hp
                mapRight["tips10"] = strokeNum //码数
                // Per-minute calorie rate by stroke and sex: the first value applies when getSex
                // returns "男", the second otherwise, and strokes not listed keep 0.0.
                var kcalSpeed = 0.0
                when (post) {
                    "FR自由泳" -> kcalSpeed = if (sex == "男") 8.8 else 7.5
                    "BR蛙泳" -> kcalSpeed = if (sex == "男") 11.0 else 9.3
                    "BK仰泳" -> kcalSpeed = if (sex == "男") 8.8 else 7.5
                    "BT蝶泳" -> kcalSpeed = if (sex == "男") 12.1 else 10.3
                    "MX混合泳" -> kcalSpeed = if (sex == "男") 8.8 else 7.5
                    "DR训练" -> kcalSpeed = 0.0
                }
                if (post == "DR训练") {
                    mapRight["tips11"] = Arith.mul(0.3, length.toDouble()).toInt().toString() //kcal
                } else {
                    // Whole seconds times the rate over 60, that is minutes times the rate:
                    // 120,000 ms of freestyle at 8.8 gives 120 * 8.8 / 60 = 17.6, shown as "17".
                    mapRight["tips11"] = ((countTimeMs(it.time) / 1000) * kcalSpeed / 60).toInt().toString() //kcal
                }
                mapRight["tips12"] = ""
                mapRight["tips13"] = ""
                mapRight["tips14"] = ""
                mapRight["type"] = "single"
                mapRight["isShow"] = "t"
                mapRight["logo"] = "0x0101"
                listRight.add(mapRight)

            }
        }
        // Drill rows still pending at the end are written out as well.
        if (listMergeRight.size != 0 && listMergeLeft.size != 0) {
            listLeft.add(mergeDataLeftDr(listMergeLeft))
            listRight.add(mergeDataRightDr(listMergeRight))
        }
    }


    /**
     * Builds interval-mode rows in two passes. The first pass turns entries into
     * listJxLeft/listJxRight rows, merging runs held in listMergeLeft/listMergeRight and closing a
     * run at a rest, at a switch between drill and swim, or when the segment length changes. The
     * second pass recomputes cumulative time and gathers consecutive rows with the same label and
     * stroke under a "more" header row that carries its own logo.
     */
    private fun countJx(list: List<SwimDetailBean.DataBean.InfoBean.DataArrsBean>) {
        var post: String
        var time: String
        var length: String
        var sex = MyApplication.getSex(mContext)
        var strokeNum: String
        listTemporaryLeft.clear()
        listTemporaryRight.clear()
        listLeft.clear()
        listRight.clear()
        var listMergeRight: MutableList<MutableMap<String, String>> = ArrayList()
        var listMergeLeft: MutableList<MutableMap<String, String>> = ArrayList()
        var temporaryListLeft: MutableList<MutableMap<String, String>> = ArrayList()
        var temporaryListRight: MutableList<MutableMap<String, String>> = ArrayList()

        var listJxLeft: MutableList<MutableMap<String, String>> = ArrayList()
        var listJxRight: MutableList<MutableMap<String, String>> = ArrayList()

        // The logo set in this pass is provisional; the second pass gives every row a new logo
        // from codeNum.
        var logo = 1 //用来区分哪些展示间歇出来
        var time_all: Long = 0
        var length_all: Long = 0

        for ((index, value) in list.withIndex()) {
            post = value.post.toString()
            time = value.time.toString()
            length = value.length.toString()
            strokeNum = value.strokeNum.toString()
            // Every entry's time, rests included, goes into time_all, while only non-rest distance
            // goes into length_all.
            time_all = time_all.plus(countTimeMs(time))

            if (post != "REST休息") {
                length_all = length_all.plus(length.toInt())
            }

            Log.e("TAG", "countJx:>>>>>>${listMergeLeft.size}")
            Log.e("TAG", "countJx:>>>>>>${listJxLeft.size}")
            if (post == "REST休息") { //如果是休息单独存放
                if (listMergeLeft.size != 0) {
                    // The rest closing a run becomes that row's rest time (tips2), except when the
                    // rest is the final entry, whose time is dropped.
                    val restTime: String = if (index == list.size - 1) "" else value.time
                    listJxLeft.add(mergeDataLeft1(listMergeLeft, restTime))
                    listMergeLeft.clear()
                    listJxRight.add(mergeDataRight1(listMergeRight, restTime, time_all.toString(), length_all.toString(), false))
                    listMergeRight.clear()
                    logo++
                }
            } else {
                if (post == "DR训练"){
                    logo++
                    val listmergeLeftMap: MutableMap<String, String> = HashMap()
                    // Each entry starts labeled "1*length"; the "length" key lets later entries
                    // compare segment lengths and lets mergeDataLeft1 sum them.
                    listmergeLeftMap["left"] = "1*" + value.length
                    listmergeLeftMap["right"] = value.post.toString()
                    listmergeLeftMap["type"] = "single"
                    listmergeLeftMap["length"] = value.length.toString()
                    listmergeLeftMap["isShow"] = "t"//列表左右是否展示
                    listmergeLeftMap["logo"] = logo.toString()
                    listmergeLeftMap["status"] = "close"

                    val rightMap = HashMap<String, String>()
                    if (countTimeMs(time) > 3600000) {
                        rightMap["tips1"] = changeTime(countTimeMs(time)) //游时间
                    } else {
                        rightMap["tips1"] = changeTime2(countTimeMs(time)) //游时间
                    }
                    // Rest time is filled only on merged rows, from the rest entry that closes
                    // their run.
                    rightMap["tips2"] = "--"  //休息时间
                    if (time_all > 3600000) {
                        rightMap["tips3"] = changeTime(time_all)  //累计时间
                    } else {
                        rightMap["tips3"] = changeTime2(time_all)  //累计时间
                    }
                    // The entry number; merged rows turn it into a "first~last" range.
                    rightMap["tips4"] = value.number    //剩余间歇 累计间歇
                    rightMap["tips5"] = length    //总距离
                    rightMap["tips6"] = length_all.toString()    //累计距离
                    if (strokeNum.toInt() == 0) {
                        rightMap["tips7"] = "0"
                    } else {
                        // Integer division here, so 50 m over 30 strokes gives "1", unlike the
                        // two-decimal tips5 of countDr.
                        rightMap["tips7"] = (length.toInt() / strokeNum.toInt()).toString() //搭频
                    }
                    rightMap["tips8"] = count50And100(countTimeMs(time).toString(), length, 100) //100米时间
                    rightMap["tips9"] = count50And100(countTimeMs(time).toString(), length, 50) //50米时间
                    rightMap["tips10"] = countCode(countTimeMs(time).toString(), strokeNum).toString() //swolf
                    rightMap["tips11"] = countHp(countTimeMs(time).toString(), strokeNum) //hp
                    rightMap["tips12"] = strokeNum //码数
                    rightMap["tips13"] = strokeNum
                    var kcalSpeed = 0.0
                    when (post) {
                        "FR自由泳" -> kcalSpeed = if (sex == "男") 8.8 else 7.5
                        "BR蛙泳" -> kcalSpeed = if (sex == "男") 11.0 else 9.3
                        "BK仰泳" -> kcalSpeed = if (sex == "男") 8.8 else 7.5
                        "BT蝶泳" -> kcalSpeed = if (sex == "男") 12.1 else 10.3
                        "MX混合泳" -> kcalSpeed = if (sex == "男") 8.8 else 7.5
                        "DR训练" -> kcalSpeed = 0.0
                    }
                    if (post == "DR训练") {
                        rightMap["tips14"] = Arith.mul(0.3, length.toDouble()).toInt().toString() //kcal
                    } else {
                        rightMap["tips14"] = ((countTimeMs(time) / 1000) * kcalSpeed / 60).toInt().toString() //kcal
                    }
                    rightMap["type"] = "single"
                    rightMap["isShow"] = "t"//列表左右是否展示
                    rightMap["logo"] = logo.toString()
                    rightMap["status"] = "close"
                    // A drill joins the open run only when the run already holds drills; otherwise
                    // the swim run is written out with the cumulative distance before this drill,
                    // and the drill starts a new run.
                    if (listMergeLeft.size == 0) {
                        listMergeLeft.add(listmergeLeftMap)
                        listMergeRight.add(rightMap)
                    } else {
                        if (listMergeLeft[listMergeLeft.size - 1]["right"] != value.post) {
                            listJxLeft.add(mergeDataLeft1(listMergeLeft, ""))
                            listMergeLeft.clear()
                            listMergeLeft.add(listmergeLeftMap)
                            // cumulative distance before this DR segment
                            val length_rb = length_all - length.toInt()
                            listJxRight.add(mergeDataRight1(listMergeRight, "", time_all.toString(), length_rb.toString(), false))
                            listMergeRight.clear()
                            listMergeRight.add(rightMap)
                        } else {
                            // Consecutive drills stay in one run whatever their lengths.
                            listMergeLeft.add(listmergeLeftMap)
                            listMergeRight.add(rightMap)
                        }
                    }
                    logo++

                }else{
                    var listmergeLeftMap: MutableMap<String, String> = HashMap()
                    listmergeLeftMap["left"] = "1*" + value.length
                    listmergeLeftMap["right"] = value.post.toString()
                    listmergeLeftMap["type"] = "single"
                    listmergeLeftMap["length"] = value.length.toString()
                    listmergeLeftMap["isShow"] = "t"//列表左右是否展示
                    listmergeLeftMap["logo"] = logo.toString()
                    listmergeLeftMap["status"] = "close"

                    var rightMap = HashMap<String, String>()
                    if (countTimeMs(time) > 3600000) {
                        rightMap["tips1"] = changeTime(countTimeMs(time)) //游时间
                    } else {
                        rightMap["tips1"] = changeTime2(countTimeMs(time)) //游时间
                    }
                    rightMap["tips2"] = "--"  //休息时间
                    if (time_all > 3600000) {
                        rightMap["tips3"] = changeTime(time_all)  //累计时间
                    } else {
                        rightMap["tips3"] = changeTime2(time_all)  //累计时间
                    }
                    rightMap["tips4"] = value.number    //剩余间歇 累计间歇
                    rightMap["tips5"] = length    //总距离
                    rightMap["tips6"] = length_all.toString()    //累计距离
                    if (strokeNum.toInt() == 0) {
                        rightMap["tips7"] = "0"
                    } else {
                        rightMap["tips7"] = (length.toInt() / strokeNum.toInt()).toString() //搭频
                    }
                    rightMap["tips8"] = count50And100(countTimeMs(time).toString(), length, 100) //100米时间
                    rightMap["tips9"] = count50And100(countTimeMs(time).toString(), length, 50) //50米时间
                    rightMap["tips10"] = countCode(countTimeMs(time).toString(), strokeNum).toString() //swolf
                    rightMap["tips11"] = countHp(countTimeMs(time).toString(), strokeNum) //hp
                    rightMap["tips12"] = strokeNum //码数
                    rightMap["tips13"] = strokeNum

                    var kcalSpeed = 0.0
                    when (post) {
                        "FR自由泳" -> kcalSpeed = if (sex == "男") 8.8 else 7.5
                        "BR蛙泳" -> kcalSpeed = if (sex == "男") 11.0 else 9.3
                        "BK仰泳" -> kcalSpeed = if (sex == "男") 8.8 else 7.5
                        "BT蝶泳" -> kcalSpeed = if (sex == "男") 12.1 else 10.3
                        "MX混合泳" -> kcalSpeed = if (sex == "男") 8.8 else 7.5
                        "DR训练" -> kcalSpeed = 0.0
                    }
                    if (post == "DR训练") {
                        rightMap["tips14"] = Arith.mul(0.3, length.toDouble()).toInt().toString() //kcal
                    } else {
                        rightMap["tips14"] = ((countTimeMs(time) / 1000) * kcalSpeed / 60).toInt().toString() //kcal
                    }
                    rightMap["type"] = "single"
                    rightMap["isShow"] = "t"//列表左右是否展示
                    rightMap["logo"] = logo.toString()

                    rightMap["status"] = "close"
                    // An empty run simply takes this swim as its first row.
                    if (listMergeLeft.size == 0) {
                        listMergeLeft.add(listmergeLeftMap)
                        listMergeRight.add(rightMap)
                    } else {
                        // A swim after drills closes the drill run with isDr true, so that merged
                        // row gets "--" in its stroke-based columns.
                        if (listMergeLeft[listMergeLeft.size - 1]["right"] == "DR训练") {
                            listJxLeft.add(mergeDataLeft1(listMergeLeft, ""))
                            listMergeLeft.clear()
                            listMergeLeft.add(listmergeLeftMap)
                            listJxRight.add(mergeDataRight1(listMergeRight, "", time_all.toString(), (length_all - length.toInt()).toString(), true))
                            listMergeRight.clear()
                            listMergeRight.add(rightMap)
                        } else if (listMergeLeft[listMergeLeft.size - 1]["length"] == value.length) {
                            listMergeLeft.add(listmergeLeftMap)
                            listMergeRight.add(rightMap)
                        } else {
                            // A length change writes the run out and then adds this entry as its
                            // own row, leaving the run empty. So lengths 25, 25, 50, 50 give a
                            // merged 25+25 row, a lone 50 row, and a new run starting with the
                            // second 50.
                            listJxLeft.add(mergeDataLeft1(listMergeLeft, ""))
                            listJxLeft.add(listmergeLeftMap)
                            listMergeLeft.clear()
                            listJxRight.add(mergeDataRight1(listMergeRight, "", time_all.toString(), (length_all - length.toInt()).toString(), false))
                            listJxRight.add(rightMap)
                            listMergeRight.clear()
                        }
                    }
                }
            }
        }

        // Group consecutive identical intervals under one expandable "more" row
        var codeNum = 1
        // timeTotal rebuilds the cumulative time from each row's swim time and rest time,
        // overwriting the tips3 set in the first pass. codeNum is raised before each use, so the
        // first logo handed out is "2".
        var timeTotal: Long = 0
        // listJxLeft and listJxRight were filled in step, so the same index reads the two halves
        // of one row.
        for ((index, leftMap) in listJxLeft.withIndex()) {
            val rightMap = listJxRight[index]
            // tips1 and tips2 were written by changeTime or changeTime2, whose formats countTimeMs
            // reads back.
            if (rightMap["tips1"] != "") {
                timeTotal = timeTotal.plus(countTimeMs(rightMap["tips1"].toString()))
            }

            if (!(rightMap["tips2"] == "" || rightMap["tips2"] == "--")) {
                timeTotal = timeTotal.plus(countTimeMs(rightMap["tips2"].toString()))
            }


            if (timeTotal > 3600000) {
                rightMap["tips3"] = changeTime(timeTotal) //累计时间
            } else {
                rightMap["tips3"] = changeTime2(timeTotal) //累计时间
            }
            // The temporary lists hold the current run of rows sharing the same left label and
            // stroke name; they are empty only before the first row.
            if (temporaryListLeft.size != 0 && temporaryListRight.size != 0) {
                if (temporaryListLeft[temporaryListLeft.size - 1]["left"] == leftMap["left"] && temporaryListLeft[temporaryListLeft.size - 1]["right"] == leftMap["right"]) {
                    temporaryListLeft.add(leftMap)
                    temporaryListRight.add(rightMap)
                    // A run still open at the last row is written out here as a group, since no
                    // later row would close it.
                    if (index == listJxLeft.size - 1) {
                        codeNum += 1
                        listLeft.add(mergeDataLeft2(temporaryListLeft, codeNum))
                        // Members follow their header and take its logo, which is what
                        // setGroupShown matches on. Their rest time is cleared only after
                        // mergeDataRight2 has summed it into the header.
                        for (map in temporaryListLeft) {
                            map["logo"] = codeNum.toString()
                            listLeft.add(map)
                        }
                        listRight.add(mergeDataRight2(temporaryListRight, codeNum))
                        for (map in temporaryListRight) {
                            map["logo"] = codeNum.toString()
                            map["tips2"] = "--"
                            listRight.add(map)
                        }
                        temporaryListLeft.clear()
                        temporaryListRight.clear()
                    }
                } else {
                    // A run of two or more rows becomes a header plus members; a run of one is
                    // written as a plain row with its own logo.
                    if (temporaryListLeft.size > 1) {
                        codeNum += 1
                        listLeft.add(mergeDataLeft2(temporaryListLeft, codeNum))
                        for (map in temporaryListLeft) {
                            map["logo"] = codeNum.toString()
                            listLeft.add(map)
                        }
                        listRight.add(mergeDataRight2(temporaryListRight, codeNum))
                        for (map in temporaryListRight) {
                            map["logo"] = codeNum.toString()
                            map["tips2"] = "--"
                            listRight.add(map)
                        }
                        temporaryListLeft.clear()
                        temporaryListRight.clear()
                    } else {
                        codeNum += 1
                        val singleLeft = temporaryListLeft[0]
                        val singleRight = temporaryListRight[0]
                        singleLeft["logo"] = codeNum.toString()
                        singleRight["logo"] = codeNum.toString()
                        listLeft.add(singleLeft)
                        listRight.add(singleRight)
                        temporaryListLeft.clear()
                        temporaryListRight.clear()
                    }
                    // If the row that broke the run is the last one it is written directly;
                    // otherwise it starts the next run, and the logo set here is replaced when
                    // that run is written.
                    if (index == listJxLeft.size - 1) {
                        codeNum += 1
                        leftMap["logo"] = codeNum.toString()
                        rightMap["logo"] = codeNum.toString()
                        rightMap["tips2"] = "--"
                        listLeft.add(leftMap)
                        listRight.add(rightMap)
                    } else {
                        leftMap["logo"] = codeNum.toString()
                        rightMap["logo"] = codeNum.toString()
                        temporaryListLeft.add(leftMap)
                        temporaryListRight.add(rightMap)
                    }
                }
            } else if (index == listJxLeft.size - 1) {
                // Reached only when listJxLeft holds a single row.
                codeNum += 1
                leftMap["logo"] = codeNum.toString()
                rightMap["logo"] = codeNum.toString()
                listLeft.add(leftMap)
                listRight.add(rightMap)
            } else {
                temporaryListLeft.add(leftMap)
                temporaryListRight.add(rightMap)
            }
        }
    }


    /**
     * Parses a clock string into milliseconds. "MM:SS.hh" and "HH:MM:SS.hh" are read field by
     * field with the two fraction digits as hundredths: "01:02.50" gives 62,500 and "01:00:05.10"
     * gives 3,605,100. A two-field string without a dot returns 0.
     */
    private fun countTimeMs(time: String): Long {
        val listTime = time.split(":")
        var timeAll = 0
        if (listTime.size == 3) {
            val h = listTime[0]
            val m = listTime[1]
            val s = listTime[2]

            if (s.length > 2) {
                var listS = s.split(".")
                timeAll = (h.toInt() * 60 * 60 * 1000 + m.toInt() * 60 * 1000 + listS[0].toInt() * 1000) + listS[1].toInt() * 10
            } else {
                // A three-field string without a dot is read one unit lower, as minutes, seconds
                // and hundredths: "02:30:50" gives 120,000 + 30,000 + 500 = 150,500.
                timeAll = (h.toInt() * 60 * 1000 + m.toInt() * 1000) + s.toInt() * 10
            }

        } else {
            val m = listTime[0]
            val s = listTime[1]
            if (s.length > 2) {
                var listS = s.split(".")
                timeAll = (m.toInt() * 60 * 1000 + listS[0].toInt() * 1000) + listS[1].toInt() * 10

            } else {
                return 0
            }

        }

        return (timeAll).toLong()
    }

    /**
     * Formats milliseconds as "HH:MM:SS.hh", dropping anything below 10 ms: 3,605,100 gives
     * "01:00:05.10". Each field is zero-padded to two digits and hours are not capped.
     */
    private fun changeTime(num: Long): String {
        val h = num / 1000 / 60 / 60
        val m = (num - h * 60 * 60 * 1000) / 1000 / 60
        val s = (num - h * 60 * 60 * 1000 - m * 60 * 1000) / 1000
        val ms = (num - h * 60 * 60 * 1000 - m * 60 * 1000 - s * 1000) / 10
        return (if (h < 10) "0$h" else h.toString()) + ":" + (if (m < 10) "0$m" else m.toString()) + ":" + (if (s < 10) "0$s" else s.toString()) + "." + (if (ms < 10) "0$ms" else ms.toString())
    }

    /**
     * The same without an hour field, so minutes run past 59: 3,725,000 gives "62:05.00". Callers
     * use changeTime instead once a time passes 3,600,000 ms.
     */
    private fun changeTime2(num: Long): String {
        val m = num / 1000 / 60
        val s = (num - m * 60 * 1000) / 1000
        val ms = (num - m * 60 * 1000 - s * 1000) / 10
        return  (if (m < 10) "0$m" else m.toString()) + ":" + (if (s < 10) "0$s" else s.toString()) + "." + (if (ms < 10) "0$ms" else ms.toString())
    }


    /**
     * Scales a time in ms to the time for distance metres at the same pace. 90,500 ms over 50 m
     * with distance = 100 gives ratio 2 and 181,000 ms, shown as "03:01.00". An hour field is
     * added from one hour on.
     */
    private fun count50And100(time: String, length: String, distance: Int): String {
        val ratio = Arith.div(distance.toDouble(), length.toDouble(), 4)
        // time must be a whole-millisecond integer string, as the call sites produce with
        // countTimeMs(...).toString() or a Long total.
        val scaledMs = Arith.mul(time.toInt().toDouble(), ratio).toInt()
        val hour = scaledMs / 1000 / 60 / 60
        val m = (scaledMs - 60 * 60 * 1000 * hour) / 1000 / 60
        val s = (scaledMs - 60 * 60 * 1000 * hour - 60 * 1000 * m) / 1000
        val ms = ((scaledMs - 60 * 60 * 1000 * hour - 60 * 1000 * m) - s * 1000) / 10
        var minStr: String = if (m < 10) "0$m" else m.toString()
        var secStr: String = if (s < 10) "0$s" else s.toString()
        var hundredthsStr: String = if (ms < 10) "0$ms" else ms.toString()
        var hourStr: String = if (hour < 10) "0$hour" else hour.toString()
        return if (scaledMs >= 3600000) {
            "$hourStr:$minStr:$secStr.$hundredthsStr"

        } else {
            "$minStr:$secStr.$hundredthsStr"

        }
    }

    /**
     * SWOLF: stroke count plus whole seconds, with time given in milliseconds, so 30 strokes over
     * 45,600 ms give 30 + 45 = 75.
     */
    private fun countCode(time: String, strokeNum: String): Int {
        return strokeNum.toInt() + (time.toInt() / 1000)
    }

    /**
     * Strokes per minute: strokes times 60 over the time in seconds, truncated to an integer. 40
     * strokes over 30,000 ms give 40 * (60 / 30) = 80.
     */
    private fun countHp(time: String, strokeNum: String): String {
        val seconds = Arith.div(time.toDouble(), 1000.0, 4)
        val perMinute = Arith.div(60.0, seconds, 4)
        return Arith.mul(strokeNum.toInt().toDouble(), perMinute).toInt().toString()
    }

    //改变展开收起列表状态
    private fun setGroupShown(logo: String, isShow: Boolean) {
        // Only rows of type "single" with the given logo change; the "more" header keeps isShow
        // "t" and stays visible to be tapped again. Both lists are edited so the two columns keep
        // matching rows.
        listRight.forEach {
            if (it["logo"] == logo && it["type"] == "single") {
                if (isShow) {
                    it["isShow"] = "t"
                } else {
                    it["isShow"] = "f"
                }
            }
        }
        listLeft.forEach {
            if (it["logo"] == logo && it["type"] == "single") {
                if (isShow) {
                    it["isShow"] = "t"
                } else {
                    it["isShow"] = "f"
                }
            }
        }
    }

    /**
     * A single drill row is returned as it is; two or more become one row labeled with the first
     * and last entry numbers, for example "3~5".
     */
    private fun mergeDataLeftDr(dataList: MutableList<MutableMap<String, String>>): MutableMap<String, String> {
        val map: MutableMap<String, String>
        if (dataList.size == 1) {
            map = dataList[0]
        } else {
            map = HashMap()
            map["left"] = dataList[0]["left"].toString() + "~" + dataList[dataList.size - 1]["left"].toString()
            map["right"] = "DR训练"
            map["type"] = "single"
            map["isShow"] = "t"
            map["status"] = "open"
            map["logo"] = "0x0101"
        }
        return map
    }

    /**
     * Sums distances (tips3) and times (tips1) over the drill run. tips2 and tips4 are already
     * running totals, so the last row's values are taken.
     */
    private fun mergeDataRightDr(dataList: MutableList<MutableMap<String, String>>): MutableMap<String, String> {
        if (dataList.size == 1) {
            return dataList[0]
        } else {
            var tips3Time = 0
            var tips1Time: Long = 0
            var map = HashMap<String, String>()
            dataList.forEach {
                tips3Time += it["tips3"]!!.toInt()
                tips1Time += countTimeMs(it["tips1"].toString())
            }
            if (tips1Time > 3600000) {
                map["tips1"] = changeTime(tips1Time)
            } else {
                map["tips1"] = changeTime2(tips1Time)
            }
            map["tips2"] = dataList[dataList.size - 1]["tips2"].toString()
            map["tips3"] = tips3Time.toString()
            map["tips4"] = dataList[dataList.size - 1]["tips4"].toString()
            map["tips5"] = "--"
            map["tips6"] = "--"
            map["tips7"] = "--"
            map["tips8"] = "--"
            map["tips9"] = "--"
            map["tips10"] = "--"
            map["tips11"] = "--"
            map["tips12"] = ""
            map["tips13"] = ""
            map["tips14"] = ""
            map["type"] = "single"
            map["isShow"] = "t"
            map["logo"] = "0x0101"
            return map
        }
    }


    /**
     * Merges a run into one row labeled "1*" plus the summed length, so two 25 m rows give "1*50".
     * The stroke name is kept when every row has the same one and becomes "MX混合泳" otherwise; the
     * logo comes from the last row. Callers pass only non-empty runs, which listData[0] needs.
     */
    private fun mergeDataLeft1(listData: MutableList<MutableMap<String, String>>, restTime: String): MutableMap<String, String> {
        var isSame = true
        val map = HashMap<String, String>()
        var length2 = 0
        var post: String = listData[0]["right"].toString()
        var logoSame: String = ""
        listData.forEach {
            length2 += it["length"]!!.toInt()
            if (isSame && post != it["right"]) {
                isSame = false
            }
            logoSame = it["logo"]!!.toString()
        }
        map["left"] = "1*$length2"
        if (isSame) {
            map["right"] = post
        } else {
            map["right"] = "MX混合泳"
        }

        map["type"] = "single"
        map["length"] = length2.toString()
        map["isShow"] = "t"//列表左右是否展示
        map["logo"] = logoSame
        map["status"] = "close"
        return map
    }

    /**
     * Builds the statistics row for a run: swim times, distances, stroke counts (tips12) and
     * calories (tips14) are summed, tips4 becomes the first~last range of entry numbers, tips2 the
     * rest time, and tips6 the cumulative distance passed in. For a drill run (isDr) the
     * stroke-based columns are "--".
     */
    private fun mergeDataRight1(listData: MutableList<MutableMap<String, String>>, restTime: String, timeAll: String, lengthAll: String, isDr: Boolean): MutableMap<String, String> {
        val map = HashMap<String, String>()

        var tips1Time: Long = 0
        var timeRest: Long = 0
        var tips5: Int = 0
        var tips6: String = ""
        var tips12Length: Long = 0
        var tips14Length: Long = 0

        // An empty restTime means no rest follows the run, and tips2 then shows "--".
        if (restTime != "") {
            timeRest = countTimeMs(restTime)
        }


        listData.forEach {
            tips1Time += countTimeMs(it["tips1"].toString())
            tips5 += it["tips5"]!!.toInt()
            tips12Length += it["tips12"]!!.toInt()
            tips14Length += it["tips14"]!!.toInt()
        }
        tips6 = lengthAll


        if (tips1Time > 3600000) {
            map["tips1"] = changeTime(tips1Time)
            map["tips3"] = changeTime(tips1Time + timeRest)
        } else {
            map["tips1"] = changeTime2(tips1Time)
            map["tips3"] = changeTime2(tips1Time + timeRest)
        }
        if (timeRest > 0) {
            if (timeRest > 3600000) {
                map["tips2"] = changeTime(timeRest)
            } else {
                map["tips2"] = changeTime2(timeRest)
            }

        } else {
            map["tips2"] = "--"

        }
        // tips3 ends up as the running total timeAll; the second pass of countJx replaces it
        // again.
        if (timeAll.toLong() > 3600000) {
            map["tips3"] = changeTime(timeAll.toLong())
        } else {
            map["tips3"] = changeTime2(timeAll.toLong())
        }
        if (listData.size == 1) {
            map["tips4"] = listData[0]["tips4"].toString()
        } else {
            map["tips4"] = listData[0]["tips4"].toString() + "~" + listData[listData.size - 1]["tips4"].toString()
        }

        map["tips5"] = tips5.toString()
        map["tips6"] = tips6

        if (!isDr) {
            if (tips12Length.toInt() == 0) {
                map["tips7"] = "0"
            } else {
                // tips7 is distance per stroke over the whole run, trimmed the same way as
                // countDr's tips5.
                val div = Arith.div(tips5.toDouble(), tips12Length.toDouble(), 4)
                if (div.toString().length > 4) {
                    map["tips7"] = div.toString().substring(0, div.toString().length - 2)
                } else {
                    map["tips7"] = div.toString()
                }
            }
            map["tips8"] = count50And100(tips1Time.toString(), tips5.toString(), 100)//100米时间
            map["tips9"] = count50And100(tips1Time.toString(), tips5.toString(), 50) //50米时间
            // SWOLF of the summed time and strokes, divided by the row count to give a per-row
            // value: two rows of 30 s and 20 strokes give (40 + 60) / 2 = 50.
            map["tips10"] = (countCode(tips1Time.toString(), tips12Length.toString()) / listData.size).toString() //swolf
            map["tips11"] = countHp(tips1Time.toString(), tips12Length.toString()) //hp
            map["tips12"] = tips12Length.toString() //码数
            // Average strokes per merged entry, by integer division.
            map["tips13"] = (tips12Length / listData.size).toString() //码数
            map["tips14"] = tips14Length.toString()
            map["type"] = "single"
            map["isShow"] = "t"
            map["logo"] = listData[0]["logo"].toString()
            map["status"] = "close"
        } else {
            map["tips7"] = "--"
            map["tips8"] = "--"
            map["tips9"] = "--"
            map["tips10"] = "--"
            map["tips11"] = "--"
            map["tips12"] = "--"
            map["tips13"] = "--"
            map["tips14"] = "--"
            map["type"] = "single"
            map["isShow"] = "t"
            map["logo"] = "0x0101"
        }
        return map
    }

    /**
     * Header row for a group: "count*length", so three "1*50" rows give "3*50". Its status starts
     * "close", so the first tap opens the group.
     */
    private fun mergeDataLeft2(listData: MutableList<MutableMap<String, String>>, logo: Int): MutableMap<String, String> {
        val map = HashMap<String, String>()

        map["left"] = "${listData.size}*${listData[0]["length"]}"
        map["right"] = listData[0]["right"].toString()
        map["type"] = "more"
        map["isShow"] = "t"
        map["logo"] = logo.toString()
        map["status"] = "close"
        return map
    }


    /**
     * Header statistics for a group: times, rests, distances, strokes and calories are summed,
     * swolf, tips13 and tips7 are averaged over the members, and the cumulative columns tips3 and
     * tips6 come from the last member.
     */
    private fun mergeDataRight2(listData: MutableList<MutableMap<String, String>>, logo: Int): MutableMap<String, String> {
        var tips4: String
        // Joins the start of the first member's range with the end of the last member's: "1~3" and
        // "7~9" give "1~9", while plain "2" and "5" give "2~5".
        if (listData.size > 1) {
            var tips4One = listData[0]["tips4"].toString()
            var tips4Two = listData[listData.size - 1]["tips4"].toString()

            if (tips4One.indexOf("~") != -1) {
                tips4 = tips4One.split("~")[0]
            } else {
                tips4 = tips4One
            }
            if (tips4Two.indexOf("~") != -1) {
                tips4 = "${tips4}~" + tips4Two.split("~")[1]
            } else {
                tips4 = "$tips4~$tips4Two"
            }
        } else {
            tips4 = listData[0]["tips4"]!!.toString()
        }

        var tips10 = 0
        var tips13 = 0
        var tips7 = 0.0
        var tips5 = 0
        var tips12 = 0
        var tips14 = 0
        var tips1Time: Long = 0
        var tips2Time: Long = 0
        listData.forEach {
            tips1Time += countTimeMs(it["tips1"].toString())
            tips10 += it["tips10"]!!.toInt()
            tips13 += it["tips13"]!!.toInt()
            tips7 = Arith.add(tips7, it["tips7"]!!.toDouble())
            // Empty and "--" rest times add nothing to the group's rest total.
            if (it["tips2"]!!.length > 0 && it["tips2"] != "--") {
                tips2Time += countTimeMs(it["tips2"].toString())
            }
            tips5 += it["tips5"]!!.toInt()
            if (it["tips12"]!!.length > 0) {
                tips12 += it["tips12"]!!.toInt()
            }

            tips14 += it["tips14"]!!.toInt()
        }
        val map = HashMap<String, String>()
        if (tips1Time > 3600000) {
            map["tips1"] = changeTime(tips1Time)
        } else {
            map["tips1"] = changeTime2(tips1Time)
        }
        if (tips2Time > 0) {
            if (tips2Time > 3600000) {
                map["tips2"] = changeTime(tips2Time)
            } else {
                map["tips2"] = changeTime2(tips2Time)
            }
        } else {
            map["tips2"] = "--"
        }

        map["tips3"] = listData[listData.size - 1]["tips3"].toString()
        map["tips4"] = tips4

        map["tips5"] = tips5.toString()
        map["tips6"] = listData[listData.size - 1]["tips6"].toString()
        // tips7 averages the members' own ratios rather than dividing total distance by total
        // strokes; a zero stroke total gives "0".
        if (tips12 == 0) {
            map["tips7"] = "0"
        } else {
            val div = Arith.div(tips7, listData.size.toDouble(), 4)
            if (div.toString().length > 4) {
                map["tips7"] = div.toString().substring(0, div.toString().length - 2)
            } else {
                map["tips7"] = div.toString()
            }
        }
        map["tips8"] = count50And100(tips1Time.toString(), tips5.toString(), 100)//100米时间
        map["tips9"] = count50And100(tips1Time.toString(), tips5.toString(), 50) //50米时间
        map["tips10"] = (tips10 / listData.size).toString() //swolf
        map["tips11"] = countHp(tips1Time.toString(), tips12.toString()) //hp
        map["tips12"] = tips12.toString() //码数
        map["tips13"] = (tips13 / listData.size).toString() //码数
        map["tips14"] = tips14.toString()

        map["type"] = "more"
        map["isShow"] = "t"
        map["logo"] = logo.toString()
        // status is "open" here while the matching left header is "close"; the click listener
        // reads only the left row's status.
        map["status"] = "open"
        return map
    }


}
