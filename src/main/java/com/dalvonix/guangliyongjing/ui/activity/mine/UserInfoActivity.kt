/*
 * Shows and edits a user's profile: avatar, nickname, email, sex, birthday, address, weight and
 * height. getUserInfoDetail fills the fields and views from the server, pickers and sub-screens
 * change the in-memory fields, and modUserInfoDetail sends them all back. A province/city list is
 * parsed from an assets JSON file on a worker thread, and mHandler marks it loaded so the address
 * picker may open. Save uploads a locally picked avatar first, then saves and closes; after each
 * successful save the sex is also written over BLE when the connected device has its services
 * discovered.
 */
package com.dalvonix.guangliyongjing.ui.activity.mine

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

import cn.wandersnail.ble.BleSppGattAttributes
import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.WriteOptions

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ColorUtils
import com.bumptech.glide.Glide
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.bean.JsonBean
import com.dalvonix.guangliyongjing.bean.UploadBean
import com.dalvonix.guangliyongjing.bean.UserInfoDetailBean
import com.dalvonix.guangliyongjing.data.sendUserSex
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.guangliyongjing.ui.fragment.MineFragment
import com.dalvonix.guangliyongjing.utils.GetJsonDataUtil
import com.dalvonix.guangliyongjing.utils.HexUtil
import com.dalvonix.guangliyongjing.utils.ShowImgLocalUtils
import com.dalvonix.guangliyongjing.utils.TakePhotoUtils
import com.dalvonix.guangliyongjing.view.GlideEngine
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.shehuan.nicedialog.BaseNiceDialog
import com.shehuan.nicedialog.NiceDialog
import com.shehuan.nicedialog.ViewConvertListener
import com.shehuan.nicedialog.ViewHolder

import kotlinx.android.synthetic.main.activity_user_info.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

class UserInfoActivity : BaseActivity() {


    /**
     * Set on the main thread by mHandler on MSG_LOAD_SUCCESS; while false, taps on the address row
     * are ignored.
     */
    private var isLoaded = false
    /**
     * Worker that runs initJsonData; once non-null, MSG_LOAD_DATA will not start another.
     */
    private var thread: Thread? = null
    private var timePickerView: TimePickerView? = null
    /**
     * Display strings for the sex, weight and height pickers, filled once in startAction.
     */
    private val sexItems = java.util.ArrayList<Any>()
    private val weightItems = java.util.ArrayList<Any>()
    private val heightItems = java.util.ArrayList<Any>()
    /**
     * options1Items holds the parsed provinces, options2Items[i] the city names of province i, and
     * options3Items[i][c] the areas of city c; only the first two levels reach the address picker.
     */
    private var options1Items: java.util.ArrayList<JsonBean> = java.util.ArrayList<JsonBean>()
    private val options2Items = java.util.ArrayList<java.util.ArrayList<String>>()
    private val options3Items = java.util.ArrayList<java.util.ArrayList<java.util.ArrayList<String>>>()
    /**
     * What codes mHandler dispatches on: start the parse, parse done, parse failed.
     */
    private var MSG_LOAD_DATA = 0x0001
    private var MSG_LOAD_SUCCESS = 0x0002
    private var MSG_LOAD_FAILED = 0x0003

    /**
     * Either a server address starting with http or a local file path from the album or camera;
     * Save picks direct save or upload by that prefix.
     */
    var headImg = ""
    // The avatar address the server holds, sent while headImg is a picked file not yet uploaded.
    var headImgUrl = ""
    /**
     * Values mirrored from the server and sent back whole by modUserInfoDetail; weight and stature
     * hold bare numbers such as "75", and sex becomes "1" or "2" once picked.
     */
    var user_nickname = ""
    var user_email = ""
    var sex = ""
    var birthday = ""
    var address = ""
    var weight = ""
    var stature = ""
    override fun bindLayout(): Int {
        return R.layout.activity_user_info
    }

