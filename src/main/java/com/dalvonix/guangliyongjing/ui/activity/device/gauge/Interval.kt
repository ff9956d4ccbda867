/*
 * Runs a three-page settings screen for a connected BLE device. The swim, turn and rest pages
 * share one set of sixteen option rows laid out in the activity, and the ViewPager position
 * decides which page a row tap edits. On the swim and turn pages a tap picks one row, redraws the
 * marks and preview image, sends a single-setting command through sendData and stores the row in
 * MyApplication. On the rest page taps toggle up to three flags in chooseRestList, and
 * changeMoreBtn sends all chosen rows together with titleStatus in one command and stores the
 * flags as text. initSetting restores stored choices at start, and the on-wrist toggle only
 * changes isShowOpen when onCharacteristicChanged sees the device's reply, which EasyBLE delivers
 * while the activity is registered between startAction and onDestroy.
 */
package com.dalvonix.guangliyongjing.ui.activity.device.gauge

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGattCharacteristic
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.viewpager.widget.ViewPager

import cn.wandersnail.ble.BleSppGattAttributes
import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.WriteCharacteristicBuilder
import cn.wandersnail.ble.WriteOptions

import com.blankj.utilcode.util.ColorUtils
import com.bumptech.glide.Glide
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.MyPagerAdapter
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.data.sendOpen
import com.dalvonix.guangliyongjing.data.sendSettingMore
import com.dalvonix.guangliyongjing.data.sendSettingSingle
import com.dalvonix.guangliyongjing.utils.HexUtil
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.shehuan.nicedialog.NiceDialog

import kotlinx.android.synthetic.main.activity_interval.*

import java.util.UUID

import com.dalvonix.guangliyongjing.utils.dissMissOffDialog
import com.dalvonix.guangliyongjing.utils.showOffDialog

/**
 * Acts as the ViewPager page listener and as the click listener for every option row, info icon,
 * title row and the on-wrist toggle, so all taps arrive in onClick and branch on the view id.
 */
class Interval : BaseActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {
    //内容页面
    private var viewList: MutableList<View> = ArrayList()
    private var mInflater: LayoutInflater? = null
    private var adapter: MyPagerAdapter? = null
    /**
     * The three inflated page views, kept so createViewPager can look up each page's own images;
     * they stay non-null once createViewPager has run.
     */
    private var viewSwim: View? = null
    private var viewTurn: View? = null
    private var viewRest: View? = null
    /**
     * Middle preview image of the swim page. It is lateinit, so loading into it before
     * createViewPager has run throws UninitializedPropertyAccessException. ivShow2 and ivShow3 are
     * the same view id looked up in the turn and rest pages.
     */
    private lateinit var ivShow1: ImageView
    private lateinit var ivShow2: ImageView
    private lateinit var ivShow3: ImageView
    /**
     * Bottom image of the rest page, loaded by refreshRestView on every rest redraw. Unlike the
     * other top and bottom images, which are nullable and written through ?., this one is
     * lateinit.
     */
    private lateinit var ivShowBottom3: ImageView
    /**
     * On-wrist display state as last confirmed by the device. It starts true but initSetting
     * overwrites it from storage; afterwards only onCharacteristicChanged flips it, while a tap on
     * ivOpen merely asks for the opposite state.
     */
    private var isShowOpen: Boolean = true
    /**
     * Address passed to every EasyBLE getConnection lookup. It is read from the intent extra
     * "mac"; when that extra is absent, toString on the null result yields the text "null".
     */
    private var connectMac: String = ""
    /**
     * Top images of the three pages, found under id ivShow2 in each page. Only the rest page's top
     * image follows titleStatus; the swim and turn refresh methods always set the swim-top
     * picture.
     */
    private var ivShowTop1: ImageView? = null
    private var ivShowTop2: ImageView? = null
    private var ivShowTop3: ImageView? = null
    private var ivShowBottom1: ImageView? = null
    private var ivShowBottom2: ImageView? = null
    /**
     * Restored from the stored top value by initSetting and changed by the two title rows.
     * changeMoreBtn passes it to sendSettingMore, so it only reaches the device together with the
     * rest selection.
     */
    private var titleStatus: Int = 1//上方显示的内容，1为时间，2为休息

    /**
     * Row chosen on the swim page as the text "1" to "16", or empty for none. onClick sets it
     * before calling refreshSwimBtn so that sendSingle can store it. It changes even when the send
     * fails, while the stored copy keeps the previous row.
     */
    private var chooseSwimRow = ""
    /**
     * Same as chooseSwimRow, for the turn page. initSetting only restores this value; the turn
     * page's marks are drawn from it when onPageSelected reaches page 1.
     */
    private var chooseTurnRow = ""
    /**
     * One flag per row for the rest page, at index row number minus one, so row 9 lives at index
     * 8. startAction pads it to 16 entries, and refreshRestBtn never sets a flag while three are
     * already true, so at most three are chosen.
     */
    private var chooseRestList: MutableList<Boolean> = ArrayList()
    /**
     * Written only by onPageSelected. onClick reads it to decide whether a row tap edits the swim
     * row, the turn row or the rest flags.
     */
    private var currentPage = 0//默认游泳所在页
    override fun bindLayout(): Int {
        // 将布局文件的id返回即可
        return R.layout.activity_interval
    }

