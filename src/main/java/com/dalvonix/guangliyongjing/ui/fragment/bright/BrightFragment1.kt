/*
 * Turns a swim-detail JSON event into a flat, paged list of row maps shown in a RecyclerView.
 * onSwimDetail parses the bean and builds every row into list, through countDr or countJx
 * depending on the mode name. It then copies a first page of up to 100 rows into listData, the
 * list the adapter holds, and load-more appends further pages tracked by dataStart and dataEnd.
 * Rows are string maps whose time values are written by changeTime or changeTime2 and read back by
 * countTimeMs when runs are merged. In the "间歇模式" mode, rows sharing a logo form a collapsible
 * group under a "more" header that item clicks open or close.
 */
package com.dalvonix.guangliyongjing.ui.fragment.bright

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.BrightAdapter1
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.bean.SwimDetailBean
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_bright_1.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.dalvonix.guangliyongjing.utils.dissMissOffDialog
import com.dalvonix.guangliyongjing.utils.showOffDialog

class BrightFragment1 : BaseFragment() {

    /**
     * Rows currently handed to the adapter. It is a prefix of list holding the same map objects in
     * the same order, so a flag changed on a row of list is seen here without copying.
     */
    private val listData = mutableListOf<MutableMap<String,String>>()

    /**
     * Every row built from the latest event, in display order. Pages are copied from it, and item
     * clicks index into it.
     */
    private val list = mutableListOf<MutableMap<String,String>>()

    private lateinit var adapter: BrightAdapter1

    /**
     * Together with dataEnd, the inclusive index range in list of the last page copied into
     * listData.
     */
    private var dataStart = 0

    /**
     * Set to list.size-1 after an event with fewer than 100 rows, so it is -1 when no rows were
     * built.
     */
    private var dataEnd = 0

    override fun getLayoutResource(): Int = R.layout.fragment_bright_1

    override fun onInitData() {

    }

    /**
     * Must stay true, otherwise onSwimDetail never receives events.
     */
    override fun isNeedInitEventBus(): Boolean = true