    /**
     * Sets up the top bar, loads the profile, starts the address parse, fills the picker lists and
     * wires every row to its editor.
     */
    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.white))
        topBar.updateBottomDivider(0, 0, 0, R.color.white)
        topBar.setTitle(getString(R.string.en_tips_104)).setTextColor(ColorUtils.getColor(R.color.text_color1))

        topBar.addLeftImageButton(
            R.mipmap.back, 0
        ).setOnClickListener {
            finish()
        }
        // The Save button; it is the only path that uploads a picked avatar and closes the screen
        // after saving.
        val btnRight = topBar.addRightTextButton(getString(R.string.en_tips_96), 0)
        btnRight.setTextColor(ColorUtils.getColor(R.color.purple_200))
        btnRight.setOnClickListener {
            if (headImg.isNotEmpty()) {
                if (headImg.substring(0, 4) == "http") {
                    modUserInfoDetail(true)
                } else {
                    upLoadImg(File(headImg))
                }
            }
        }
        // Camera and storage permissions requested by both avatar choices in showChooseDialog.
        permissions.add("android.permission.CAMERA")
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE")
        permissions.add("android.permission.READ_EXTERNAL_STORAGE")

        // The profile request and the address parse run in parallel; neither waits for the other.
        getUserInfoDetail()
        // Starts the province/city parse on a worker thread; the address picker reads
        // options1Items and options2Items, so it opens only once that parse has run.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
        sexItems.add(getString(R.string.en_tips_105))
        sexItems.add(getString(R.string.en_tips_106))
        // Weights 20 to 300 KG give 281 rows and heights 120 to 250 CM give 131; the padding
        // spaces are stripped back out on pick, so row 55 reads "75      KG" and saves "75".
        var i = 20
        while (i <= 300) {
            weightItems.add("$i      KG")
            i++
        }
        i = 120
        while (i <= 250) {
            heightItems.add("$i      CM")
            i++
        }
        // Both rows open ModNameOrEmailActivity under request code 1001; the type extra says which
        // field to edit, and onActivityResult tells the answers apart by result code 1002 or 1003.
        llUserName.setOnClickListener {
            intent = Intent(this, ModNameOrEmailActivity::class.java)
            intent.putExtra("type", "name")
            intent.putExtra("content", user_nickname)
            startActivityForResult(intent, 1001)
        }
        llEmail.setOnClickListener {
            intent = Intent(this, ModNameOrEmailActivity::class.java)
            intent.putExtra("type", "email")
            intent.putExtra("content", user_email)
            startActivityForResult(intent, 1001)
        }
        llHead.setOnClickListener {
            showChooseDialog()
        }
        llBirthday.setOnClickListener {
            chooseTime()
        }
        llSex.setOnClickListener {
            chooseSex()
        }

        llWeight.setOnClickListener {
            chooseWeight()
        }
        llHight.setOnClickListener {
            chooseHeight()
        }
        llUserAddress.setOnClickListener {
            if (isLoaded) showAddressPicker()
        }

    }

    /**
     * Bottom sheet with album, camera and cancel; the first two request permissions under codes
     * 201 and 202, which doSomeThings maps to the album or the camera.
     */
    private fun showChooseDialog() {
        NiceDialog.init()
            .setLayoutId(R.layout.popup_choose_pic)     // 设置自定义布局
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    val list = holder.getView<TextView>(R.id.tvPhotoList)
                    list.setOnClickListener {
                        getPermissions(201, permissions)
                        dialog.dismiss()
                    }
                    val take = holder.getView<TextView>(R.id.tvTakePhoto)
                    take.setOnClickListener {
                        getPermissions(202, permissions)
                        dialog.dismiss()
                    }
                    val cancel = holder.getView<TextView>(R.id.tvCancel)
                    cancel.setOnClickListener {
                        dialog.dismiss()
                    }
                }
            })
            .setDimAmount(0.3f)     // 设置dialog阴影
            .setGravity(Gravity.BOTTOM)     // 底部弹出
            .setOutCancel(true)     // 点外边可取消
            .show(supportFragmentManager)
    }
    /**
     * Album results come back under request code 101 and camera results under 257, both read in
     * onActivityResult.
     */
    override fun doSomeThings(requestCode: Int) {
        super.doSomeThings(requestCode)
        if (requestCode == 201) {
            EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance()) //参数：上下文，是否使用相机按钮，是否使用宽高数据，Glide引擎
                .start(101)
        }
        if (requestCode == 202) {
            val intent1 = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(intent1, 257)
        }

    }

    /**
     * Adds a toast to the base class's handling.
     */
    override fun showPermissionsDialog() {
        super.showPermissionsDialog()
        Toast.makeText(this, getString(R.string.en_tips_283), Toast.LENGTH_SHORT).show()
    }
    /**
     * Date-only picker that opens on today and is bounded above by today, so no future birthday
     * can be chosen; on submit both tvBirthday and birthday get getTimes' string, e.g. 1990-05-03.
     */
    private fun chooseTime() {
        val selectedDate = Calendar.getInstance() //系统当前时间
        val year = selectedDate.get(Calendar.YEAR)
        val month = selectedDate.get(Calendar.MONTH)
        val day = selectedDate.get(Calendar.DAY_OF_MONTH)

        val startDate = Calendar.getInstance()
//开始时间
        val startDateStart = Calendar.getInstance()
        startDateStart.set(1900, 1, 1)        //设置最小时间
//结束时间
        val endDateStart = Calendar.getInstance()
        endDateStart.set(year, month, day)  //设置最大时间
        // 时间选择器
        timePickerView = TimePickerBuilder(
            this@UserInfoActivity
        ) { date: Date?, v: View? ->
            tvBirthday.text = getTimes(date!!)
            birthday = getTimes(date!!).toString()
        }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setContentTextSize(18)
            .setCancelColor(Color.GRAY)
            .setCancelText(getString(R.string.en_tips_80))
            .setSubmitText(getString(R.string.en_tips_82))
            .setTitleText(getString(R.string.en_tips_115))
            .setItemVisibleCount(5)
            .setSubmitColor(Color.WHITE)
            .setTitleSize(18)
            .setOutSideCancelable(false)
            .isCyclic(false)
            .setDate(startDate)
            .setRangDate(startDateStart, endDateStart)
            .setLabel("", "", "", "", "", "")
            .isCenterLabel(false)
            .build();
        timePickerView!!.show()


    }

    //条件选择器初始化
    private fun chooseSex() {

        //条件选择器初始化
        var pvOptions: OptionsPickerView<Any>? = null
        // Compares the picked text with the literals 男 and Male and stores "1" on a match,
        // otherwise "2"; the label shows the picked string either way.
        pvOptions = OptionsPickerBuilder(
            this@UserInfoActivity,
            OnOptionsSelectListener { options1: Int, options2: Int, options3: Int, v: View? ->
                //返回的分别是三个级别的选中位置
                val tx = sexItems[options1]
                if(tx=="男"||tx=="Male"){
                    sex ="1"
                    tvSex.text = tx.toString()
                }else{
                    sex ="2"
                    tvSex.text = tx.toString()
                }

            })
            .setTitleText(getString(R.string.en_tips_107))
            .setDividerColor(0)
            .setCancelColor(Color.GRAY)
            .setSubmitColor(Color.WHITE)
            .setCancelText(getString(R.string.en_tips_80))
            .setSubmitText(getString(R.string.en_tips_82))
            .setTextColorCenter(-0x1000000)
            .setContentTextSize(20)
            .build<Any>()


        pvOptions?.setPicker(sexItems)
        pvOptions!!.show()
    }

    //条件选择器初始化
    private fun chooseWeight() {

        //条件选择器初始化
        var pvOptions: OptionsPickerView<Any>? = null
        // Strips the KG suffix and the padding, so "75      KG" becomes weight "75" and the label
        // is rebuilt as "75 KG".
        pvOptions = OptionsPickerBuilder(
            this@UserInfoActivity,
            OnOptionsSelectListener { options1: Int, options2: Int, options3: Int, v: View? ->
                //返回的分别是三个级别的选中位置
                weight =
                    weightItems[options1].toString().replace("KG", "").replace(" ", "").trim()
                tvWeight.text = "$weight KG"
            })
            .setTitleText(getString(R.string.en_tips_108))
            .setDividerColor(0)
            .setCancelColor(Color.GRAY)
            .setSubmitColor(Color.WHITE)
            .setCancelText(getString(R.string.en_tips_80))
            .setSubmitText(getString(R.string.en_tips_82))
            .setItemVisibleCount(5)
            .setTextColorCenter(-0x1000000)
            .setContentTextSize(20)
            .build<Any>()


        pvOptions?.setPicker(weightItems)
        pvOptions!!.show()
    }

    //条件选择器初始化
    private fun chooseHeight() {

        //条件选择器初始化
        var pvOptions: OptionsPickerView<Any>? = null
        // Same stripping as for weight: "175      CM" becomes stature "175" and the label "175
        // CM".
        pvOptions = OptionsPickerBuilder(
            this@UserInfoActivity,
            OnOptionsSelectListener { options1: Int, options2: Int, options3: Int, v: View? ->
                //返回的分别是三个级别的选中位置
                stature =
                    heightItems[options1].toString().replace("CM", "").replace(" ", "").trim()

                tvHight.text = "$stature CM"

            })
            .setTitleText(getString(R.string.en_tips_109))
            .setDividerColor(0)
            .setCancelColor(Color.GRAY)
            .setSubmitColor(Color.WHITE)
            .setCancelText(getString(R.string.en_tips_80))
            .setSubmitText(getString(R.string.en_tips_82))
            .setItemVisibleCount(5)
            .setTextColorCenter(-0x1000000)
            .setContentTextSize(20)
            .build<Any>()


        pvOptions?.setPicker(heightItems)//条件选择器
        pvOptions!!.show()
    }

    //弹出选择器
    private fun showAddressPicker() {
        // Two-level picker over provinces and their city lists; the result is
        // options1Items[options1] and options2Items[options1][options2] joined by one space,
        // stored in address and shown in tvAddress.
        val pvOptions = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1: Int, options2: Int, options3: Int, v: View? ->
                val province = options1Items[options1].pickerViewText.toString()
                val city = options2Items[options1][options2].toString()
                address = province+" "+city
                tvAddress.text = province+" "+city
            })
            .setTitleText(getString(R.string.en_tips_110))
            .setDividerColor(Color.GRAY)
            .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
            .setSubmitColor(Color.WHITE)
            .setContentTextSize(20)
            .build<Any>()
        pvOptions.setPicker(options1Items, options2Items) //二级选择器
        pvOptions.show()
    }

    /**
     * Formats with the pattern yyyy-MM-dd, so 3 May 1990 gives 1990-05-03; a new SimpleDateFormat
     * is built on each call.
     */
    private fun getTimes(date: Date): String? {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val d = Date(date.getTime())
        return format.format(d)
    }


    /**
     * Built while the activity is constructed on the main thread, so the no-argument Handler uses
     * the main looper and handleMessage runs there even for messages the parse thread posts.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_LOAD_DATA -> if (thread == null) { //如果已创建就不再重新创建子线程了
                    thread = Thread(Runnable {
                        // 子线程中解析省市区数据
                        initJsonData()
                    })

                    thread!!.start()
                }
                // Only place isLoaded becomes true; the option lists were filled on the worker
                // before this message was posted.
                MSG_LOAD_SUCCESS -> {
                    isLoaded = true

                }
                // Nothing is done on failure here; initJsonData still goes on to post
                // MSG_LOAD_SUCCESS with whatever parseData returned.
                MSG_LOAD_FAILED -> {}
            }
        }
    }

    /**
     * Runs on the worker thread. Picks the English or Chinese asset by MyApplication.getLanguage,
     * parses it, and appends to options2Items and options3Items in province order, so index i of
     * each lines up with province i of options1Items.
     */
    private fun initJsonData() { //解析数据

        var jsonData = if(MyApplication.getLanguage(mContext) == "EN"){
            GetJsonDataUtil().getJson(this, "province_en.json") //获取assets目录下的json文件数据
        }else{
            GetJsonDataUtil().getJson(this, "province.json") //获取assets目录下的json文件数据
        }

        val jsonBean: java.util.ArrayList<JsonBean> = parseData(jsonData) //用Gson 转成实体

        /**
         * 添加省份数据
         */options1Items = jsonBean
        for (i in jsonBean.indices) { //遍历省份
            val cityList = java.util.ArrayList<String>() //该省的城市列表（第二级）
            val provinceAreaList = java.util.ArrayList<java.util.ArrayList<String>>() //该省的所有地区列表（第三级）
            for (c in 0 until jsonBean[i].cityList.size) { //遍历该省份的所有城市
                val cityName: String = jsonBean[i].cityList[c].name
                cityList.add(cityName) //添加城市

                /**
                 * 添加地区数据
                 */
                val cityAreaList = java.util.ArrayList<String>()

                //该城市的所有地区列表
                cityAreaList.addAll(jsonBean[i].cityList[c].area)
                provinceAreaList.add(cityAreaList) //添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList)

            /**
             * 添加地区数据
             */options3Items.add(provinceAreaList)
        }
        // Posting instead of setting isLoaded directly moves the flag change onto the main thread.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS)
    }


    /**
     * Parses a JSON array element by element with Gson; any exception stops the loop, posts
     * MSG_LOAD_FAILED and returns the entries parsed so far, possibly none.
     */
    private fun parseData(result: String): java.util.ArrayList<JsonBean> { //Gson 解析
        val detail: java.util.ArrayList<JsonBean> = java.util.ArrayList<JsonBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            var i = 0
            val len: Int = data.length()
            while (i < len) {
                val entity: JsonBean = gson.fromJson(
                    data.optJSONObject(i).toString(),
                    JsonBean::class.java
                )
                detail.add(entity)
                i++
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED)
        }
        return detail
    }
    /**
     * Handles three flows: 1001 from the name/email screen, 101 from the album and 257 from the
     * camera.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            when (resultCode) {
                1002 -> {
                    user_nickname = data!!.getStringExtra("content").toString()
                    tvUserName.text = user_nickname
                }
                1003 -> {
                    user_email = data!!.getStringExtra("content").toString()
                    tvEmail.text = user_email
                }
            }
            // Runs for every result of request 1001, including one with no change, and saves
            // without closing the screen.
            modUserInfoDetail(false)
        }
        // The picked path only goes into headImg and the preview; uploading waits for Save.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            val resultPhotos: ArrayList<Photo>? =
                data!!.getParcelableArrayListExtra("keyOfEasyPhotosResult")
            if (resultPhotos == null || resultPhotos.size == 0) {
                return
            }
            headImg = resultPhotos[0].path
            //低于Android 10的手机：直接显示图片
            if (ShowImgLocalUtils.getSDKVersionNumber() > 28) {
                //Android 10及以上的手机：转换为URI格式展示
                Glide.with(this).load(ShowImgLocalUtils.getImageContentUri(this, resultPhotos[0].path)).centerCrop()
                    .into(ivHead)
            } else {
                Glide.with(this).load(resultPhotos[0].path).centerCrop().into(ivHead)
            }
        }
        if (requestCode == 257 && resultCode == RESULT_OK) {

            // getTakePhotoPath must give a non-null path here; an empty one leaves headImg and the
            // preview as they were.
            val takePhotoPath = TakePhotoUtils.getTakePhotoPath(data!!)!!
            if (takePhotoPath.isNotEmpty()) {
                headImg = takePhotoPath
                //低于Android 10的手机：直接显示图片
                //Android 10及以上的手机：转换为URI格式展示
                if (ShowImgLocalUtils.getSDKVersionNumber() > 28) {
                    Glide.with(this).load(ShowImgLocalUtils.getImageContentUri(this, takePhotoPath)).centerCrop().into(ivHead)
                } else {
                    Glide.with(this).load(takePhotoPath).centerCrop().into(ivHead)
                }
            }
        }

    }

    /**
     * Initialized at construction, before startAction appends the three permission names.
     */
    private val permissions: ArrayList<String> = ArrayList()

    /**
     * Copies each server field into its property and view. headImg and headImgUrl both take
     * head_img when it is non-null, and an address containing none.png is not loaded into ivHead.
     * A null birthday, stature or weight becomes an empty string, so the labels then read " CM"
     * and " KG".
     */
    private fun getUserInfoDetail() {
        UserMapper.getUserInfoDetail(object : OkGoStringCallBack<UserInfoDetailBean>(this@UserInfoActivity, UserInfoDetailBean::class.java, true) {
            override fun onSuccess2Bean(bean: UserInfoDetailBean) {
                if (bean.data.head_img != null) {
                    headImg = bean.data.head_img.toString()
                    headImgUrl = headImg
                }
                if (headImg.isNotEmpty()) {
                    if (headImg.indexOf("none.png")==-1) {
                        Glide.with(this@UserInfoActivity).load(headImg).into(ivHead)
                    }
                }
                user_nickname = bean.data.user_nickname
                tvUserName.text = user_nickname

                address = bean.data.address

                tvAddress.text = address

                birthday = bean.data.birthday ?: ""

                tvBirthday.text = birthday
                // Only "2" shows the second sex label; any other value shows the first.
                sex = bean.data.sex.toString()
                when (sex) {
                    "2" -> {
                        tvSex.text = getString(R.string.en_tips_106)
                    }
                    else -> {
                        tvSex.text = getString(R.string.en_tips_105)
                    }
                }
                stature = bean.data.stature ?: ""

                tvHight.text = "$stature CM"
                weight = bean.data.weight ?: ""

                tvWeight.text = "$weight KG"
                user_email = bean.data.user_email

                tvEmail.text = user_email


            }
        })
    }


    /**
     * Sends all eight fields as one JSON object, e.g. {"sex":"1","weight":"75",...}. Each field
     * gets its current in-memory value, so unedited fields are re-sent as loaded. A picked picture
     * is uploaded only by Save, so until then the avatar the server holds is sent.
     */
    fun modUserInfoDetail(isFinish:Boolean) {
        val data = HashMap<String, String>()
        data["head_img"] = if (headImg.startsWith("http")) headImg else headImgUrl
        data["user_nickname"] = user_nickname
        data["sex"] = sex
        data["birthday"] = birthday
        data["address"] = address
        data["user_email"] = user_email
        data["weight"] = weight
        data["stature"] = stature
        val gson = Gson()
        val json = gson.toJson(data).toString()
        // On success the server message is toasted, sex is synced to the device, the isRefresh
        // event is posted, and the screen closes with result 1010 only when isFinish is true.
        UserMapper.modUserInfoDetail(json, object : OkGoStringCallBack<BaseBean>(this@UserInfoActivity, BaseBean::class.java, false) {
            override fun onSuccess2Bean(bean: BaseBean) {
                Toast.makeText(this@UserInfoActivity, bean.msg, Toast.LENGTH_SHORT).show()

                // Only a connection for MyApplication.connectMac whose services are discovered
                // gets the write; otherwise the sex is neither stored in MyApplication nor sent.
                var mac = MyApplication.connectMac
                val connect = EasyBLE.getInstance().getConnection(mac)
                if(connect!=null&&connect.connectionState == ConnectionState.SERVICE_DISCOVERED){

                    // sendUserSex yields a hex string for the chosen sex, which hexStringToBytes
                    // turns into the bytes written to the device.
                    val hexSex: String = when(sex){
                        "2" -> {
                            MyApplication.setSex(mContext, "女")
                            sendUserSex("女")
                        }
                        else ->{
                            MyApplication.setSex(mContext, "男")
                            sendUserSex("男")
                        }
                    }
                    val bytes: ByteArray = HexUtil.hexStringToBytes(hexSex)
                    sendData(bytes,connect)
                }
                // Posted whether or not a device was reached.
                EventBus.getDefault().post("isRefresh")
                if(isFinish){
                    val intent = Intent(this@UserInfoActivity, MineFragment::class.java)
                    setResult(1010, intent)
                    finish()

                }
            }

        })
    }
    /**
     * Uploads the one file; on success the first returned path replaces headImg, then
     * modUserInfoDetail(true) saves and closes the screen.
     */
    private fun upLoadImg(imgFile: File) {
        val files: MutableList<File> = mutableListOf()
        files.add(imgFile)
        UserMapper.upLoadImg(files,object : OkGoStringCallBack<UploadBean>(
            this@UserInfoActivity, UploadBean::class.java, true) {
            override fun onSuccess2Bean(bean: UploadBean) {
                headImg = bean.data.get(0).path
                modUserInfoDetail(true)

            }
        })
    }

    /**
     * Synchronized on the activity, so one thread at a time builds and queues a write; a null
     * connection returns at once. Packets are MTU minus the 3-byte ATT write header, so an MTU of
     * 23 gives 20-byte packets, sent 5 ms apart with 10 ms between requests and waiting for each
     * result. Write-without-response is used when the characteristic has that property, otherwise
     * a normal write.
     */
    @Synchronized
    fun sendData(bytes: ByteArray,connect: Connection?) {
        connect ?: return
        Log.d("EasyBLE","开始写入")
        RequestBuilderFactory().getWriteCharacteristicBuilder(
            UUID.fromString(BleSppGattAttributes.BLE_SPP_Service),
            UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic),
            bytes
        ).setWriteOptions(
            WriteOptions.Builder().setPackageSize(connect!!.mtu - 3).setPackageWriteDelayMillis(5)
                .setRequestWriteDelayMillis(10).setWaitWriteResult(true)
                .setWriteType(
                    when (connect!!.hasProperty(
                        UUID.fromString(BleSppGattAttributes.BLE_SPP_Service),
                        UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic),
                        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                    )
                    ) {
                        true -> {
                            BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                        }
                        else -> {
                            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                        }
                    }
                ).build()
        ).build().execute(connect)
    }
}
