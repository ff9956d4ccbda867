/*
 * Builds an Excel export of one swim session and hands the finished .xls file to a share chooser.
 * On start, the session JSON from the launching intent is parsed once into header values
 * (excelDataMap) and table rows (excelDataList), with the row layout chosen by the session's mode
 * name. Pressing submit with the checkbox ticked requests storage permissions. The matching
 * callback creates a blank workbook on a background AsyncTask, and its main-thread completion
 * records the file path, reopens the workbook to fill the header block and rows, closes it and
 * starts the share intent. Parsing must therefore finish before export, and the private time
 * helpers convert between time text and milliseconds to derive the per-segment figures.
 */
package com.dalvonix.guangliyongjing.ui.activity.circle

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.util.Log
import android.widget.Toast

import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.bean.SwimDetailBean
import com.dalvonix.guangliyongjing.utils.Arith
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import java.io.File
import java.io.IOException

import jxl.format.Alignment
import jxl.format.VerticalAlignment
import jxl.read.biff.BiffException
import jxl.write.WritableFont
import jxl.write.WriteException

import kotlinx.android.synthetic.main.activity_export_data.*

import me.zhouzhuo.zzexcelcreator.ColourUtil
import me.zhouzhuo.zzexcelcreator.ZzExcelCreator
import me.zhouzhuo.zzexcelcreator.ZzFormatCreator

import com.dalvonix.guangliyongjing.utils.dissMissOffDialog
import com.dalvonix.guangliyongjing.utils.showOffDialog

class ExportDataActivity : BaseActivity() {
    /**
     * Starts false, so a submit press only shows a hint until the user ticks the row; only the
     * llXls click listener changes it.
     */
    private var isChecked = false//勾选导出
    /**
     * Folder under the external storage root. The workbook is created here, and the same prefix is
     * joined with the file name to build createExcelPath.
     */
    private var exportDir = Environment.getExternalStorageDirectory().absolutePath + "/HoloSwim/"
    /**
     * Raw session JSON from the info_str extra. When it is empty, getInData returns before
     * anything is built.
     */
    private var infoStr = ""
    /**
     * Session mode name from the parsed JSON. It becomes part of the file name and chooses between
     * countDr/writeDr and countJx/writeJx.
     */
    private var typeName = ""
    /**
     * One map per sheet row, keyed tips1 up to tips12 or tips17. Index 0 is the title row, and
     * each later entry is one segment or rest in session order.
     */
    private var excelDataList: MutableList<Map<String, String>> = ArrayList()
    /**
     * Values for the fixed block above the table, keyed date, nickName, mac, length, startTime and
     * endTime.
     */
    private var excelDataMap: MutableMap<String, String> = HashMap()
    /**
     * Full path without extension, set only after the blank workbook is created. The writers and
     * sendEmail append .xls when they open it.
     */
    private var createExcelPath = ""
    /**
     * Cleared and refilled on every submit, so repeated presses do not stack duplicate permission
     * names.
     */
    private val permissions = ArrayList<String>()
    override fun bindLayout(): Int = R.layout.activity_export_data