    override fun onInitView(savedInstanceState: Bundle?) {
        // The adapter must exist before the load-more listener can notify it.
        createAdapter()

        // Pull-to-refresh is off because rows only arrive through onSwimDetail; the layout only pages
        // further through list.
        smart.setEnableRefresh(false)
        smart.setEnableLoadMore(true)
        // Appends the next page of up to 100 rows from list to listData
        smart.setOnLoadMoreListener {
            // Nothing is left once dataEnd reaches the last index of list. With an empty list,
            // dataEnd is -1, which equals list.size-1, so loading just finishes.
            if (dataEnd==(list.size-1)||dataEnd>list.size-1){
                smart.finishLoadMore()
            }else{
                // Example with 250 rows after a first page of 0..99: 199 < 249, so rows 100..199
                // are copied. On the next call 299 is not below 249, so the tail 200..249 is
                // copied. The call after that only finishes.
                if (dataEnd+100<list.size-1){
                    dataEnd += 100
                    dataStart += 100
                    for (i in dataStart..dataEnd){
                        listData.add(list[i])
                    }
                }else{
                    // Copies the remaining tail. This branch is also taken when exactly 100 rows
                    // remain, which gives the same range as a full step.
                    dataStart = dataEnd+1
                    dataEnd = list.size-1
                    for (i in dataStart..dataEnd){
                        listData.add(list[i])
                    }
                }
                smart.finishLoadMore()
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun createAdapter() {
        adapter = BrightAdapter1(listData,mContext)
        recycler.layoutManager = LinearLayoutManager(mContext)
        recycler.adapter = adapter

        adapter.setOnItemClickListener(object :BrightAdapter1.OnItemClickListener{
            // position indexes listData, but listData is an ordered prefix of list, so
            // list[position] is the same row. A "single" row ignores the click, while a "more"
            // header flips its status and shows or hides the member rows sharing its logo.
            override fun onItemClick(position: Int) {
                val logo = list[position]["logo"].toString()
                if (list[position]["type"]=="single"){

                }else{
                    if(list[position]["status"]=="close"){
                        list[position]["status"]="open"
                        setGroupShown(logo,true)
                    }else{
                        list[position]["status"]="close"
                        setGroupShown(logo,false)
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }


    /**
     * json is the SwimDetailBean JSON. An empty string is ignored, and the dialog shown here is
     * dismissed once the rows are built.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
     fun onSwimDetail(json:String){
         if (json.isNotEmpty()){
             showOffDialog(mContext)
             // Parses a fresh bean on each event; the rows built below are replaced wholesale on
             // the next event.
             val bean = Gson().fromJson(json, SwimDetailBean::class.java)
             val dataList = bean.data.info.data_arrs
             //主体模式
             val typeMode = bean.data.type_name
             // A leading "REST休息" entry is dropped unless it is the only entry.
             if (dataList.size!=1){
                 if (dataList[0].post=="REST休息"){
                     dataList.removeAt(0)
                 }
             }
             // The rows of an earlier event go first, in any mode.
             list.clear()
             listData.clear()
             // Only the two mode names below build rows. Any other type_name leaves list empty, so
             // the list shows nothing.
             when {
                 typeMode == "叠绕模式" -> {
                     list.clear()

                     // countDr flushes a pending run of "DR训练" rows only when a later entry
                     // arrives. Without a final rest entry, a trailing run would never reach list.
                     if (dataList[dataList.size - 1].post=="REST休息"){
                         countDr(dataList)
                     }else{
                         // A synthetic rest entry is appended so the trailing run is flushed. Its
                         // own row is always the last one countDr adds, and it is removed again
                         // right after.
                         val rest = SwimDetailBean.DataBean.InfoBean.DataArrsBean()
                         rest.post = "REST休息"
                         rest.time = "61:25:00"
                         rest.length = "25"
                         rest.number = "0"
                         rest.strokeNum = "30"
                         rest.unit = "m"

                         dataList.add(rest)
                         countDr(dataList)
                         list.removeAt(list.size-1)
                     }
                 }
                 typeMode == "间歇模式" -> {
                     list.clear()

                     // countJx never adds a row for a rest entry; it only closes the open run. So
                     // an appended rest flushes the last run without leaving a row behind.
                     if (dataList[dataList.size - 1].post=="REST休息"){

                     }else{
                         val rest = SwimDetailBean.DataBean.InfoBean.DataArrsBean()
                         rest.post = "REST休息"
                         rest.time = "61:25:00"
                         rest.length = "25"
                         rest.number = "0"
                         rest.strokeNum = "30"
                         rest.unit = "m"

                         dataList.add(rest)
                     }

                     countJx(dataList)
                     // Groups start collapsed: the members of every "more" header are hidden.
                     for (i in list){
                         if (i["type"]=="more"){
                             setGroupShown(i["logo"].toString(),false)
                         }
                     }
                     // This runs after collapsing, so isBg ends up "t" for group members and "f"
                     // for headers and ungrouped rows. Later clicks change isShow but not isBg.
                     for (i in list){
                         if (i["isShow"]=="f"){
                             i["isBg"]="t"
                         }else{
                             i["isBg"]="f"
                         }
                     }
                 }
             }

             // First page: all rows when there are fewer than 100, otherwise rows 0..99. For
             // example, 40 rows give dataStart 0 and dataEnd 39.
             if (list.size<100){
                 listData.addAll(list)
                 dataStart = 0
                 dataEnd = list.size-1
             }else{
                 dataStart = 0
                 dataEnd = 99
                 for (i in 0..99){
                     listData.add(list[i])
                 }
             }
             adapter.notifyDataSetChanged()
             // Closes the dialog opened at the start of this handler.
             dissMissOffDialog()
         }
     }

    /**
     * Builds the "叠绕模式" rows. Each consecutive run of "DR训练" entries becomes one merged row, and
     * every other entry becomes its own row. All rows get logo "1" and type "single", so none of
     * them is collapsible.
     */
    private fun countDr(dataList: List<SwimDetailBean.DataBean.InfoBean.DataArrsBean>) {
        // Local run buffer. It shadows the field of the same name, so the displayed list is not
        // touched here.
        val listData = mutableListOf<MutableMap<String,String>>()
        for (i in dataList){
            when (i.post) {
                "REST休息" -> {
                    // A run is merged only when it is non-empty, so mergeDrRun never returns
                    // null here.
                    if (listData.size!=0){
                        val item = mergeDrRun(listData)
                        list.add(item!!)
                        listData.clear()
                    }
                    val rest = mutableMapOf<String,String>()
                    rest["post"] = i.post
                    rest["number"] = i.number
                    // Durations over one hour (3600000 ms) use the hh:mm:ss.hh form and shorter
                    // ones mm:ss.hh. countTimeMs reads both forms back.
                    if (countTimeMs(i.time)>3600000){
                        rest["time"] = changeTime(countTimeMs(i.time))
                    }else{
                        rest["time"] = changeTime2(countTimeMs(i.time))
                    }
                    rest["strokeNum"] = i.strokeNum
                    rest["length"] = i.length
                    rest["isShow"] = "t"
                    rest["type"] = "single"
                    rest["status"] = "close"
                    rest["logo"] = "1"
                    // timeAll keeps the raw milliseconds and lengthAll the length, beside the
                    // formatted values.
                    rest["timeAll"] = countTimeMs(i.time).toString()
                    rest["lengthAll"] = i.length
                    rest["isBg"] = "f"
                    list.add(rest)
                }
                "DR训练" -> {
                    val data = mutableMapOf<String,String>()
                    data["post"] = i.post
                    data["number"] = i.number
                    if (countTimeMs(i.time)>3600000){
                        data["time"] = changeTime(countTimeMs(i.time))
                    }else{
                        data["time"] = changeTime2(countTimeMs(i.time))
                    }
                    data["strokeNum"] = i.strokeNum
                    data["length"] = i.length
                    data["isShow"] = "t"
                    data["type"] = "single"
                    data["status"] = "close"
                    data["logo"] = "1"
                    data["timeAll"] = countTimeMs(i.time).toString()
                    data["lengthAll"] = i.length
                    data["isBg"] = "f"
                    listData.add(data)
                }
                else -> {
                    // Handled the same way as a rest entry: close the open run, then add the entry
                    // as its own row.
                    if (listData.size!=0){
                        val item = mergeDrRun(listData)
                        list.add(item!!)
                        listData.clear()
                    }
                    val rest = mutableMapOf<String,String>()
                    rest["post"] = i.post
                    rest["number"] = i.number
                    if (countTimeMs(i.time)>3600000){
                        rest["time"] = changeTime(countTimeMs(i.time))
                    }else{
                        rest["time"] = changeTime2(countTimeMs(i.time))
                    }
                    rest["strokeNum"] = i.strokeNum
                    rest["length"] = i.length
                    rest["isShow"] = "t"
                    rest["type"] = "single"
                    rest["status"] = "close"
                    rest["logo"] = "1"
                    rest["timeAll"] = countTimeMs(i.time).toString()
                    rest["lengthAll"] = i.length
                    rest["isBg"] = "f"
                    list.add(rest)
                }
            }
        }
    }

    /**
     * Builds the "间歇模式" rows in two passes. The first pass cuts the entries into runs and merges
     * each run through mergeRun into one item of listGroup. A run is either consecutive "DR训练"
     * entries or consecutive other entries of equal length, and a rest entry ends a run without
     * adding anything. The second pass puts neighbouring items with the same number and post under
     * a shared "more" header.
     */
    private fun countJx(dataList: List<SwimDetailBean.DataBean.InfoBean.DataArrsBean>) {
        val listData = mutableListOf<MutableMap<String,String>>()
        val sameGroups = mutableListOf<MutableMap<String,String>>()
        val listGroup = mutableListOf<MutableMap<String,String>>()
        // Logo given to rows in the first pass. The second pass assigns a fresh logo to every item
        // before it reaches list, so these values do not survive.
        var countTypeGroup = 1
        for (i in dataList){
            when {
                i.post == "REST休息" -> {
                    if (listData.size!=0){
                        val item = mergeRun(listData)
                        listGroup.add(item!!)
                        listData.clear()
                        countTypeGroup += 1
                    }
                }
                i.post=="DR训练" -> {
                    countTypeGroup += 1
                    if (listData.size!=0){
                        // A "DR训练" entry closes a run of other strokes but extends a run of "DR训练"
                        // entries.
                        if (listData[listData.size-1]["post"]!="DR训练"){
                            val item = mergeRun(listData)
                            listGroup.add(item!!)
                            listData.clear()
                        }
                        val data = mutableMapOf<String,String>()
                        data["post"] = i.post
                        // Each buffered row's number is "1*" plus its own length. mergeRun
                        // replaces it with "1*" plus the run total.
                        data["number"] = "1*"+i.length
                        if (countTimeMs(i.time)>3600000){
                            data["time"] = changeTime(countTimeMs(i.time))
                        }else{
                            data["time"] = changeTime2(countTimeMs(i.time))
                        }
                        data["strokeNum"] = i.strokeNum
                        data["length"] = i.length
                        data["isShow"] = "t"
                        data["type"] = "single"
                        data["status"] = "close"
                        data["logo"] = countTypeGroup.toString()
                        data["timeAll"] = countTimeMs(i.time).toString()
                        data["lengthAll"] = i.length
                        listData.add(data)
                    }else{
                        val data = mutableMapOf<String,String>()
                        data["post"] = i.post
                        data["number"] = "1*"+i.length
                        if (countTimeMs(i.time)>3600000){
                            data["time"] = changeTime(countTimeMs(i.time))
                        }else{
                            data["time"] = changeTime2(countTimeMs(i.time))
                        }
                        data["strokeNum"] = i.strokeNum
                        data["length"] = i.length
                        data["isShow"] = "t"
                        data["type"] = "single"
                        data["status"] = "close"
                        data["logo"] = countTypeGroup.toString()
                        data["timeAll"] = countTimeMs(i.time).toString()
                        data["lengthAll"] = i.length
                        listData.add(data)
                    }
                    countTypeGroup += 1
                }
                else -> {
                    if (listData.size!=0){
                        // A run of "DR训练" entries is closed by any other stroke, which then starts
                        // a new run.
                        if (listData[listData.size-1]["post"]=="DR训练"){
                            val item = mergeRun(listData)
                            listGroup.add(item!!)
                            listData.clear()
                            countTypeGroup += 1
                            val data = mutableMapOf<String,String>()
                            data["post"] = i.post
                            data["number"] = "1*"+i.length
                            if (countTimeMs(i.time)>3600000){
                                data["time"] = changeTime(countTimeMs(i.time))
                            }else{
                                data["time"] = changeTime2(countTimeMs(i.time))
                            }
                            data["strokeNum"] = i.strokeNum
                            data["length"] = i.length
                            data["isShow"] = "t"
                            data["type"] = "single"
                            data["status"] = "close"
                            data["logo"] = countTypeGroup.toString()
                            data["timeAll"] = countTimeMs(i.time).toString()
                            data["lengthAll"] = i.length
                            listData.add(data)
                        }else{
                            // A non-DR entry joins the open run only if its length matches the
                            // run's last row. For example, lengths 50, 50, 100 give a run of two
                            // 50s, and the 100 starts a new run.
                            if (listData[listData.size-1]["length"]==i.length){
                                val data = mutableMapOf<String,String>()
                                data["post"] = i.post
                                data["number"] = "1*"+i.length
                                if (countTimeMs(i.time)>3600000){
                                    data["time"] = changeTime(countTimeMs(i.time))
                                }else{
                                    data["time"] = changeTime2(countTimeMs(i.time))
                                }
                                data["strokeNum"] = i.strokeNum
                                data["length"] = i.length
                                data["isShow"] = "t"
                                data["type"] = "single"
                                data["status"] = "close"
                                data["logo"] = countTypeGroup.toString()
                                data["timeAll"] = countTimeMs(i.time).toString()
                                data["lengthAll"] = i.length
                                listData.add(data)
                            }else{
                                val item = mergeRun(listData)
                                listGroup.add(item!!)
                                listData.clear()
                                countTypeGroup += 1
                                val data = mutableMapOf<String,String>()
                                data["post"] = i.post
                                data["number"] = "1*"+i.length
                                if (countTimeMs(i.time)>3600000){
                                    data["time"] = changeTime(countTimeMs(i.time))
                                }else{
                                    data["time"] = changeTime2(countTimeMs(i.time))
                                }
                                data["strokeNum"] = i.strokeNum
                                data["length"] = i.length
                                data["isShow"] = "t"
                                data["type"] = "single"
                                data["status"] = "close"
                                data["logo"] = countTypeGroup.toString()
                                data["timeAll"] = countTimeMs(i.time).toString()
                                data["lengthAll"] = i.length
                                listData.add(data)
                            }
                        }
                    }else{
                        val data = mutableMapOf<String,String>()
                        data["post"] = i.post
                        data["number"] = "1*"+i.length
                        if (countTimeMs(i.time)>3600000){
                            data["time"] = changeTime(countTimeMs(i.time))
                        }else{
                            data["time"] = changeTime2(countTimeMs(i.time))
                        }
                        data["strokeNum"] = i.strokeNum
                        data["length"] = i.length
                        data["isShow"] = "t"
                        data["type"] = "single"
                        data["status"] = "close"
                        data["logo"] = countTypeGroup.toString()
                        data["timeAll"] = countTimeMs(i.time).toString()
                        data["lengthAll"] = i.length
                        listData.add(data)
                    }
                }
            }
        }

        // Groups with the same number and post are merged under a shared "more" header
        var groupLogo = 1
        // Worked example with items numbered A, A, B. At i=0, A is buffered; at i=1 the second A
        // matches and is buffered. At i=2, B differs, so a header with logo 2 and both A items are
        // emitted, and B, being last, gets logo 3. groupLogo is raised before each use, so the
        // first logo is 2.
        for (i in 0 until listGroup.size){
            if (sameGroups.size!=0){
                if (sameGroups[sameGroups.size-1]["number"]==listGroup[i]["number"]&&sameGroups[sameGroups.size-1]["post"]==listGroup[i]["post"]){
                    sameGroups.add(listGroup[i])
                    // At the last index, the matching run is emitted at once, since no later
                    // mismatch will flush it.
                    if (i==listGroup.size-1){
                        groupLogo += 1
                        val item = mergeGroupHeader(sameGroups,groupLogo)
                        list.add(item!!)
                        for (j in sameGroups){
                            j["logo"] = groupLogo.toString()
                            list.add(j)
                        }
                        sameGroups.clear()
                    }
                }else{
                    // A run of two or more items gets a header. A single item is emitted alone
                    // with its own logo.
                    if (sameGroups.size>1){
                        groupLogo += 1
                        val item2 = mergeGroupHeader(sameGroups,groupLogo)
                        list.add(item2!!)
                        for (j in sameGroups){
                            j["logo"] = groupLogo.toString()
                            list.add(j)
                        }
                        sameGroups.clear()
                    }else{
                        groupLogo += 1
                        sameGroups[0]["logo"] = groupLogo.toString()
                        list.add(sameGroups[0])
                        sameGroups.clear()
                    }
                    // The differing item starts a new run, or is emitted directly when it is the
                    // last. Every branch empties sameGroups by the last index, so no item is left
                    // unemitted.
                    if (i==listGroup.size-1){
                        groupLogo += 1
                        listGroup[i]["logo"] = groupLogo.toString()
                        list.add(listGroup[i])
                    }else{
                        // This logo is provisional; it is overwritten when the run is emitted.
                        listGroup[i]["logo"] = groupLogo.toString()
                        sameGroups.add(listGroup[i])
                    }
                }
            }else{
                // sameGroups is empty only for the first item.
                if (i==listGroup.size-1){
                    groupLogo += 1
                    listGroup[i]["logo"] = groupLogo.toString()
                    list.add(listGroup[i])
                }else{
                    sameGroups.add(listGroup[i])
                }
            }
        }
        
    }

    /**
     * Parses a time string into milliseconds. The digits after a dot, or a bare third field, count
     * as hundredths (×10 ms). Examples: "01:02:03.45" gives 3600000+120000+3000+450 = 3723450, and
     * "01:23.45" gives 60000+23000+450 = 83450. A two-field string without a dot returns 0.
     */
    private fun countTimeMs(time:String):Long{
        var wholeMs = 0
        var hundredths = 0
        val parts = time.split(":")
        if (parts.size==3){
            val hour = parts[0]
            val mins = parts[1]
            val second = parts[2]
            if (second.length>2){
                val secondParts = second.split(".")
                val wholeSeconds = secondParts[0]
                val hundredthsText = secondParts[1]
                wholeMs = (hour.toInt()*60*60*1000)+(mins.toInt()*60*1000)+(wholeSeconds.toInt()*1000)
                hundredths = hundredthsText.toInt()
            }else{
                // Without a dot, three fields are read as minutes, seconds and hundredths, so
                // "01:23:45" gives 60000+23000+450 = 83450.
                wholeMs = (hour.toInt()*60*1000)+(mins.toInt()*1000)
                hundredths = second.toInt()
            }
        }else{
            val hour = parts[0]
            val mins = parts[1]
            if (mins.length>2){
                val secondParts = mins.split(".")
                val wholeSeconds = secondParts[0]
                val hundredthsText = secondParts[1]
                wholeMs = (hour.toInt()*60*1000)+(wholeSeconds.toInt()*1000)
                hundredths = hundredthsText.toInt()
            }else{
                return 0
            }
        }
        return (wholeMs+(hundredths*10)).toLong()
    }

    /**
     * Formats milliseconds as hh:mm:ss.hh with two-digit fields, dropping anything below 10 ms.
     * For example, 3723450 gives 1 h, 2 min, 3 s and 45 hundredths, so "01:02:03.45". Hours above
     * 99 print with more digits.
     */
    private fun changeTime(num:Long):String{
        var time = num
        val h = time/1000/60/60
        time = time-h*60*60*1000
        val min = time/1000/60
        time -= min*60*1000
        val s = time/1000
        val hundredths = (time-s*1000)/10

        return (if (h<10)"0$h" else "$h")+":"+(if (min<10)"0$min" else "$min")+":"+(if (s<10)"0$s" else "$s")+"."+(if (hundredths<10)"0$hundredths" else "$hundredths")
    }

    /**
     * Formats milliseconds as mm:ss.hh, with no hour field and minutes not capped at 59. For
     * example, 83450 gives "01:23.45" and exactly 3600000 gives "60:00.00".
     */
    private fun changeTime2(num:Long):String{
        var time = num
        val min = time/1000/60
        time -= min*60*1000
        val s = time/1000
        val hundredths = (time-s*1000)/10

        return (if (min<10)"0$min" else "$min")+":"+(if (s<10)"0$s" else "$s")+"."+(if (hundredths<10)"0$hundredths" else "$hundredths")
    }

    /**
     * Sets isShow on every row with the given logo except the "more" header, so the header stays
     * visible while its members are shown or hidden. It edits list, and listData sees the change
     * through the shared maps.
     */
    private fun setGroupShown(logo:String,isShow:Boolean){
        for (i in list){
            if (i["logo"]==logo&&i["type"]!="more"){
                if (isShow){
                    i["isShow"] = "t"
                }else{
                    i["isShow"] = "f"
                }
            }
        }
    }

    /**
     * Collapses a run of rows into one "single" row. Length, stroke count and time are summed,
     * with each time re-parsed by countTimeMs, and the logo comes from the last row. The post is
     * kept if all rows share it, otherwise it becomes "MX混合泳". Returns null for an empty run.
     */
    private fun mergeDrRun(listData:MutableList<MutableMap<String,String>>):MutableMap<String,String>?{
        if (listData.size==0){
            return null
        }else{
            val merged = mutableMapOf<String,String>()
            var length = 0
            var timeSum:Long = 0
            var strokeNum = 0
            val post = listData[0]["post"].toString()
            var logo = ""
            var isSame = true

            for (i in listData){
                // The !! calls rely on every buffered row carrying length, time and strokeNum,
                // which the row builders set on each one.
                length += i["length"]!!.toInt()
                // Either branch adds countTimeMs of the row's time.
                timeSum += if (countTimeMs(i["time"].toString())>3600000){
                    countTimeMs(i["time"]!!)
                }else{
                    countTimeMs(i["time"]!!)
                }
                strokeNum += i["strokeNum"]!!.toInt()
                logo = i["logo"].toString()
                if (isSame&&post!=i["post"]){
                    isSame = false
                }
            }

            if (isSame){
                merged["post"] = post
            }else{
                merged["post"] = "MX混合泳"
            }

            // The number reads first~last, so rows numbered 3 to 7 give "3~7"; a single row keeps
            // its own number.
            if (listData.size!=1){
                merged["number"] = listData[0]["number"].toString()+"~"+listData[listData.size-1]["number"].toString()
            }else{
                merged["number"] = listData[0]["number"].toString()
            }

            if (timeSum>3600000){
                merged["time"] = changeTime(timeSum)
            }else{
                merged["time"] = changeTime2(timeSum)
            }
            merged["strokeNum"] = strokeNum.toString()
            merged["length"] = length.toString()
            merged["isShow"] = "t"
            merged["type"] = "single"
            merged["status"] = "close"
            merged["logo"] = logo
            merged["timeAll"] = timeSum.toString()
            merged["lengthAll"] = length.toString()

            return merged
        }
    }

    /**
     * Sums a run the same way as mergeDrRun. In countJx the buffer holds only "DR训练" rows or only
     * rows of other strokes, so "MX混合泳" appears only when those other strokes differ.
     */
    private fun mergeRun(listData:MutableList<MutableMap<String,String>>):MutableMap<String,String>?{
        if (listData.size==0){
            return null
        }else{
            val merged = mutableMapOf<String,String>()
            var length = 0
            var timeSum:Long = 0
            var strokeNum = 0
            val post = listData[0]["post"].toString()
            var logo = ""
            var isSame = true

            for (i in listData){
                length += i["length"]!!.toInt()
                timeSum += if (countTimeMs(i["time"].toString())>3600000){
                    countTimeMs(i["time"]!!)
                }else{
                    countTimeMs(i["time"]!!)
                }
                strokeNum += i["strokeNum"]!!.toInt()
                logo = i["logo"].toString()
                if (isSame&&post!=i["post"]){
                    isSame = false
                }
            }

            if (isSame){
                merged["post"] = post
            }else{
                merged["post"] = "MX混合泳"
            }

            // The number is "1*" plus the total length, so two rows of length 25 give "1*50".
            merged["number"] = "1*$length"

            if (timeSum>3600000){
                merged["time"] = changeTime(timeSum)
            }else{
                merged["time"] = changeTime2(timeSum)
            }
            merged["strokeNum"] = strokeNum.toString()
            merged["length"] = length.toString()
            merged["isShow"] = "t"
            merged["type"] = "single"
            merged["status"] = "close"
            merged["logo"] = logo
            merged["timeAll"] = timeSum.toString()
            merged["lengthAll"] = length.toString()

            return merged
        }
    }

    /**
     * Builds the "more" header for a run of listGroup items, with totals summed as in mergeRun and
     * the logo set to typeGroup. The number is the item count times the first item's length, so
     * three items of length 100 give "3*100" with a length of 300.
     */
    private fun mergeGroupHeader(listData:MutableList<MutableMap<String,String>>,typeGroup:Int):MutableMap<String,String>?{
        if (listData.size==0){
            return null
        }else{
            val merged = mutableMapOf<String,String>()
            var length = 0
            var timeSum:Long = 0
            var strokeNum = 0
            val post = listData[0]["post"].toString()
            var logo = ""
            var isSame = true

            for (i in listData){
                length += i["length"]!!.toInt()
                timeSum += if (countTimeMs(i["time"].toString())>3600000){
                    countTimeMs(i["time"]!!)
                }else{
                    countTimeMs(i["time"]!!)
                }
                strokeNum += i["strokeNum"]!!.toInt()
                logo = typeGroup.toString()
                if (isSame&&post!=i["post"]){
                    isSame = false
                }
            }

            if (isSame){
                merged["post"] = post
            }else{
                merged["post"] = "MX混合泳"
            }

            merged["number"] = listData.size.toString()+"*"+listData[0]["length"].toString()


            if (timeSum>3600000){
                merged["time"] = changeTime(timeSum)
            }else{
                merged["time"] = changeTime2(timeSum)
            }
            merged["strokeNum"] = strokeNum.toString()
            merged["length"] = length.toString()
            merged["isShow"] = "t"
            // Type "more" marks the header that item clicks toggle and that setGroupShown leaves
            // visible.
            merged["type"] = "more"
            merged["status"] = "close"
            merged["logo"] = logo
            merged["timeAll"] = timeSum.toString()
            merged["lengthAll"] = length.toString()

            return merged
        }
    }



}