    /**
     * Required by ViewPager.OnPageChangeListener. Dragging between pages needs no handling; only
     * the settled page in onPageSelected matters.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Styles the title bar and reads the device address, then builds the pages and restores stored
     * choices before wiring the clicks. The order matters: createViewPager assigns the lateinit
     * page images that initSetting's refreshSwimBtn call loads into. The padding loop must come
     * after initSetting, because that method may clear chooseRestList and refill it from storage.
     */
    @SuppressLint("SetTextI18n")
    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        topBar.updateBottomDivider(0, 0, 0, R.color.titleBg)
        topBar.setTitle(getString(R.string.en_tips_199))
            .setTextColor(ColorUtils.getColor(R.color.white))
        // The left image button closes the screen; onDestroy then removes the BLE observer.
        topBar.addLeftImageButton(R.mipmap.left_icon, 0).setOnClickListener {
            finish()
        }
        if (intent != null) {
            connectMac = intent.getStringExtra("mac").toString()
        }
        createViewPager()
        initSetting()
        // Registers this activity with EasyBLE so that device notifications reach
        // onCharacteristicChanged. The matching unregister call is in onDestroy.
        EasyBLE.getInstance().registerObserver(this)
        // Appends false flags after any restored ones until there are 16, one per row.
        // refreshRestBtn and changeMoreBtn read indexes 0 to 15.
        var i = chooseRestList.size
        while (i <= 15) {
            i++
            chooseRestList.add(false)
        }
        // Routes to onClick every option row from llFs to llTotalNum, every info icon from
        // ivBaseRight1 to ivTotalRight4, the title rows with their info icons, and ivOpen.
        ivOpen.setOnClickListener(this)
        llTimerCount.setOnClickListener(this)
        llRestTime.setOnClickListener(this)
        llTime.setOnClickListener(this)
        llFs.setOnClickListener(this)
        llHp.setOnClickListener(this)
        llHss.setOnClickListener(this)
        llJl.setOnClickListener(this)
        llHs50.setOnClickListener(this)
        llHs100.setOnClickListener(this)
        llIntervalJl.setOnClickListener(this)
        llIntervalHp.setOnClickListener(this)
        llIntervalJlhs.setOnClickListener(this)
        llIntervalHs50.setOnClickListener(this)
        llIntervalHs100.setOnClickListener(this)
        llIntervalTs.setOnClickListener(this)
        llTotalJl.setOnClickListener(this)
        llTotalTime.setOnClickListener(this)
        llTotalConsume.setOnClickListener(this)
        llTotalNum.setOnClickListener(this)
        ivTitleRight.setOnClickListener(this)
        ivTitleRight1.setOnClickListener(this)
        ivTitleRight2.setOnClickListener(this)
        ivBaseRight1.setOnClickListener(this)
        ivBaseRight2.setOnClickListener(this)
        ivBaseRight3.setOnClickListener(this)
        ivBaseRight4.setOnClickListener(this)
        ivBaseRight5.setOnClickListener(this)
        ivBaseRight6.setOnClickListener(this)
        ivIntervalRight1.setOnClickListener(this)
        ivIntervalRight2.setOnClickListener(this)
        ivIntervalRight3.setOnClickListener(this)
        ivIntervalRight4.setOnClickListener(this)
        ivIntervalRight5.setOnClickListener(this)
        ivIntervalRight6.setOnClickListener(this)
        ivTotalRight2.setOnClickListener(this)
        ivTotalRight1.setOnClickListener(this)
        ivTotalRight3.setOnClickListener(this)
        ivTotalRight4.setOnClickListener(this)
    }

    //创建viewpager
    private fun createViewPager() {
        // Inflates the three page layouts once and keeps them in viewList in the order swim, turn,
        // rest. A page position is therefore also the value that onPageSelected stores in
        // currentPage for onClick.
        mInflater = LayoutInflater.from(this)
        viewSwim = mInflater!!.inflate(R.layout.item_viewpager_swim, null)
        viewTurn = mInflater!!.inflate(R.layout.item_viewpager_turn, null)
        viewRest = mInflater!!.inflate(R.layout.item_viewpager_rest, null)
        viewList.add(viewSwim!!)
        viewList.add(viewTurn!!)
        viewList.add(viewRest!!)
        adapter = MyPagerAdapter(viewList)
        // MyPagerAdapter receives the fixed list of three views; nothing in this activity adds or
        // removes pages afterwards.
        viewPager.adapter = adapter
        viewPager.pageMargin = 30
        // With a limit of 3 and only three pages, ViewPager keeps every page attached. The image
        // references taken below therefore stay on live views while the user swipes.
        viewPager.offscreenPageLimit = 3
        viewPager.addOnPageChangeListener(this)
        // Each page layout reuses the ids ivShow1, ivShow2 and ivShow3, so the lookups must go
        // through the page view, not the activity. ivShow2 becomes the page's top image and
        // ivShow3 its bottom image.
        ivShow1 = viewSwim!!.findViewById(R.id.ivShow1)
        ivShowTop1 = viewSwim!!.findViewById(R.id.ivShow2)
        ivShowBottom1 = viewSwim!!.findViewById(R.id.ivShow3)
        ivShow2 = viewTurn!!.findViewById(R.id.ivShow1)
        ivShowTop2 = viewTurn!!.findViewById(R.id.ivShow2)
        ivShowBottom2 = viewTurn!!.findViewById(R.id.ivShow3)
        ivShow3 = viewRest!!.findViewById(R.id.ivShow1)
        ivShowTop3 = viewRest!!.findViewById(R.id.ivShow2)
        ivShowBottom3 = viewRest!!.findViewById(R.id.ivShow3)
    }

    /**
     * The option rows and their marks are in the activity layout and shared by all three pages.
     * Each page switch therefore redraws them from that page's saved choice. currentPage tells
     * onClick which page a tap belongs to.
     */
    override fun onPageSelected(position: Int) {
        // position 当前页面索引
        when (position) {
            // Swim page: shows the on-wrist row and hides the title setting and the rest counter.
            // It redraws the marks for the saved swim row without sending anything, or clears all
            // marks when no row was chosen.
            0 -> {
                currentPage = 0
                llOpen.visibility = View.VISIBLE
                llSetting.visibility = View.GONE
                llTime.visibility = View.VISIBLE
                tvChooseNum.visibility = View.GONE
                if (!TextUtils.isEmpty(chooseSwimRow)) {
                    refreshSwimBtn(chooseSwimRow, false)
                } else {
                    initBtnStatus()
                }
            }
            // Turn page: same layout as the swim page minus the on-wrist row. Its marks come from
            // chooseTurnRow, again with sendMsg false, so switching pages never writes to the
            // device.
            1 -> {
                currentPage = 1
                llOpen.visibility = View.GONE
                llSetting.visibility = View.GONE
                llTime.visibility = View.VISIBLE
                tvChooseNum.visibility = View.GONE
                if (!TextUtils.isEmpty(chooseTurnRow)) {
                    refreshTurnBtn(chooseTurnRow, false)
                } else {
                    initBtnStatus()
                }
            }
            // Rest page: swaps the on-wrist row for the title setting and shows the n/3 counter.
            2 -> {
                currentPage = 2
                llOpen.visibility = View.GONE
                llSetting.visibility = View.VISIBLE
                llTime.visibility = View.GONE
                tvChooseNum.visibility = View.VISIBLE
                // Walks all flags. selectPosition ends as the last chosen row, counted from 1, and
                // selectNum as the number of chosen rows. Example: flags at indexes 1 and 9 give
                // selectPosition 10 and selectNum 2.
                var selectPosition = -1
                var selectNum = 0
                for ((index, chosen) in chooseRestList.withIndex()) {
                    if (chosen) {
                        selectPosition = index + 1
                        selectNum++
                    }
                }
                // With sendMsg false, refreshRestBtn keeps the flags, loads the preview for that
                // row and writes the counter. When no row is chosen this call is skipped, so
                // tvChooseNum keeps whatever text it had.
                if (selectPosition != -1) {
                    refreshRestBtn(selectPosition, false)
                }
                // changeMoreBtn runs last because refreshRestBtn began with initBtnStatus. This
                // pass redraws every chosen mark and, at three choices, greys and disables the
                // unchosen rows, all without sending.
                if (selectNum == 3) {
                    changeMoreBtn(false, true)
                } else {
                    changeMoreBtn(false, false)
                }
            }
        }
    }

    /**
     * Required by the listener interface; scroll state changes are not used.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Resets all sixteen rows to the unchosen pictures and then, through setDefaultStateView, to a
     * white, clickable background. Every refresh starts here, so only the row marked afterwards
     * shows as chosen, and any greying left by a full rest selection is undone.
     */
    private fun initBtnStatus() {
        ivBaseLeft1.setImageResource(R.mipmap.choose_f)
        ivBaseLeft2.setImageResource(R.mipmap.choose_f)
        ivBaseLeft3.setImageResource(R.mipmap.choose_f)
        ivBaseLeft4.setImageResource(R.mipmap.choose_f)
        ivBaseLeft5.setImageResource(R.mipmap.choose_f)
        ivBaseLeft6.setImageResource(R.mipmap.choose_f)
        ivIntervalLeft1.setImageResource(R.mipmap.choose_f)
        ivIntervalLeft2.setImageResource(R.mipmap.choose_f)
        ivIntervalLeft3.setImageResource(R.mipmap.choose_f)
        ivIntervalLeft4.setImageResource(R.mipmap.choose_f)
        ivIntervalLeft5.setImageResource(R.mipmap.choose_f)
        ivIntervalLeft6.setImageResource(R.mipmap.choose_f)
        ivTotalLeft1.setImageResource(R.mipmap.choose_f)
        ivTotalLeft2.setImageResource(R.mipmap.choose_f)
        ivTotalLeft3.setImageResource(R.mipmap.choose_f)
        ivTotalLeft4.setImageResource(R.mipmap.choose_f)

        ivBaseRight1.setImageResource(R.mipmap.info_false)
        ivBaseRight2.setImageResource(R.mipmap.info_false)
        ivBaseRight3.setImageResource(R.mipmap.info_false)
        ivBaseRight4.setImageResource(R.mipmap.info_false)
        ivBaseRight5.setImageResource(R.mipmap.info_false)
        ivBaseRight6.setImageResource(R.mipmap.info_false)
        ivIntervalRight1.setImageResource(R.mipmap.info_false)
        ivIntervalRight2.setImageResource(R.mipmap.info_false)
        ivIntervalRight3.setImageResource(R.mipmap.info_false)
        ivIntervalRight4.setImageResource(R.mipmap.info_false)
        ivIntervalRight5.setImageResource(R.mipmap.info_false)
        ivIntervalRight6.setImageResource(R.mipmap.info_false)
        ivTotalRight1.setImageResource(R.mipmap.info_false)
        ivTotalRight2.setImageResource(R.mipmap.info_false)
        ivTotalRight3.setImageResource(R.mipmap.info_false)
        ivTotalRight4.setImageResource(R.mipmap.info_false)
        setDefaultStateView()
    }

    /**
     * Restores every row's white background and clickability. changeMoreBtn calls it before
     * greying, so rows left out of a full selection become tappable again as soon as the count
     * drops below three.
     */
    private fun setDefaultStateView() {
        llFs.setBackgroundResource(R.color.white)
        llHp.setBackgroundResource(R.color.white)
        llHss.setBackgroundResource(R.color.white)
        llJl.setBackgroundResource(R.color.white)
        llHs50.setBackgroundResource(R.color.white)
        llHs100.setBackgroundResource(R.color.white)
        llIntervalJl.setBackgroundResource(R.color.white)
        llIntervalHp.setBackgroundResource(R.color.white)
        llIntervalJlhs.setBackgroundResource(R.color.white)
        llIntervalHs50.setBackgroundResource(R.color.white)
        llIntervalHs100.setBackgroundResource(R.color.white)
        llIntervalTs.setBackgroundResource(R.color.white)
        llTotalJl.setBackgroundResource(R.color.white)
        llTotalTime.setBackgroundResource(R.color.white)
        llTotalConsume.setBackgroundResource(R.color.white)
        llTotalNum.setBackgroundResource(R.color.white)
        llFs.isClickable = true
        llHp.isClickable = true
        llHss.isClickable = true
        llJl.isClickable = true
        llHs50.isClickable = true
        llHs100.isClickable = true
        llIntervalJl.isClickable = true
        llIntervalHp.isClickable = true
        llIntervalJlhs.isClickable = true
        llIntervalHs50.isClickable = true
        llIntervalHs100.isClickable = true
        llIntervalTs.isClickable = true
        llTotalJl.isClickable = true
        llTotalTime.isClickable = true
        llTotalConsume.isClickable = true
        llTotalNum.isClickable = true

    }

    /**
     * Builds one setting command with sendSettingSingle, converts the hex text to bytes and writes
     * it only when the connection for connectMac has reached SERVICE_DISCOVERED; otherwise it
     * shows a toast and stores nothing. Here type is always "jx" and status is "swim" or "turn",
     * while sort and chooseType come from the row table in refreshSwimBtn and refreshTurnBtn.
     */
    private fun sendSingle(type: String, status: String, sort: String, chooseType: Int) {
        var settingStr = sendSettingSingle(type, status, sort, chooseType)
        Log.e("TAG", "sendSingle:>>>>>>>>${settingStr}")
        val byte = HexUtil.hexStringToBytes(settingStr)
        var connect = EasyBLE.getInstance().getConnection(connectMac)
        // The write goes to a characteristic of the SPP service, and GATT characteristics can only
        // be used after service discovery.
        if (connect != null && connect.connectionState == ConnectionState.SERVICE_DISCOVERED) {
            sendData(byte, connect)
            if (status == "swim") {
                // Saves the field, not a parameter. onClick must therefore set chooseSwimRow or
                // chooseTurnRow before calling the refresh method. Saving happens once sendData
                // returns, without waiting for a device reply.
                if (!TextUtils.isEmpty(chooseSwimRow)) {
                    MyApplication.setJxSwim(this, chooseSwimRow)
                }
            } else if (status == "turn") {
                if (!TextUtils.isEmpty(chooseTurnRow)) {
                    MyApplication.setJxTurn(this, chooseTurnRow)
                }
            }
        } else {
            // The row marks were already redrawn by the caller, so after this toast the screen
            // shows the new row while the device and the stored value keep the old one.
            Toast.makeText(this, getString(R.string.en_tips_208), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Redraws the swim page for one row and, when sendMsg is true, also sends that row.
     * selectPosition is the row number as text; a value outside "1" to "16" leaves every row
     * unmarked and sends nothing. Rows 1 to 6 send sort "last", rows 7 to 12 "now" and rows 13 to
     * 16 "all".
     */
    @SuppressLint("SetTextI18n")
    private fun refreshSwimBtn(selectPosition: String, sendMsg: Boolean) {
        initBtnStatus()
        // The swim page's top and bottom images are fixed; only the middle preview ivShow1 depends
        // on the chosen row.
        ivShowTop1?.setImageResource(R.mipmap.ic_swim_top)
        ivShowBottom1?.setImageResource(R.mipmap.ic_swim_bottom)
        // chooseType is not the row number in every case. Rows 1 to 7 send 1 to 7, rows 8 to 12
        // send 2, 4, 5, 6 and 8, and rows 13 to 16 send 9 to 12. The same codes appear in
        // changeMoreBtn's lists; for example, row 8 sends 2 here and adds "02" there.
        when (selectPosition) {
            "1" -> {
                ivBaseLeft1.setImageResource(R.mipmap.choose_t)
                ivBaseRight1.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_1).into(ivShow1)
                if (sendMsg) {
                    sendSingle("jx", "swim", "last", 1)

                }
            }
            "2" -> {
                ivBaseLeft2.setImageResource(R.mipmap.choose_t)
                ivBaseRight2.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_2).into(ivShow1)
                if (sendMsg) {
                    sendSingle("jx", "swim", "last", 2)
                }
            }
            "3" -> {
                ivBaseLeft3.setImageResource(R.mipmap.choose_t)
                ivBaseRight3.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_3).into(ivShow1)
                if (sendMsg) {
                    sendSingle("jx", "swim", "last", 3)
                }
            }
            "4" -> {
                ivBaseLeft4.setImageResource(R.mipmap.choose_t)
                ivBaseRight4.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_4).into(ivShow1)
                if (sendMsg) {
                    sendSingle("jx", "swim", "last", 4)
                }
            }
            "5" -> {
                ivBaseLeft5.setImageResource(R.mipmap.choose_t)
                ivBaseRight5.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_5).into(ivShow1)
                if (sendMsg) {
                    sendSingle("jx", "swim", "last", 5)
                }
            }
            "6" -> {
                ivBaseLeft6.setImageResource(R.mipmap.choose_t)
                ivBaseRight6.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_6).into(ivShow1)
                if (sendMsg) {
                    sendSingle("jx", "swim", "last", 6)
                }
            }
            "7" -> {
                ivIntervalLeft1.setImageResource(R.mipmap.choose_t)
                ivIntervalRight1.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_10).into(ivShow1)
                if (sendMsg) {
                    sendSingle("jx", "swim", "now", 7)
                }
            }
            "8" -> {
                ivIntervalLeft2.setImageResource(R.mipmap.choose_t)
                ivIntervalRight2.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_2).into(ivShow1)
                if (sendMsg) {
                    sendSingle("jx", "swim", "now", 2)
                }
            }
            "9" -> {
                ivIntervalLeft3.setImageResource(R.mipmap.choose_t)
                ivIntervalRight3.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_4).into(ivShow1)
                if (sendMsg) {
                    sendSingle("jx", "swim", "now", 4)
                }
            }
            "10" -> {
                ivIntervalLeft4.setImageResource(R.mipmap.choose_t)
                ivIntervalRight4.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_5).into(ivShow1)
                if (sendMsg) {
                    sendSingle("jx", "swim", "now", 5)
                }
            }
            "11" -> {
                ivIntervalLeft5.setImageResource(R.mipmap.choose_t)
                ivIntervalRight5.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_6).into(ivShow1)
                if (sendMsg) {
                    sendSingle("jx", "swim", "now", 6)
                }
            }
            "12" -> {
                ivIntervalLeft6.setImageResource(R.mipmap.choose_t)
                ivIntervalRight6.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_11).into(ivShow1)
                if (sendMsg) {
                    sendSingle("jx", "swim", "now", 8)
                }
            }
            "13" -> {
                // Row 13 uses the second pair of total icons and row 14 the first, matching the
                // rows llTotalJl and llTotalTime in onClick and changeMoreBtn.
                ivTotalLeft2.setImageResource(R.mipmap.choose_t)
                ivTotalRight2.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_7).into(ivShow1)
                if (sendMsg) {
                    sendSingle("jx", "swim", "all", 9)
                }
            }
            "14" -> {
                ivTotalLeft1.setImageResource(R.mipmap.choose_t)
                ivTotalRight1.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_12).into(ivShow1)
                if (sendMsg) {
                    sendSingle("jx", "swim", "all", 10)
                }
            }
            "15" -> {
                ivTotalLeft3.setImageResource(R.mipmap.choose_t)
                ivTotalRight3.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_8).into(ivShow1)
                if (sendMsg) {
                    sendSingle("jx", "swim", "all", 11)
                }
            }
            "16" -> {
                ivTotalLeft4.setImageResource(R.mipmap.choose_t)
                ivTotalRight4.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_9).into(ivShow1)
                if (sendMsg) {
                    sendSingle("jx", "swim", "all", 12)
                }
            }
        }
    }

    /**
     * Mirror of refreshSwimBtn for the turn page. It uses the same rows, sort values, codes and
     * previews, draws into ivShow2 and sends with status "turn"; only the bottom image differs.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshTurnBtn(selectPosition: String, sendMsg: Boolean) {
        initBtnStatus()
        ivShowTop2?.setImageResource(R.mipmap.ic_swim_top)
        ivShowBottom2?.setImageResource(R.mipmap.ic_turn_bottom)
        when (selectPosition) {
            "1" -> {
                ivBaseLeft1.setImageResource(R.mipmap.choose_t)
                ivBaseRight1.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_1).into(ivShow2)
                if (sendMsg) {
                    sendSingle("jx", "turn", "last", 1)
                }
            }
            "2" -> {
                ivBaseLeft2.setImageResource(R.mipmap.choose_t)
                ivBaseRight2.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_2).into(ivShow2)
                if (sendMsg) {
                    sendSingle("jx", "turn", "last", 2)
                }
            }
            "3" -> {
                ivBaseLeft3.setImageResource(R.mipmap.choose_t)
                ivBaseRight3.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_3).into(ivShow2)
                if (sendMsg) {
                    sendSingle("jx", "turn", "last", 3)
                }
            }
            "4" -> {
                ivBaseLeft4.setImageResource(R.mipmap.choose_t)
                ivBaseRight4.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_4).into(ivShow2)
                if (sendMsg) {
                    sendSingle("jx", "turn", "last", 4)
                }
            }
            "5" -> {
                ivBaseLeft5.setImageResource(R.mipmap.choose_t)
                ivBaseRight5.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_5).into(ivShow2)
                if (sendMsg) {
                    sendSingle("jx", "turn", "last", 5)
                }
            }
            "6" -> {
                ivBaseLeft6.setImageResource(R.mipmap.choose_t)
                ivBaseRight6.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_6).into(ivShow2)
                if (sendMsg) {
                    sendSingle("jx", "turn", "last", 6)
                }
            }
            "7" -> {
                ivIntervalLeft1.setImageResource(R.mipmap.choose_t)
                ivIntervalRight1.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_10).into(ivShow2)
                if (sendMsg) {
                    sendSingle("jx", "turn", "now", 7)
                }
            }
            "8" -> {
                ivIntervalLeft2.setImageResource(R.mipmap.choose_t)
                ivIntervalRight2.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_2).into(ivShow2)
                if (sendMsg) {
                    sendSingle("jx", "turn", "now", 2)
                }
            }
            "9" -> {
                ivIntervalLeft3.setImageResource(R.mipmap.choose_t)
                ivIntervalRight3.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_4).into(ivShow2)
                if (sendMsg) {
                    sendSingle("jx", "turn", "now", 4)
                }
            }
            "10" -> {
                ivIntervalLeft4.setImageResource(R.mipmap.choose_t)
                ivIntervalRight4.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_5).into(ivShow2)
                if (sendMsg) {
                    sendSingle("jx", "turn", "now", 5)
                }
            }
            "11" -> {
                ivIntervalLeft5.setImageResource(R.mipmap.choose_t)
                ivIntervalRight5.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_6).into(ivShow2)
                if (sendMsg) {
                    sendSingle("jx", "turn", "now", 6)
                }
            }
            "12" -> {
                ivIntervalLeft6.setImageResource(R.mipmap.choose_t)
                ivIntervalRight6.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_11).into(ivShow2)
                if (sendMsg) {
                    sendSingle("jx", "turn", "now", 8)
                }
            }
            "13" -> {
                ivTotalLeft2.setImageResource(R.mipmap.choose_t)
                ivTotalRight2.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_7).into(ivShow2)
                if (sendMsg) {
                    sendSingle("jx", "turn", "all", 9)
                }
            }
            "14" -> {
                ivTotalLeft1.setImageResource(R.mipmap.choose_t)
                ivTotalRight1.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_12).into(ivShow2)
                if (sendMsg) {
                    sendSingle("jx", "turn", "all", 10)
                }
            }
            "15" -> {
                ivTotalLeft3.setImageResource(R.mipmap.choose_t)
                ivTotalRight3.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_8).into(ivShow2)
                if (sendMsg) {
                    sendSingle("jx", "turn", "all", 11)
                }
            }
            "16" -> {
                ivTotalLeft4.setImageResource(R.mipmap.choose_t)
                ivTotalRight4.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_9).into(ivShow2)
                if (sendMsg) {
                    sendSingle("jx", "turn", "all", 12)
                }
            }
        }
    }

    /**
     * Toggles or redraws one rest row. With sendMsg true (a tap), a chosen row is cleared, an
     * unchosen row is set only while fewer than three are chosen, the counter is updated and
     * changeMoreBtn sends the new set. With sendMsg false (a page switch), it only redraws: the
     * flag is written true again, the count is not raised and nothing is sent. selectPosition
     * counts from 1; a value below 1 or past the list end throws IndexOutOfBoundsException.
     */
    private fun refreshRestBtn(selectPosition: Int, sendMsg: Boolean = true) {
        initBtnStatus()
        // Counts the flags before the change; this count drives both the three-row cap and the
        // counter text.
        var selectNum = 0
        for (i in chooseRestList) {
            if (i) {
                selectNum++
            }
        }
        // Deselect path, taken only on a tap. Example: with rows 3, 7 and 12 chosen and row 3
        // tapped, index 2 is cleared, firstCheck becomes 7, selectNum becomes 2 and the preview
        // switches to row 7.
        if (chooseRestList[selectPosition - 1] && sendMsg) {
            chooseRestList[selectPosition - 1] = false
            var selectNum2 = 0
            var firstCheck = 0
            var flag = false
            for ((index, i) in chooseRestList.withIndex()) {
                if (i) {
                    if (!flag) {
                        flag = true
                        firstCheck = index + 1
                    }
                    selectNum2++
                }
            }
            // With no row left, firstCheck stays 0, so refreshRestView only reloads the bottom
            // image and the preview keeps its last picture.
            refreshRestView(firstCheck)
            selectNum = selectNum2
        } else {
            // Select path. At three chosen rows no flag is set; changeMoreBtn greys the unchosen
            // rows at that count, which keeps them from being tapped.
            if (selectNum < 3) {
                chooseRestList[selectPosition - 1] = true
                if (sendMsg) {
                    selectNum++
                }
            }
            refreshRestView(selectPosition)
        }
        // Counter text such as "2/3". On a tap it shows the count after the change; on a redraw it
        // shows the unchanged count.
        tvChooseNum.text = "$selectNum/3"
        // Only taps reach changeMoreBtn from here; onPageSelected calls it itself with sendSetting
        // false.
        if (sendMsg) {
            if (selectNum == 3) {
                changeMoreBtn(true, true)
            } else {
                changeMoreBtn(true, false)
            }
        }
    }

    /**
     * Loads the rest page's bottom image and the preview for a row counted from 1, using the same
     * pictures as refreshSwimBtn. Any other number, such as 0 when no choice is left, leaves the
     * preview as it was.
     */
    private fun refreshRestView(selectPosition: Int) {
        Glide.with(this).load(R.mipmap.ic_rest_bottom).into(ivShowBottom3)
        when (selectPosition) {
            1 -> {
                Glide.with(this).load(R.mipmap.ic_show_1).into(ivShow3)
            }
            2 -> {
                Glide.with(this).load(R.mipmap.ic_show_2).into(ivShow3)
            }
            3 -> {
                Glide.with(this).load(R.mipmap.ic_show_3).into(ivShow3)
            }
            4 -> {
                Glide.with(this).load(R.mipmap.ic_show_4).into(ivShow3)
            }
            5 -> {
                Glide.with(this).load(R.mipmap.ic_show_5).into(ivShow3)
            }
            6 -> {
                Glide.with(this).load(R.mipmap.ic_show_6).into(ivShow3)
            }
            7 -> {
                Glide.with(this).load(R.mipmap.ic_show_10).into(ivShow3)
            }
            8 -> {
                Glide.with(this).load(R.mipmap.ic_show_2).into(ivShow3)
            }
            9 -> {
                Glide.with(this).load(R.mipmap.ic_show_4).into(ivShow3)
            }
            10 -> {
                Glide.with(this).load(R.mipmap.ic_show_5).into(ivShow3)
            }
            11 -> {
                Glide.with(this).load(R.mipmap.ic_show_6).into(ivShow3)
            }
            12 -> {
                Glide.with(this).load(R.mipmap.ic_show_11).into(ivShow3)
            }
            13 -> {
                Glide.with(this).load(R.mipmap.ic_show_7).into(ivShow3)
            }
            14 -> {
                Glide.with(this).load(R.mipmap.ic_show_12).into(ivShow3)
            }
            15 -> {
                Glide.with(this).load(R.mipmap.ic_show_8).into(ivShow3)
            }
            16 -> {
                Glide.with(this).load(R.mipmap.ic_show_9).into(ivShow3)
            }
        }
    }

    /**
     * Redraws all sixteen row marks from chooseRestList and, when sendSetting is true, sends the
     * whole rest selection. Each chosen row adds a two-digit hex code to one list: rows 1 to 6 go
     * to baseList, rows 7 to 12 to intervalList and rows 13 to 16 to totalList. With isFull, every
     * unchosen row gets the chooseBg background and stops being clickable, which together with the
     * cap in refreshRestBtn keeps a fourth row from being picked.
     */
    private fun changeMoreBtn(sendSetting: Boolean, isFull: Boolean) {
        var baseList: MutableList<String> = ArrayList()
        var intervalList: MutableList<String> = ArrayList()
        var totalList: MutableList<String> = ArrayList()
        // Starts from all rows white and clickable, so rows greyed by an earlier full selection
        // are released when isFull is false.
        setDefaultStateView()
        // num is the row, counted from 1, of the flag being read. It advances at the end of each
        // pass, and the loop ends after row 16.
        var num = 1
        for (i in chooseRestList) {
            when (num) {
                1 -> {
                    if (i) {
                        ivBaseLeft1.setImageResource(R.mipmap.choose_t)
                        ivBaseRight1.setImageResource(R.mipmap.info_true)
                        baseList.add("01")
                    } else {
                        ivBaseLeft1.setImageResource(R.mipmap.choose_f)
                        ivBaseRight1.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llFs.setBackgroundResource(R.color.chooseBg)
                            llFs.isClickable = false
                        }
                    }
                }
                2 -> {
                    if (i) {
                        ivBaseLeft2.setImageResource(R.mipmap.choose_t)
                        ivBaseRight2.setImageResource(R.mipmap.info_true)
                        baseList.add("02")
                    } else {
                        ivBaseLeft2.setImageResource(R.mipmap.choose_f)
                        ivBaseRight2.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llHp.setBackgroundResource(R.color.chooseBg)
                            llHp.isClickable = false
                        }
                    }
                }
                3 -> {
                    if (i) {
                        ivBaseLeft3.setImageResource(R.mipmap.choose_t)
                        ivBaseRight3.setImageResource(R.mipmap.info_true)
                        baseList.add("03")
                    } else {
                        ivBaseLeft3.setImageResource(R.mipmap.choose_f)
                        ivBaseRight3.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llHss.setBackgroundResource(R.color.chooseBg)
                            llHss.isClickable = false
                        }
                    }
                }
                4 -> {
                    if (i) {
                        ivBaseLeft4.setImageResource(R.mipmap.choose_t)
                        ivBaseRight4.setImageResource(R.mipmap.info_true)
                        baseList.add("04")
                    } else {
                        ivBaseLeft4.setImageResource(R.mipmap.choose_f)
                        ivBaseRight4.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llJl.setBackgroundResource(R.color.chooseBg)
                            llJl.isClickable = false
                        }
                    }
                }
                5 -> {
                    if (i) {
                        ivBaseLeft5.setImageResource(R.mipmap.choose_t)
                        ivBaseRight5.setImageResource(R.mipmap.info_true)
                        baseList.add("05")
                    } else {
                        ivBaseLeft5.setImageResource(R.mipmap.choose_f)
                        ivBaseRight5.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llHs50.setBackgroundResource(R.color.chooseBg)
                            llHs50.isClickable = false
                        }
                    }
                }
                6 -> {
                    if (i) {
                        ivBaseLeft6.setImageResource(R.mipmap.choose_t)
                        ivBaseRight6.setImageResource(R.mipmap.info_true)
                        baseList.add("06")
                    } else {
                        ivBaseLeft6.setImageResource(R.mipmap.choose_f)
                        ivBaseRight6.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llHs100.setBackgroundResource(R.color.chooseBg)
                            llHs100.isClickable = false
                        }
                    }
                }
                7 -> {
                    if (i) {
                        ivIntervalLeft1.setImageResource(R.mipmap.choose_t)
                        ivIntervalRight1.setImageResource(R.mipmap.info_true)
                        intervalList.add("07")
                    } else {
                        ivIntervalLeft1.setImageResource(R.mipmap.choose_f)
                        ivIntervalRight1.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llIntervalJl.setBackgroundResource(R.color.chooseBg)
                            llIntervalJl.isClickable = false
                        }
                    }
                }
                8 -> {
                    if (i) {
                        ivIntervalLeft2.setImageResource(R.mipmap.choose_t)
                        ivIntervalRight2.setImageResource(R.mipmap.info_true)
                        // Row 8 adds "02", the same value refreshSwimBtn sends as chooseType for
                        // that row; rows 9 to 12 likewise add 04, 05, 06 and 08.
                        intervalList.add("02")
                    } else {
                        ivIntervalLeft2.setImageResource(R.mipmap.choose_f)
                        ivIntervalRight2.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llIntervalHp.setBackgroundResource(R.color.chooseBg)
                            llIntervalHp.isClickable = false
                        }
                    }
                }
                9 -> {
                    if (i) {
                        ivIntervalLeft3.setImageResource(R.mipmap.choose_t)
                        ivIntervalRight3.setImageResource(R.mipmap.info_true)
                        intervalList.add("04")
                    } else {
                        ivIntervalLeft3.setImageResource(R.mipmap.choose_f)
                        ivIntervalRight3.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llIntervalJlhs.setBackgroundResource(R.color.chooseBg)
                            llIntervalJlhs.isClickable = false
                        }
                    }
                }
                10 -> {
                    if (i) {
                        ivIntervalLeft4.setImageResource(R.mipmap.choose_t)
                        ivIntervalRight4.setImageResource(R.mipmap.info_true)
                        intervalList.add("05")
                    } else {
                        ivIntervalLeft4.setImageResource(R.mipmap.choose_f)
                        ivIntervalRight4.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llIntervalHs50.setBackgroundResource(R.color.chooseBg)
                            llIntervalHs50.isClickable = false
                        }
                    }
                }
                11 -> {
                    if (i) {
                        ivIntervalLeft5.setImageResource(R.mipmap.choose_t)
                        ivIntervalRight5.setImageResource(R.mipmap.info_true)
                        intervalList.add("06")
                    } else {
                        ivIntervalLeft5.setImageResource(R.mipmap.choose_f)
                        ivIntervalRight5.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llIntervalHs100.setBackgroundResource(R.color.chooseBg)
                            llIntervalHs100.isClickable = false
                        }
                    }
                }
                12 -> {
                    if (i) {
                        ivIntervalLeft6.setImageResource(R.mipmap.choose_t)
                        ivIntervalRight6.setImageResource(R.mipmap.info_true)
                        intervalList.add("08")
                    } else {
                        ivIntervalLeft6.setImageResource(R.mipmap.choose_f)
                        ivIntervalRight6.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llIntervalTs.setBackgroundResource(R.color.chooseBg)
                            llIntervalTs.isClickable = false
                        }
                    }
                }
                13 -> {
                    if (i) {
                        ivTotalLeft2.setImageResource(R.mipmap.choose_t)
                        ivTotalRight2.setImageResource(R.mipmap.info_true)
                        // Rows 13 to 16 add 09, 0a, 0b and 0c, the hex form of the chooseType
                        // values 9 to 12 that sendSingle uses for the same rows.
                        totalList.add("09")
                    } else {
                        ivTotalLeft2.setImageResource(R.mipmap.choose_f)
                        ivTotalRight2.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llTotalJl.setBackgroundResource(R.color.chooseBg)
                            llTotalJl.isClickable = false
                        }
                    }
                }
                14 -> {
                    if (i) {
                        ivTotalLeft1.setImageResource(R.mipmap.choose_t)
                        ivTotalRight1.setImageResource(R.mipmap.info_true)
                        totalList.add("0a")
                    } else {
                        ivTotalLeft1.setImageResource(R.mipmap.choose_f)
                        ivTotalRight1.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llTotalTime.setBackgroundResource(R.color.chooseBg)
                            llTotalTime.isClickable = false
                        }
                    }
                }
                15 -> {
                    if (i) {
                        ivTotalLeft3.setImageResource(R.mipmap.choose_t)
                        ivTotalRight3.setImageResource(R.mipmap.info_true)
                        totalList.add("0b")
                    } else {
                        ivTotalLeft3.setImageResource(R.mipmap.choose_f)
                        ivTotalRight3.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llTotalConsume.setBackgroundResource(R.color.chooseBg)
                            llTotalConsume.isClickable = false
                        }
                    }
                }
                16 -> {
                    if (i) {
                        ivTotalLeft4.setImageResource(R.mipmap.choose_t)
                        ivTotalRight4.setImageResource(R.mipmap.info_true)
                        totalList.add("0c")
                    } else {
                        ivTotalLeft4.setImageResource(R.mipmap.choose_f)
                        ivTotalRight4.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llTotalNum.setBackgroundResource(R.color.chooseBg)
                            llTotalNum.isClickable = false
                        }
                    }
                }
            }
            // After row 16 is drawn, the command is built once and the loop stops. If the list
            // held fewer than 16 flags this point would never be reached and nothing would be
            // sent; startAction's padding ensures 16.
            if (num > 15) {
                if (sendSetting) {
                    // Example: flags for rows 2, 8 and 14 with titleStatus 1 give baseList ["02"],
                    // intervalList ["02"] and totalList ["0a"], passed along with "jx" and 1.
                    val settingStr = sendSettingMore(
                        "jx",
                        titleStatus,
                        baseList,
                        intervalList,
                        totalList
                    )
                    val byte = HexUtil.hexStringToBytes(settingStr)
                    val connect = EasyBLE.getInstance().getConnection(connectMac)
                    if (connect != null && connect.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                        sendData(byte, connect)
                        // Stores the flags only after a write on a ready connection, as "t" or "f"
                        // per row joined by "#". The substring drops the last "#", so 16 flags
                        // give 16 letters and 15 separators, 31 characters in all, which
                        // initSetting splits back in the same order.
                        var chooseRest = ""
                        for (j in chooseRestList) {
                            chooseRest += if (j) "t#" else "f#"
                        }
                        val reset = chooseRest.substring(0, chooseRest.length - 1)
                        MyApplication.setJxRest(this, reset)
                    } else {
                        // Without a ready connection, chooseRestList keeps the new flags in memory
                        // while the stored string still holds the previous set.
                        Toast.makeText(this, getString(R.string.en_tips_208), Toast.LENGTH_SHORT).show()
                    }
                }
                break
            }
            num++
        }
    }

    /**
     * Unregisters from EasyBLE after the base class teardown, pairing the registration in
     * startAction so the finished activity gets no more notifications.
     */
    override fun onDestroy() {
        super.onDestroy()
        EasyBLE.getInstance().unregisterObserver(this)
    }

    /**
     * 指令回复回调
     *
     * @param device  设备
     * @param service 服务UUID
     * @param characteristic 特征值UUID
     * @param value 特征值
     */
    override fun onCharacteristicChanged(
        device: Device,
        service: UUID,
        characteristic: UUID,
        value: ByteArray
    ) {
        // Turns the notified bytes into hex text, removes the spaces and compares the result with
        // two fixed replies; after the base class has handled it, any other value is ignored here.
        super.onCharacteristicChanged(device, service, characteristic, value)
        val reply = HexUtil.formatHexString(value, true).replace(" ", "")
        if (reply == "fe091a000100fede") {
            dissMissOffDialog()//关闭腕上zz等待
            // The first reply confirms the on-wrist request sent from ivOpen. The waiting dialog
            // closes and isShowOpen flips, with its icon and the stored "t" or "f" following.
            // Because the state is flipped rather than read from the reply, each confirmation has
            // to answer exactly one request.
            if (isShowOpen) {
                isShowOpen = false
                ivOpen.setImageResource(R.mipmap.check_f)
                MyApplication.setJxOpen(this, "f")
            } else {
                isShowOpen = true
                ivOpen.setImageResource(R.mipmap.check_t)
                MyApplication.setJxOpen(this, "t")
            }
        } else if (reply == "fe091a000101fedd") {
            dissMissOffDialog()//关闭腕上zz等待
            Toast.makeText(this, getString(R.string.en_tips_214), Toast.LENGTH_SHORT).show()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View) {
        // Dispatches by view id. Option rows branch on currentPage: on pages 0 and 1 the row field
        // is set first and the refresh method then draws and sends; on page 2 the row toggles
        // through refreshRestBtn with sendMsg left at its default of true. Each row info icon
        // opens the detail popup with a number one higher than its row, so ivBaseRight1 for row 1
        // opens "2".
        when (v.id) {
            //开关腕上
            R.id.ivOpen -> {
                // Requests the opposite of the confirmed state; isShowOpen itself changes only
                // when the device reply reaches onCharacteristicChanged.
                val byte = HexUtil.hexStringToBytes(sendOpen(!isShowOpen))
                var connect =
                    EasyBLE.getInstance().getConnection(connectMac)
                if (connect != null && connect.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                    sendData(byte, connect)
                    // The waiting dialog opens only after a write on a ready connection; without
                    // one the toast appears and no dialog is shown.
                    showOffDialog(this)//打开腕上zz等待
                } else {
                    Toast.makeText(this, getString(R.string.en_tips_208), Toast.LENGTH_SHORT).show()
                }
            }
            // Both icons beside the time option open "1"; the icon beside the rest-time option
            // opens "18".
            R.id.ivTitleRight -> {
                showDetailInfoDialog("1")
            }
            R.id.ivTitleRight1 -> {
                showDetailInfoDialog("1")
            }
            R.id.ivTitleRight2 -> {
                showDetailInfoDialog("18")
            }
            // Row 1. The same three-way pattern repeats for all sixteen rows; only the row number
            // changes.
            R.id.llFs -> {
                when (currentPage) {
                    0 -> {
                        chooseSwimRow = "1"
                        refreshSwimBtn("1", true)
                    }
                    1 -> {
                        chooseTurnRow = "1"
                        refreshTurnBtn("1", true)
                    }
                    2 -> {
                        // On the rest page the tap toggles row 1, and refreshRestBtn decides from
                        // the current count whether it may be added.
                        refreshRestBtn(1)
                    }
                }
            }
            R.id.ivBaseRight1 -> {
                showDetailInfoDialog("2")
            }
            R.id.llHp -> {
                when (currentPage) {
                    0 -> {
                        chooseSwimRow = "2"
                        refreshSwimBtn("2", true)
                    }
                    1 -> {
                        chooseTurnRow = "2"
                        refreshTurnBtn("2", true)
                    }
                    2 -> {
                        refreshRestBtn(2)
                    }
                }
            }
            R.id.ivBaseRight2 -> {
                showDetailInfoDialog("3")
            }
            R.id.llHss -> {
                when (currentPage) {
                    0 -> {
                        chooseSwimRow = "3"
                        refreshSwimBtn("3", true)
                    }
                    1 -> {
                        chooseTurnRow = "3"
                        refreshTurnBtn("3", true)
                    }
                    2 -> {
                        refreshRestBtn(3)
                    }
                }
            }
            R.id.ivBaseRight3 -> {
                showDetailInfoDialog("4")
            }
            R.id.llJl -> {
                when (currentPage) {
                    0 -> {
                        chooseSwimRow = "4"
                        refreshSwimBtn("4", true)
                    }
                    1 -> {
                        chooseTurnRow = "4"
                        refreshTurnBtn("4", true)
                    }
                    2 -> {
                        refreshRestBtn(4)
                    }
                }
            }
            R.id.ivBaseRight4 -> {
                showDetailInfoDialog("5")
            }
            R.id.llHs50 -> {
                when (currentPage) {
                    0 -> {
                        chooseSwimRow = "5"
                        refreshSwimBtn("5", true)
                    }
                    1 -> {
                        chooseTurnRow = "5"
                        refreshTurnBtn("5", true)
                    }
                    2 -> {
                        refreshRestBtn(5)
                    }
                }
            }
            R.id.ivBaseRight5 -> {
                showDetailInfoDialog("6")
            }
            R.id.llHs100 -> {
                when (currentPage) {
                    0 -> {
                        chooseSwimRow = "6"
                        refreshSwimBtn("6", true)
                    }
                    1 -> {
                        chooseTurnRow = "6"
                        refreshTurnBtn("6", true)
                    }
                    2 -> {
                        refreshRestBtn(6)
                    }
                }
            }
            R.id.ivBaseRight6 -> {
                showDetailInfoDialog("7")
            }
            R.id.llIntervalJl -> {
                when (currentPage) {
                    0 -> {
                        chooseSwimRow = "7"
                        refreshSwimBtn("7", true)
                    }
                    1 -> {
                        chooseTurnRow = "7"
                        refreshTurnBtn("7", true)
                    }
                    2 -> {
                        refreshRestBtn(7)
                    }
                }
            }
            R.id.ivIntervalRight1 -> {
                showDetailInfoDialog("8")
            }
            R.id.llIntervalHp -> {
                when (currentPage) {
                    0 -> {
                        chooseSwimRow = "8"
                        refreshSwimBtn("8", true)
                    }
                    1 -> {
                        chooseTurnRow = "8"
                        refreshTurnBtn("8", true)
                    }
                    2 -> {
                        refreshRestBtn(8)
                    }
                }
            }
            R.id.ivIntervalRight2 -> {
                showDetailInfoDialog("9")
            }
            R.id.llIntervalJlhs -> {
                when (currentPage) {
                    0 -> {
                        chooseSwimRow = "9"
                        refreshSwimBtn("9", true)
                    }
                    1 -> {
                        chooseTurnRow = "9"
                        refreshTurnBtn("9", true)
                    }
                    2 -> {
                        refreshRestBtn(9)
                    }
                }
            }
            R.id.ivIntervalRight3 -> {
                showDetailInfoDialog("10")
            }
            R.id.llIntervalHs50 -> {
                when (currentPage) {
                    0 -> {
                        chooseSwimRow = "10"
                        refreshSwimBtn("10", true)
                    }
                    1 -> {
                        chooseTurnRow = "10"
                        refreshTurnBtn("10", true)
                    }
                    2 -> {
                        refreshRestBtn(10)
                    }
                }
            }
            R.id.ivIntervalRight4 -> {
                showDetailInfoDialog("11")
            }
            R.id.llIntervalHs100 -> {
                when (currentPage) {
                    0 -> {
                        chooseSwimRow = "11"
                        refreshSwimBtn("11", true)
                    }
                    1 -> {
                        chooseTurnRow = "11"
                        refreshTurnBtn("11", true)
                    }
                    2 -> {
                        refreshRestBtn(11)
                    }
                }
            }
            R.id.ivIntervalRight5 -> {
                showDetailInfoDialog("12")
            }
            R.id.llIntervalTs -> {
                when (currentPage) {
                    0 -> {
                        chooseSwimRow = "12"
                        refreshSwimBtn("12", true)
                    }
                    1 -> {
                        chooseTurnRow = "12"
                        refreshTurnBtn("12", true)
                    }
                    2 -> {
                        refreshRestBtn(12)
                    }
                }
            }
            R.id.ivIntervalRight6 -> {
                showDetailInfoDialog("13")
            }
            R.id.llTotalJl -> {
                when (currentPage) {
                    0 -> {
                        chooseSwimRow = "13"
                        refreshSwimBtn("13", true)
                    }
                    1 -> {
                        chooseTurnRow = "13"
                        refreshTurnBtn("13", true)
                    }
                    2 -> {
                        refreshRestBtn(13)
                    }
                }
            }
            R.id.ivTotalRight2 -> {
                showDetailInfoDialog("14")
            }
            R.id.llTotalTime -> {
                when (currentPage) {
                    0 -> {
                        chooseSwimRow = "14"
                        refreshSwimBtn("14", true)
                    }
                    1 -> {
                        chooseTurnRow = "14"
                        refreshTurnBtn("14", true)
                    }
                    2 -> {
                        refreshRestBtn(14)
                    }
                }
            }
            R.id.ivTotalRight1 -> {
                showDetailInfoDialog("15")
            }
            R.id.llTotalConsume -> {
                when (currentPage) {
                    0 -> {
                        chooseSwimRow = "15"
                        refreshSwimBtn("15", true)
                    }
                    1 -> {
                        chooseTurnRow = "15"
                        refreshTurnBtn("15", true)
                    }
                    2 -> {
                        refreshRestBtn(15)
                    }
                }
            }
            R.id.ivTotalRight3 -> {
                showDetailInfoDialog("16")
            }
            R.id.llTotalNum -> {
                when (currentPage) {
                    0 -> {
                        chooseSwimRow = "16"
                        refreshSwimBtn("16", true)
                    }
                    1 -> {
                        chooseTurnRow = "16"
                        refreshTurnBtn("16", true)
                    }
                    2 -> {
                        refreshRestBtn(16)
                    }
                }
            }
            R.id.ivTotalRight4 -> {
                showDetailInfoDialog("17")
            }
            // Selects the time option for the rest page's top area: the two title marks swap,
            // titleStatus becomes 1, and the rest page's top and preview images are set directly.
            R.id.llTimerCount -> {
                //显示在时间上方
                ivTitleLeft1.setImageResource(R.mipmap.choose_t)
                ivTitleRight1.setImageResource(R.mipmap.info_true)
                ivTitleLeft2.setImageResource(R.mipmap.choose_f)
                ivTitleRight2.setImageResource(R.mipmap.info_false)
                titleStatus = 1
                ivShowTop3?.setImageResource(R.mipmap.ic_swim_top)
                // This replaces the rest preview outright, even if a chosen rest row had loaded a
                // different picture.
                ivShow3.setImageResource(R.mipmap.ic_show_1)
                // titleStatus travels inside the sendSettingMore command, so changing the title
                // resends the whole rest selection. The title choice is saved only when that send
                // can go out on a ready connection.
                if (chooseRestList.count { it } == 3) {
                    // Sends even when no rest row is chosen, so the title choice still reaches the
                    // device with three empty lists.
                    changeMoreBtn(true, true)
                } else {
                    changeMoreBtn(true, false)
                }
                // With no connection, the ?. call yields null, the comparison is false and the
                // title choice is not stored.
                if (EasyBLE.getInstance().getConnection(connectMac)?.connectionState == ConnectionState.SERVICE_DISCOVERED)
                    MyApplication.setJxTop(this, "time")
            }
            // Mirror of the time option with titleStatus 2, the rest-top image and the ic_show_8
            // preview. It also resends the rest selection and stores "rest" only on a ready
            // connection.
            R.id.llRestTime -> {
                //显示在休息时间上方
                ivTitleLeft1.setImageResource(R.mipmap.choose_f)
                ivTitleRight1.setImageResource(R.mipmap.info_false)
                ivTitleLeft2.setImageResource(R.mipmap.choose_t)
                ivTitleRight2.setImageResource(R.mipmap.info_true)
                titleStatus = 2
                ivShowTop3?.setImageResource(R.mipmap.ic_rest_top)
                ivShow3.setImageResource(R.mipmap.ic_show_8)
                if (chooseRestList.count { it } == 3) {
                    changeMoreBtn(true, true)
                } else {
                    changeMoreBtn(true, false)
                }
                if (EasyBLE.getInstance().getConnection(connectMac)?.connectionState == ConnectionState.SERVICE_DISCOVERED)
                    MyApplication.setJxTop(this, "rest")
            }
        }
    }

    /**
     * 发送数据
     * @param bytes
     * @param connect
     */
    @Synchronized
    private fun sendData(bytes: ByteArray?, connect: Connection?) {
        // Writes one command to the SPP write characteristic of connect. A null connection returns
        // without writing, and a null byte array fails at bytes!! with NullPointerException.
        // @Synchronized lets only one call at a time build and submit its request on this
        // activity.
        if (connect == null) return
        Log.d("EasyBLE", "开始写入>>>>" + HexUtil.formatHexString(bytes))
        val builder: WriteCharacteristicBuilder = RequestBuilderFactory().getWriteCharacteristicBuilder(
            UUID.fromString(BleSppGattAttributes.BLE_SPP_Service),
            UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic),
            bytes!!
        )
        // Writes without response are used whenever the characteristic allows them.
        val writeType: Int =
            if (connect.hasProperty(
                    UUID.fromString(BleSppGattAttributes.BLE_SPP_Service),
                    UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic),
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                )
            ) {
                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            } else {
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            }
        // Splits the payload into packages of MTU minus 3 bytes, the 3 being the ATT write header;
        // at the default MTU of 23 that is 20 bytes. Packages go out 5 ms apart and requests 10 ms
        // apart, and each write waits for its result.
        builder.setWriteOptions(
            WriteOptions.Builder().setPackageSize(connect.mtu - 3)
                .setPackageWriteDelayMillis(5).setRequestWriteDelayMillis(10)
                .setWaitWriteResult(true)
                .setWriteType(writeType)
                .build()
        )
            .build().execute(connect)
    }

    /**
     * 显示详情弹窗
     */
    private fun showDetailInfoDialog(type: String) {
        // Shows the popup_show_detail layout centred, with a 0.3 dim and dismissal on an outside
        // tap. type, a number as text from onClick, is handed with this activity to
        // IntervalShowDetailInfoListener, which fills the layout.
        NiceDialog.init()
            .setLayoutId(R.layout.popup_show_detail)
            .setConvertListener(IntervalShowDetailInfoListener(type, this))
            .setDimAmount(0.3f)
            .setGravity(Gravity.CENTER)
            .setOutCancel(true)
            .show(supportFragmentManager)
    }

    /**
     * Reads five stored values and applies them before any page switch: the on-wrist state, the
     * title choice, the swim row (drawn at once on page 0), the turn row (kept until page 1 is
     * shown) and the rest flags. It only updates views and never writes to the device, because
     * refreshSwimBtn is called with sendMsg false.
     */
    private fun initSetting() {
        val jxSwim = MyApplication.getJxSwim(this)
        val jxTurn = MyApplication.getJxTurn(this)
        val jxRest = MyApplication.getJxRest(this)
        val jxOpen = MyApplication.getJxOpen(this)
        val jxTop = MyApplication.getJxTop(this)
        //是否显示腕上
        if (jxOpen == "t") {
            // Only the stored text "t" turns the on-wrist display on; any other value, an empty
            // one included, shows it as off.
            isShowOpen = true
            ivOpen.setImageResource(R.mipmap.check_t)
        } else {
            isShowOpen = false
            ivOpen.setImageResource(R.mipmap.check_f)
        }
        //上方显示时间或休息
        if (jxTop != "rest") {
            // Every stored value except "rest" selects the time option, titleStatus 1.
            ivTitleLeft1.setImageResource(R.mipmap.choose_t)
            ivTitleRight1.setImageResource(R.mipmap.info_true)
            ivTitleLeft2.setImageResource(R.mipmap.choose_f)
            ivTitleRight2.setImageResource(R.mipmap.info_false)
            titleStatus = 1
            ivShowTop3?.setImageResource(R.mipmap.ic_swim_top)
        } else {
            ivTitleLeft1.setImageResource(R.mipmap.choose_f)
            ivTitleRight1.setImageResource(R.mipmap.info_false)
            ivTitleLeft2.setImageResource(R.mipmap.choose_t)
            ivTitleRight2.setImageResource(R.mipmap.info_true)
            titleStatus = 2
            ivShowTop3?.setImageResource(R.mipmap.ic_rest_top)
        }
        //游泳页设置
        if (!TextUtils.isEmpty(jxSwim)) {
            // The stored swim row is both remembered and drawn. A value outside "1" to "16" is
            // remembered but marks no row.
            chooseSwimRow = jxSwim
            refreshSwimBtn(jxSwim, false)
        }
        //转身页设置
        if (!TextUtils.isEmpty(jxTurn)) {
            chooseTurnRow = jxTurn
        }
        // Stored rest flags replace the list. With nothing stored the list stays empty, and
        // startAction pads it to sixteen false flags.
        if (jxRest != "") {
            val splits = jxRest.split("#")
            chooseRestList.clear()
            // Only exact "t" and "f" pieces become flags, in stored order. Any other piece is
            // skipped, so an altered string can leave a shorter list, which startAction then pads
            // with false.
            for (i in splits) {
                if (i == "t") {
                    chooseRestList.add(true)
                }
                if (i == "f") {
                    chooseRestList.add(false)
                }
            }
        }
    }
}