    /**
     * Sets up the bar and listeners, then parses the intent data at once, so the rows exist before
     * the user can export.
     */
    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.white))
        topBar.updateBottomDivider(0, 0, 0, R.color.white)
        topBar.setTitle(getString(R.string.en_tips_342)).setTextColor(ColorUtils.getColor(R.color.text_color1))
        topBar.addLeftImageButton(R.mipmap.back, 0).setOnClickListener {
            finish()
        }
        if (intent != null) {
            infoStr = "${intent.getStringExtra("info_str")}"
        }
        getInData()

        llXls.setOnClickListener {
            isChecked = if (isChecked) {
                ivStatus.setImageResource(R.mipmap.check_false)
                false
            } else {
                ivStatus.setImageResource(R.mipmap.check_true)
                true
            }
        }
        // Export needs the checkbox ticked; otherwise the handler shows a hint and returns before
        // any permission request.
        btnSubmit.setOnClickListener {
            if (!isChecked) {
                Toast.makeText(this, getString(R.string.en_tips_346), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            permissions.clear()
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // 8225 is only a request code. doSomeThings matches the same number to start
            // createExcel, so both places must change together.
            getPermissions(8225, permissions)
        }
        tvTips.setOnClickListener {
        }
    }

    /**
     * Only code 8225 leads to export; other codes run just the base handling.
     */
    override fun doSomeThings(requestCode: Int) {
        super.doSomeThings(requestCode)
        when (requestCode) {
            8225 -> {
                createExcel()
            }
        }
    }

    override fun showPermissionsDialog() {
        super.showPermissionsDialog()
    }

    /**
     * Creates the workbook off the main thread, then writes its contents in onPostExecute on the
     * main thread, where the writers read activity fields and the share step starts an activity.
     */
    private fun createExcel() {
        // Appending the current time in milliseconds keeps repeated exports from reusing a name.
        // The same string is passed as params[0] and later joined with exportDir for
        // createExcelPath.
        val fileName = "HoloSwim_${typeName}_" + System.currentTimeMillis()
        val task = object : AsyncTask<String, Void, Int>() {
            // 后台执行，比较耗时的操作都可以放在这里。注意这里禁止操作UI，
            // 是运行在后台线程中的。内部可以使用publishProgress()方法触发onProgressUpdate()对UI进行操作。
            override fun doInBackground(vararg params: String?): Int {
                Log.e("TAG", "doInBackground:>>>>>>>>>$exportDir")
                //生成空白Excel表格
                return try {
                    // Creates an empty workbook with one sheet named from params[1] and closes it
                    // at once. The result 1 or 0 is the only signal passed to onPostExecute.
                    ZzExcelCreator.getInstance()
                        .createExcel(exportDir, params[0])
                        .createSheet(params[1])
                        .close()
                    1
                } catch (e: IOException) {
                    e.printStackTrace()
                    0
                } catch (e: WriteException) {
                    e.printStackTrace()
                    0
                }
            }

            // 相当于Handler 处理UI的方式，在这里面可以使用在doInBackground 得到的结果处理操作UI。
            // 此方法在主线程执行，任务执行的结果作为此方法的参数返回

            override fun onPostExecute(result: Int?) {
                super.onPostExecute(result)
                // Any value other than 1, including null, goes to the failure toast, and nothing
                // is written or shared.
                when (result) {
                    1 -> {//生成成功
                        Toast.makeText(this@ExportDataActivity, "创建成功", Toast.LENGTH_SHORT).show()
                        createExcelPath = exportDir + fileName
                        // For any other mode name no writer runs, so the empty workbook stays on
                        // disk and no share chooser opens.
                        when (typeName) {
                            "叠绕模式" -> {
                                this@ExportDataActivity.writeDr()//写入数据
                            }
                            "间歇模式" -> {
                                this@ExportDataActivity.writeJx()//写入数据
                            }
                        }
                    }
                    else ->//生成失败
                        Toast.makeText(this@ExportDataActivity, "表格创建失败！", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // 启动任务，参数作为doInBackground的可变参数传入
        task.execute(fileName, "sheet1")
    }

    //excel 写数据
    private fun writeData(zzExcelCreator: ZzExcelCreator, col: String, row: String, str: String) {
        // Builds a fresh centred, wrapping 9-point Arial format for every cell and writes one text
        // value. An IOException, WriteException or BiffException is printed and swallowed, so one
        // failed cell does not stop the rest of the sheet.
        try {
            val cellFormat = ZzFormatCreator.getInstance()//头字体样式
                .createCellFont(WritableFont.ARIAL)
                .setAlignment(Alignment.CENTRE, VerticalAlignment.CENTRE)//居中
                .setFontSize(9)//大小
                .setFontBold(false)//加粗
                .setUnderline(false)//下划线
                .setItalic(false)//斜体
                .setWrapContent(true, 15)
                .setFontColor(ColourUtil.getCustomColor3("#000000"))
                .cellFormat
            // Argument order is column first, then row; both arrive as decimal text.
            zzExcelCreator.fillContent(col.toInt(), row.toInt(), str, cellFormat)
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: WriteException) {
            e.printStackTrace()
        } catch (e: BiffException) {
            e.printStackTrace()
        }
    }

    //获取传递过来的数据
    private fun getInData() {
        // Without data nothing is filled, so typeName stays empty and a later export creates only
        // a blank workbook.
        if (infoStr.isEmpty()) return
        // Gson maps the JSON onto SwimDetailBean; data.info.data_arrs is the ordered segment list
        // that both count methods walk.
        val bean = Gson().fromJson(infoStr, SwimDetailBean::class.java)
        val dataList = bean.data.info.data_arrs
        var date = ""
        // create_time is split on commas. With two parts the first is the date; with three parts
        // the first two are rejoined, e.g. "a,b,c" gives "a,b". Any other shape shows ----.
        if (bean.data.info.create_time.contains(",")) {
            val list = bean.data.info.create_time.split(",")
            date = if (list.size == 2) {
                list[0]
            } else if (list.size == 3) {
                "${list[0]},${list[1]}"
            } else {
                "----"
            }
        } else {
            date = "----"
        }
        val username = bean.data.user_nickname.toString()
        val mac = bean.data.deviceMac.toString()
        // Pool length is followed by the unit of the first segment, which needs the list to hold
        // at least one entry.
        val pool = "${bean.data.info.pool_length}${dataList[0].unit}"
        var startTime = ""
        // Same split as the date, taking the last part of a two- or three-part value, e.g. "a,b,c"
        // gives "c".
        if (bean.data.info.create_time.contains(",")) {
            val list = bean.data.info.create_time.split(",")
            startTime = if (list.size == 2) {
                list[1]
            } else if (list.size == 3) {
                list[2]
            } else {
                "----"
            }
        } else {
            startTime = "----"
        }

        // Cleared first so values from an earlier parse never remain.
        excelDataMap.clear()
        excelDataMap["date"] = date
        excelDataMap["nickName"] = username
        excelDataMap["mac"] = mac
        excelDataMap["length"] = pool
        excelDataMap["startTime"] = startTime
        // No end time is derived from the data, so this cell always shows ----.
        excelDataMap["endTime"] = "----"

        // typeName sets both the export file name and which writer runs after the file is
        // created. Only the two mode names below build rows. Any other mode leaves excelDataList
        // as it was.
        typeName = bean.data.type_name

        when (typeName) {//区分游泳模式
            "叠绕模式" -> {
                // The counting runs synchronously on the main thread between showing and
                // dismissing this dialog.
                showOffDialog(this)
                countDr(dataList)
                dissMissOffDialog()
            }
            "间歇模式" -> {
                showOffDialog(this)
                countJx(dataList)
                dissMissOffDialog()
            }
        }
    }

    //计算叠绕/泳姿数据
    private fun countDr(dataList: List<SwimDetailBean.DataBean.InfoBean.DataArrsBean>) {
        // Rebuilding from an empty list keeps the title row at index 0, which the writer places at
        // sheet row 5.
        excelDataList.clear()
        // The returned value is compared with the literal "男" when the per-stroke factor is chosen
        // below; any other value takes the second factor.
        val sex = MyApplication.getSex(mContext)
        // The twelve keys tips1..tips12 map in order to sheet columns 0..11 in writeDr, and every
        // data row uses the same keys.
        val titleRow = HashMap<String, String>()
        titleRow["tips1"] = getString(R.string.en_tips_353)
        titleRow["tips2"] = getString(R.string.en_tips_143)
        titleRow["tips3"] = getString(R.string.en_tips_354)
        titleRow["tips4"] = getString(R.string.en_tips_139)
        titleRow["tips5"] = getString(R.string.en_tips_178)
        titleRow["tips6"] = getString(R.string.en_tips_179)
        titleRow["tips7"] = getString(R.string.en_tips_180)
        titleRow["tips8"] = getString(R.string.en_tips_181)
        titleRow["tips9"] = getString(R.string.en_tips_182)
        titleRow["tips10"] = getString(R.string.en_tips_183)
        titleRow["tips11"] = getString(R.string.en_tips_184)
        titleRow["tips12"] = getString(R.string.en_tips_185)
        excelDataList.add(titleRow)

        // Running distance over swim segments only, because rest entries continue before it is
        // updated.
        var totalLength = 0
        for (item in dataList) {
            // A rest entry becomes a row with only the rest label filled. It adds no distance, and
            // in this mode its time is not shown.
            if (item.post == "REST休息") {//休息
                val restRow = HashMap<String, String>()
                restRow["tips1"] = "----"
                restRow["tips2"] = getString(R.string.en_tips_284)
                restRow["tips3"] = "----"
                restRow["tips4"] = "----"
                restRow["tips5"] = "----"
                restRow["tips6"] = "----"
                restRow["tips7"] = "----"
                restRow["tips8"] = "----"
                restRow["tips9"] = "----"
                restRow["tips10"] = "----"
                restRow["tips11"] = "----"
                restRow["tips12"] = "----"
                excelDataList.add(restRow)
                continue
            }
            // length must be integer text for toInt. With two segments of 25, tips5 reads 25 and
            // then 50, each followed by the segment's unit.
            totalLength += item.length.toInt()
            val segmentRow = HashMap<String, String>()

            segmentRow["tips1"] = "----"
            // A post value outside these six leaves tips2 unset, and the writer's string template
            // then writes the text null.
            when (item.post) {
                "BK仰泳" -> segmentRow["tips2"] = getString(R.string.en_tips_286)
                "BR蛙泳" -> segmentRow["tips2"] = getString(R.string.en_tips_347)
                "BT蝶泳" -> segmentRow["tips2"] = getString(R.string.en_tips_374)
                "DR训练" -> segmentRow["tips2"] = getString(R.string.en_tips_288)
                "FR自由泳" -> segmentRow["tips2"] = getString(R.string.en_tips_285)
                "MX混合泳" -> segmentRow["tips2"] = getString(R.string.en_tips_287)
            }
            // Durations above one hour use changeTime with an hour field; the rest use changeTime2
            // as mm:ss.hh.
            if (countTimeMs(item.time) > 3600000) {
                segmentRow["tips3"] = changeTime(countTimeMs(item.time))
            } else {
                segmentRow["tips3"] = changeTime2(countTimeMs(item.time))
            }

            segmentRow["tips4"] = item.length + item.unit//分段距离
            segmentRow["tips5"] = "$totalLength${item.unit}" //总距离

            // A stroke count of "0" gives "0" without dividing. Otherwise, text longer than four
            // characters loses its last two: a quotient printed as 0.8333 becomes 0.83, while 1.25
            // is kept as is.
            if (item.strokeNum != "0") {
                val avg = Arith.div(item.length.toDouble(), item.strokeNum.toDouble(), 4)//平均步幅
                if (avg.toString().length > 4) {
                    segmentRow["tips6"] = avg.toString().substring(0, avg.toString().length - 2)
                } else {
                    segmentRow["tips6"] = avg.toString()
                }

            } else {
                segmentRow["tips6"] = "0"
            }
            // Projects the segment time to 100 and then to 50 units of distance, passing the
            // parsed milliseconds as text.
            segmentRow["tips7"] = count50And100(
                    "${countTimeMs(item.time)}",
                    item.length,
                    100
            )
            segmentRow["tips8"] = count50And100(
                    "${countTimeMs(item.time)}",
                    item.length,
                    50
            )
            // Stroke count plus whole seconds of the segment.
            segmentRow["tips9"] = countCode(
                    "${countTimeMs(item.time)}",
                    item.strokeNum
            ).toString()
            // Strokes per minute from the same duration.
            segmentRow["tips10"] = countHp(
                    "${countTimeMs(item.time)}",
                    item.strokeNum
            )
            segmentRow["tips11"] = item.strokeNum

            //按泳姿和性别取系数
            val factor = when (item.post) {
                "MX混合泳" -> {
                    if (sex == "男") {
                        8.8
                    } else {
                        7.5
                    }
                }
                "BK仰泳" -> {
                    if (sex == "男") {
                        8.8
                    } else {
                        7.5
                    }
                }
                "BR蛙泳" -> {
                    if (sex == "男") {
                        11.0
                    } else {
                        9.3
                    }
                }
                "BT蝶泳" -> {
                    if (sex == "男") {
                        12.1
                    } else {
                        10.3
                    }
                }
                "FR自由泳" -> {
                    if (sex == "男") {
                        8.8
                    } else {
                        7.5
                    }
                }
                "DR训练" -> {
                    0.0
                }
                else -> {
                    0.0
                }
            }
            // Drill segments ignore time: 0.3 times length, truncated, so 25 gives 7. Other
            // strokes use whole seconds times the factor over 60, e.g. 60000 ms with factor 8.8
            // gives 60 × 8.8 / 60 = 8.8, written as 8. A post outside the listed ones gets factor
            // 0.0 and writes 0.
            if (item.post == "DR训练") {
                segmentRow["tips12"] = Arith.mul(0.3, item.length.toDouble()).toInt().toString()
            } else {
                // countTimeMs(...) / 1000 is Long division, so fractional seconds are dropped
                // before the factor is applied.
                segmentRow["tips12"] = (countTimeMs(item.time) / 1000 * factor / 60).toInt().toString()
            }
            excelDataList.add(segmentRow)
        }
    }

    //导出叠绕数据 excel
    private fun writeDr() {
        // Reopens the workbook that createExcel just made, so it may only run after that file
        // exists, which onPostExecute guarantees.
        val excel = ZzExcelCreator.getInstance()//新建一个Excel对象
            .openExcel(File("$createExcelPath.xls"))//打开这个Excel
            .openSheet(0)//打开第一个表格
        // Rows 0 to 4 hold label and value pairs in columns 0 and 1; row 4 also carries the
        // end-time pair in columns 2 and 3.
        writeData(excel, "0", "0", getString(R.string.en_tips_348))
        writeData(excel, "1", "0", "${excelDataMap["date"]}")
        writeData(excel, "0", "1", getString(R.string.en_tips_349))
        writeData(excel, "1", "1", "${excelDataMap["nickName"]}")
        writeData(excel, "0", "2", "MAC")
        writeData(excel, "1", "2", "${excelDataMap["mac"]}")
        writeData(excel, "0", "3", getString(R.string.en_tips_350))
        writeData(excel, "1", "3", "${excelDataMap["length"]}")
        writeData(excel, "0", "4", getString(R.string.en_tips_351))
        writeData(excel, "1", "4", "${excelDataMap["startTime"]}")
        writeData(excel, "2", "4", getString(R.string.en_tips_352))
        writeData(excel, "3", "4", "${excelDataMap["endTime"]}")

        // Size minus one lets the loop cover every row; with an empty list rowMax is -1 and the
        // loop is skipped.
        val rowMax = excelDataList.size - 1//行数
        if (rowMax >= 0) {
            for (i in 0..rowMax) {
                val item = excelDataList[i]
                // Offset 5 puts the title row directly under the header block at sheet row 5, with
                // segment rows from row 6 on.
                val row = i + 5

                writeData(excel, "0", "$row", "${item["tips1"]}")
                writeData(excel, "1", "$row", "${item["tips2"]}")
                writeData(excel, "2", "$row", "${item["tips3"]}")
                writeData(excel, "3", "$row", "${item["tips4"]}")
                writeData(excel, "4", "$row", "${item["tips5"]}")
                writeData(excel, "5", "$row", "${item["tips6"]}")
                writeData(excel, "6", "$row", "${item["tips7"]}")
                writeData(excel, "7", "$row", "${item["tips8"]}")
                writeData(excel, "8", "$row", "${item["tips9"]}")
                writeData(excel, "9", "$row", "${item["tips10"]}")
                writeData(excel, "10", "$row", "${item["tips11"]}")
                writeData(excel, "11", "$row", "${item["tips12"]}")
            }
        }
        // Closed before sendEmail so writing is finished before the file is handed on.
        excel.close()

        sendEmail()
    }

    //计算间歇/泳姿数据
    private fun countJx(dataList: List<SwimDetailBean.DataBean.InfoBean.DataArrsBean>) {
        // Same flow as countDr, but with seventeen columns, a lap number and a running time that
        // also counts rest.
        excelDataList.clear()
        val sex = MyApplication.getSex(mContext)
        val titleRow = HashMap<String, String>()
        titleRow["tips1"] = getString(R.string.en_tips_353)
        titleRow["tips2"] = getString(R.string.en_tips_142)
        titleRow["tips3"] = getString(R.string.en_tips_143)
        titleRow["tips4"] = getString(R.string.en_tips_354)
        titleRow["tips5"] = getString(R.string.en_tips_186)
        titleRow["tips6"] = getString(R.string.en_tips_176)
        titleRow["tips7"] = getString(R.string.en_tips_187)
        titleRow["tips8"] = getString(R.string.en_tips_177)
        titleRow["tips9"] = getString(R.string.en_tips_178)
        titleRow["tips10"] = getString(R.string.en_tips_179)
        titleRow["tips11"] = getString(R.string.en_tips_180)
        titleRow["tips12"] = getString(R.string.en_tips_181)
        titleRow["tips13"] = getString(R.string.en_tips_188)
        titleRow["tips14"] = getString(R.string.en_tips_183)
        titleRow["tips15"] = getString(R.string.en_tips_184)
        titleRow["tips16"] = getString(R.string.en_tips_189)
        titleRow["tips17"] = getString(R.string.en_tips_185)
        excelDataList.add(titleRow)

        var totalLength = 0
        // Cumulative duration in ms, including rest entries, shown in tips6 of each swim row.
        var totalTime = 0L
        for (item in dataList) {
            if (item.post == "REST休息") {//休息
                // Rest time is added before continue, so the next swim row's cumulative time
                // includes it.
                totalTime += countTimeMs(item.time)
                val restRow = HashMap<String, String>()
                restRow["tips1"] = "----"
                restRow["tips2"] = "----"
                restRow["tips3"] = getString(R.string.en_tips_284)
                restRow["tips4"] = "----"
                // Unlike in countDr, rest rows here show their own duration in tips5.
                if (countTimeMs(item.time) > 3600000) {
                    restRow["tips5"] = changeTime(countTimeMs(item.time))
                } else {
                    restRow["tips5"] = changeTime2(countTimeMs(item.time))
                }
                restRow["tips6"] = "----"
                restRow["tips7"] = "----"
                restRow["tips8"] = "----"
                restRow["tips9"] = "----"
                restRow["tips10"] = "----"
                restRow["tips11"] = "----"
                restRow["tips12"] = "----"
                restRow["tips13"] = "----"
                restRow["tips14"] = "----"
                restRow["tips15"] = "----"
                restRow["tips16"] = "----"
                restRow["tips17"] = "----"
                excelDataList.add(restRow)
                continue
            }
            totalTime += countTimeMs(item.time)
            totalLength += item.length.toInt()
            val segmentRow = HashMap<String, String>()

            segmentRow["tips1"] = "----"
            // item.number fills both tips2 and tips7.
            segmentRow["tips2"] = item.number
            when (item.post) {
                "BK仰泳" -> segmentRow["tips3"] = getString(R.string.en_tips_286)
                "BR蛙泳" -> segmentRow["tips3"] = getString(R.string.en_tips_347)
                "BT蝶泳" -> segmentRow["tips3"] = getString(R.string.en_tips_374)
                "DR训练" -> segmentRow["tips3"] = getString(R.string.en_tips_288)
                "FR自由泳" -> segmentRow["tips3"] = getString(R.string.en_tips_285)
                "MX混合泳" -> segmentRow["tips3"] = getString(R.string.en_tips_287)
            }
            if (countTimeMs(item.time) > 3600000) {
                segmentRow["tips4"] = changeTime(countTimeMs(item.time))
            } else {
                segmentRow["tips4"] = changeTime2(countTimeMs(item.time))
            }
            segmentRow["tips5"] = "----"
            // Example: a 30000 ms swim, a 15000 ms rest and another 30000 ms swim give cumulative
            // values 00:30.00 and then 01:15.00 on the two swim rows.
            if (totalTime > 3600000) {
                segmentRow["tips6"] = changeTime(totalTime)
            } else {
                segmentRow["tips6"] = changeTime2(totalTime)
            }
            segmentRow["tips7"] = item.number//趟数
            segmentRow["tips8"] = item.length + item.unit//分段距离
            segmentRow["tips9"] = "$totalLength${item.unit}" //总距离

            if (item.strokeNum != "0") {
                val avg = Arith.div(item.length.toDouble(), item.strokeNum.toDouble(), 4)//平均步幅
                if (avg.toString().length > 4) {
                    segmentRow["tips10"] = avg.toString().substring(0, avg.toString().length - 2)
                } else {
                    segmentRow["tips10"] = avg.toString()
                }

            } else {
                segmentRow["tips10"] = "0"
            }
            segmentRow["tips11"] = count50And100(
                    "${countTimeMs(item.time)}",
                    item.length,
                    100
            )
            segmentRow["tips12"] = count50And100(
                    "${countTimeMs(item.time)}",
                    item.length,
                    50
            )
            segmentRow["tips13"] = countCode(
                    "${countTimeMs(item.time)}",
                    item.strokeNum
            ).toString()
            segmentRow["tips14"] = countHp(
                    "${countTimeMs(item.time)}",
                    item.strokeNum
            )
            // strokeNum fills both tips15 and tips16.
            segmentRow["tips15"] = item.strokeNum
            segmentRow["tips16"] = item.strokeNum

            //按泳姿和性别取系数
            val factor = when (item.post) {
                "MX混合泳" -> {
                    if (sex == "男") {
                        8.8
                    } else {
                        7.5
                    }
                }
                "BK仰泳" -> {
                    if (sex == "男") {
                        8.8
                    } else {
                        7.5
                    }
                }
                "BR蛙泳" -> {
                    if (sex == "男") {
                        11.0
                    } else {
                        9.3
                    }
                }
                "BT蝶泳" -> {
                    if (sex == "男") {
                        12.1
                    } else {
                        10.3
                    }
                }
                "FR自由泳" -> {
                    if (sex == "男") {
                        8.8
                    } else {
                        7.5
                    }
                }
                "DR训练" -> {
                    0.0
                }
                else -> {
                    0.0
                }
            }
            // Same rule as in countDr, written to the last column, tips17.
            if (item.post == "DR训练") {
                segmentRow["tips17"] = Arith.mul(0.3, item.length.toDouble()).toInt().toString()
            } else {
                segmentRow["tips17"] = (countTimeMs(item.time) / 1000 * factor / 60).toInt().toString()
            }
            excelDataList.add(segmentRow)
        }
    }

    //导出间歇数据 excel
    private fun writeJx() {
        // Same header block as writeDr; the row loop below writes seventeen columns, 0..16, from
        // tips1..tips17.
        val excel = ZzExcelCreator.getInstance()//新建一个Excel对象
            .openExcel(File("$createExcelPath.xls"))//打开这个Excel
            .openSheet(0)//打开第一个表格
        writeData(excel, "0", "0", getString(R.string.en_tips_348))
        writeData(excel, "1", "0", "${excelDataMap["date"]}")
        writeData(excel, "0", "1", getString(R.string.en_tips_349))
        writeData(excel, "1", "1", "${excelDataMap["nickName"]}")
        writeData(excel, "0", "2", "MAC")
        writeData(excel, "1", "2", "${excelDataMap["mac"]}")
        writeData(excel, "0", "3", getString(R.string.en_tips_350))
        writeData(excel, "1", "3", "${excelDataMap["length"]}")
        writeData(excel, "0", "4", getString(R.string.en_tips_351))
        writeData(excel, "1", "4", "${excelDataMap["startTime"]}")
        writeData(excel, "2", "4", getString(R.string.en_tips_352))
        writeData(excel, "3", "4", "${excelDataMap["endTime"]}")

        val rowMax = excelDataList.size - 1//行数
        if (rowMax >= 0) {
            for (i in 0..rowMax) {
                val item = excelDataList[i]
                val row = i + 5

                writeData(excel, "0", "$row", "${item["tips1"]}")
                writeData(excel, "1", "$row", "${item["tips2"]}")
                writeData(excel, "2", "$row", "${item["tips3"]}")
                writeData(excel, "3", "$row", "${item["tips4"]}")
                writeData(excel, "4", "$row", "${item["tips5"]}")
                writeData(excel, "5", "$row", "${item["tips6"]}")
                writeData(excel, "6", "$row", "${item["tips7"]}")
                writeData(excel, "7", "$row", "${item["tips8"]}")
                writeData(excel, "8", "$row", "${item["tips9"]}")
                writeData(excel, "9", "$row", "${item["tips10"]}")
                writeData(excel, "10", "$row", "${item["tips11"]}")
                writeData(excel, "11", "$row", "${item["tips12"]}")
                writeData(excel, "12", "$row", "${item["tips13"]}")
                writeData(excel, "13", "$row", "${item["tips14"]}")
                writeData(excel, "14", "$row", "${item["tips15"]}")
                writeData(excel, "15", "$row", "${item["tips16"]}")
                writeData(excel, "16", "$row", "${item["tips17"]}")
            }
        }
        excel.close()
        //开启分享选项
        sendEmail()
    }

    //发邮件
    private fun sendEmail() {
        // Shares the exported file through a generic ACTION_SEND with subject and body text; the
        // stream extra is a file Uri pointing at createExcelPath.xls.
        val intent = Intent(Intent.ACTION_SEND)
        val file = File("$createExcelPath.xls")
        intent.type = "application/octet-stream"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(""))//邮件收件人
        intent.putExtra(Intent.EXTRA_SUBJECT, "HoloSwim")//邮件主题

        intent.putExtra(Intent.EXTRA_TEXT, "Swim Data")//邮件内容
        val uri = Uri.fromFile(file)
        intent.putExtra(Intent.EXTRA_STREAM, uri)//附件
        // createChooser makes the system show the app picker each time instead of using a default
        // handler.
        startActivity(Intent.createChooser(intent, "Send To"))//启动打开新窗口
    }

    //游泳时间/时分秒
    private fun changeTime(num: Long): String {
        var hour = ""
        var minute = ""
        var second = ""
        var millSec = ""
        var hou: Long // 时
        var min: Long // 分
        var sec: Long // 秒
        var s: Long   // 毫秒(最后两位,组成两位数)
        var time = num
        // Example: 3723450 ms gives 1 hour; 123450 left gives 2 minutes; 3450 left gives 3
        // seconds; 450 left gives 45 hundredths, so 01:02:03.45.
        hou = time / 1000 / 60 / 60
        time -= hou * 60 * 60 * 1000
        min = time / 1000 / 60
        time -= min * 60 * 1000
        sec = time / 1000
        time -= sec * 1000
        // Dividing the leftover milliseconds by 10 keeps hundredths, matching the two-digit
        // fraction that countTimeMs multiplies by 10.
        s = time / 10

        // Each part is zero-padded to at least two digits; an hour count of 100 or more simply
        // prints more digits.
        if (hou < 10) {
            hour = "0$hou"
        } else {
            hour = hou.toString()
        }
        if (min < 10) {
            minute = "0$min"
        } else {
            minute = min.toString()
        }
        if (sec < 10) {
            second = "0$sec"
        } else {
            second = sec.toString()
        }
        if (s < 10) {
            millSec = "0$s"
        } else {
            millSec = s.toString()
        }
        return "$hour:$minute:$second.$millSec"
    }

    //游泳时间/不足一小时
    private fun changeTime2(num: Long): String {
        var minute = ""
        var second = ""
        var millSec = ""
        var min: Long // 分
        var sec: Long // 秒
        var s: Long   // 毫秒(最后两位,组成两位数)
        var time = num
        // Minutes are not wrapped at 60, so callers switch to changeTime above one hour. Example:
        // 135300 ms gives 2 minutes, 15 seconds and 30 hundredths, so 02:15.30.
        min = time / 1000 / 60
        time -= min * 60 * 1000
        sec = time / 1000
        time -= sec * 1000
        s = time / 10

        if (min < 10) {
            minute = "0$min"
        } else {
            minute = min.toString()
        }
        if (sec < 10) {
            second = "0$sec"
        } else {
            second = sec.toString()
        }
        if (s < 10) {
            millSec = "0$s"
        } else {
            millSec = s.toString()
        }
        return "$minute:$second.$millSec"
    }

    //时间字符串转换为毫秒
    private fun countTimeMs(time: String): Long {
        var htime = 0
        var ftime = 0
        var stime = 0
        var ms = 0

        // The layout is chosen by the number of colon parts and by whether the last part is longer
        // than two characters.
        val list = time.split(":")
        if (list.size == 3) {
            val first = list[0]
            val second = list[1]
            val third = list[2]
            // Three parts with a longer last part are hours:minutes:seconds.hundredths, e.g.
            // 01:02:03.45 gives 3723450.
            if (third.length > 2) {
                val secondsParts = third.split(".")
                val secondsText = secondsParts[0]
                val hundredthsText = secondsParts[1]
                htime = first.toInt()
                ftime = second.toInt()
                stime = secondsText.toInt()
                ms = hundredthsText.toInt()
                return (htime * 60 * 60 * 1000 + ftime * 60 * 1000 + stime * 1000 + ms * 10).toLong()
            } else {
                // Three parts with a short last part are read as minutes:seconds:hundredths, e.g.
                // 02:15:30 gives 135300.
                htime = first.toInt()
                ftime = second.toInt()
                ms = third.toInt()
                return (htime * 60 * 1000 + ftime * 1000 + ms * 10).toLong()
            }
        } else {
            // Two parts are minutes:seconds.hundredths, e.g. 02:15.30 gives 135300.
            val first = list[0]
            val second = list[1]
            if (second.length > 2) {
                val secondsParts = second.split(".")
                val secondsText = secondsParts[0]
                val hundredthsText = secondsParts[1]
                htime = first.toInt()
                stime = secondsText.toInt()
                ms = hundredthsText.toInt()
                return (htime * 60 * 1000 + stime * 1000 + ms * 10).toLong()
            }
        }
        // A two-part value whose seconds part has two characters or fewer falls through to 0.
        return 0
    }

    //第50米/100米计算公式
    private fun count50And100(time: String, length: String, distance: Int): String {
        var htime = 0
        var ftime = 0
        var stime = 0
        var ms = 0

        // This scales the segment time to the given distance. Example: 25 m in 20000 ms with
        // distance 100 gives scale 4.0, result 80000, printed "01:20.00".
        val scale = Arith.div(distance.toDouble(), length.toDouble(), 4)
        // time must be whole-millisecond integer text, as produced from countTimeMs; the scaled
        // product is truncated to whole milliseconds.
        val result = Arith.mul(time.toInt().toDouble(), scale).toInt()
        htime = result / 1000 / 60 / 60
        // f is the remainder after whole hours and s the remainder after whole minutes; ms ends up
        // in hundredths, like the other formatters.
        val f = result - htime * 60 * 60 * 1000
        ftime = f / 1000 / 60
        val s = f - ftime * 60 * 1000
        stime = s / 1000
        ms = (s - stime * 1000) / 10

        var hou = ""
        var min = ""
        var sec = ""
        var ms_ = ""

        hou = if (htime < 10) {
            "0$htime"
        } else {
            htime.toString()
        }
        min = if (ftime < 10) {
            "0$ftime"
        } else {
            ftime.toString()
        }
        sec = if (stime < 10) {
            "0$stime"
        } else {
            stime.toString()
        }
        ms_ = if (ms < 10) {
            "0$ms"
        } else {
            ms.toString()
        }
        val printTime: String
        // The hour field is shown from one hour on. At exactly 3600000 ms the text is
        // "01:00:00.00".
        printTime = if (result >= 3600000) {//当大于一个小时，显示时分秒毫秒
            "$hou:$min:$sec.$ms_"
        } else {
            "$min:$sec.$ms_"
        }

        return printTime
    }

    //时间(秒)与划水次数之和
    private fun countCode(time: String, strokeNum: String): Int {
        // Example: 20 strokes over 35600 ms gives 20 + 35 = 55, since integer division drops the
        // 600 ms.
        return strokeNum.toInt() + (time.toInt() / 1000)
    }

    //划频计算
    private fun countHp(time: String, strokeNum: String): String {
        // Takes seconds, then how many such spans fit in a minute, times the stroke count.
        // Example: 20 strokes in 30000 ms gives 30 s, 60 / 30 = 2, so 40.
        val seconds = Arith.div(time.toDouble(), 1000.0, 4)
        val perMinute = Arith.div(60.0, seconds, 4)
        return Arith.mul(strokeNum.toInt().toDouble(), perMinute).toInt().toString()
    }
}
