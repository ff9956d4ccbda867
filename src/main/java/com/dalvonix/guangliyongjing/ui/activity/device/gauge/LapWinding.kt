/*
 * Runs a three-page settings screen for one Bluetooth device, picked by the "mac" intent extra. On
 * each page the user chooses which rows the device shows, and each change is written to the device
 * over BLE. startAction builds the pager, registers for EasyBLE callbacks, seeds nine rest flags
 * and restores saved choices through initSetting; onDestroy unregisters. Clicks reach onClick,
 * which routes by currentPage: the swim and turn pages keep one chosen row and send it through
 * sendSingle, while the rest page keeps up to three flags in chooseRestList and sends them
 * together through changeMoreBtn. Both paths write through sendData only on a connection in
 * SERVICE_DISCOVERED, and save the choice to MyApplication only then. Device replies in
 * onCharacteristicChanged close the waiting dialog and flip the on/off switch or show a message.
 */
package com.dalvonix.guangliyongjing.ui.activity.device.gauge

import android.bluetooth.BluetoothGattCharacteristic
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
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
import com.blankj.utilcode.util.LogUtils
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
import com.shehuan.nicedialog.BaseNiceDialog
import com.shehuan.nicedialog.NiceDialog
import com.shehuan.nicedialog.ViewConvertListener
import com.shehuan.nicedialog.ViewHolder

import java.util.UUID

import kotlinx.android.synthetic.main.activity_lap_winding.*

import com.dalvonix.guangliyongjing.utils.dissMissOffDialog
import com.dalvonix.guangliyongjing.utils.showOffDialog

/**
 * The nine row containers (llFs through llTotalNum) and their mark images live in the activity
 * layout, not in the pages, so all three pages share one row panel. Every page change and every
 * refresh first clears that panel and then redraws it from the state of the page now shown.
 */
class LapWinding : BaseActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Pages inflated once in createViewPager and never replaced; the `!!` uses later in the class
     * rely on createViewPager having run first.
     */
    private var viewSwim: View? = null
    private var viewTurn: View? = null
    private var viewRest: View? = null

    /**
     * The order pages are added fixes the positions that onPageSelected and currentPage rely
     * on: swim 0, turn 1, rest 2.
     */
    private val viewList: MutableList<View> = ArrayList()
    private var adapter: MyPagerAdapter? = null
    private var mInflater: LayoutInflater? = null

    /**
     * Set only in onPageSelected. Its start value 0 matches the pager's first page before any
     * selection event arrives. onClick uses it to decide which page's state a row click changes.
     */
    private var currentPage = 0 //0捡跑，1腕转，2休息模式

    /**
     * Each page has a main image, a top image and a bottom image, found in that page's layout by
     * the ids ivShow1, ivShow2 and ivShow3. The sets ending in 1, 2 and 3 belong to the swim, turn
     * and rest pages. All are null until createViewPager runs.
     */
    private var ivShow1: ImageView? = null
    private var ivShowTop1: ImageView? = null
    private var ivShowBottom1: ImageView? = null
    private var ivShow2: ImageView? = null
    private var ivShowTop2: ImageView? = null
    private var ivShowBottom2: ImageView? = null
    private var ivShow3: ImageView? = null
    private var ivShowTop3: ImageView? = null
    private var ivShowBottom3: ImageView? = null

    /**
     * Layout for the row panel, the pager, the title switches and the on/off control that the
     * synthetic view references in this class resolve against.
     */
    override fun bindLayout(): Int = R.layout.activity_lap_winding

    /**
     * Mirrors the on/off image. A click sends the opposite value but does not change this flag; it
     * flips only when the device's confirming reply arrives in onCharacteristicChanged.
     */
    private var isShowOpen = true
    /**
     * Key for every EasyBLE.getConnection lookup in this class; set once from the intent in
     * startAction.
     */
    private var connectMac = ""
    /**
     * Passed to sendSettingMore so the header mode travels with the rest-page rows. Set by
     * initSetting and by the llTimerCount and llRestTime clicks.
     */
    private var titleStatus = 1 //1 捡跑模式 2休息模式
    /**
     * Holds a row number "1".."9" as text, or empty when nothing has been chosen. The same text is
     * what setDrSwim and setDrTurn save and what initSetting reads back.
     */
    private var chooseSwimRow = "" //选中的捡跑按钮
    private var chooseTurnRow = "" //选中的腕转按钮

    /**
     * One flag per row: index i is row i+1, so it must hold nine entries for the `type - 1`
     * lookups in refreshRestBtn and the 0..8 loop in changeMoreBtn. refreshRestBtn's count check
     * keeps at most three flags true.
     */
    private val chooseRestList: MutableList<Boolean> = ArrayList()  //休息状态选中的按钮

    /**
     * The order matters. createViewPager must run before initSetting, because initSetting calls
     * refreshSwimBtn (which needs ivShow1) and sets ivShowTop3. The nine false flags must exist
     * before initSetting, which replaces them only when a saved rest string is present.
     */
    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        topBar.updateBottomDivider(0, 0, 0, R.color.titleBg)
        topBar.setTitle(getString(R.string.en_tips_197)).setTextColor(ColorUtils.getColor(R.color.white))
        topBar.addLeftImageButton(R.mipmap.left_icon, 0).setOnClickListener { finish() }
        if (intent != null) {
            // On a String? receiver, Kotlin's toString turns a missing extra into the text "null",
            // not a null value.
            connectMac = intent.getStringExtra("mac").toString()
        }
        createViewPager()

        // Needed for onCharacteristicChanged to receive device replies; undone in onDestroy.
        EasyBLE.getInstance().registerObserver(this)

        // Seeds one false flag per row (rows 1..9), so index lookups work when nothing was saved.
        for (i in 0..8) {
            chooseRestList.add(false)
        }
        initSetting()

        // Every listener is this activity, so all clicks meet in onClick. The row containers
        // change a selection, while the ...Right image buttons open help dialogs.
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
        llTotalJl.setOnClickListener(this)
        llTotalConsume.setOnClickListener(this)
        llTotalNum.setOnClickListener(this)
        ivRightTitle.setOnClickListener(this)
        ivTitleRight1.setOnClickListener(this)
        ivTitleRight2.setOnClickListener(this)
        ivBaseRight1.setOnClickListener(this)
        ivBaseRight2.setOnClickListener(this)
        ivBaseRight3.setOnClickListener(this)
        ivBaseRight4.setOnClickListener(this)
        ivBaseRight5.setOnClickListener(this)
        ivBaseRight6.setOnClickListener(this)
        ivTotalRight1.setOnClickListener(this)
        ivTotalRight2.setOnClickListener(this)
        ivTotalRight3.setOnClickListener(this)
    }

    /**
     * Unregistering here stops EasyBLE from delivering notifications to an activity that no longer
     * exists.
     */
    override fun onDestroy() {
        super.onDestroy()
        EasyBLE.getInstance().unregisterObserver(this)
    }

    private fun createViewPager() {
        mInflater = LayoutInflater.from(this)

        // The pages are inflated with no parent and handed to MyPagerAdapter through viewList.
        viewSwim = mInflater!!.inflate(R.layout.item_viewpager_swim, null)
        viewTurn = mInflater!!.inflate(R.layout.item_viewpager_turn, null)
        viewRest = mInflater!!.inflate(R.layout.item_viewpager_rest, null)

        viewList.add(viewSwim!!)
        viewList.add(viewTurn!!)
        viewList.add(viewRest!!)

        adapter = MyPagerAdapter(viewList)
        viewPager.adapter = adapter
        viewPager.pageMargin = 30
        // A limit of 3 covers all three pages, so the ViewPager keeps every page alive and the
        // image views found below stay in use.
        viewPager.offscreenPageLimit = 3

        // The listener is added after the adapter is set. The first page's rows are drawn by
        // initSetting, not by a selection event.
        viewPager.addOnPageChangeListener(this)

        // The same three ids are looked up in each page's own view, so each page gets its own
        // image set even though the ids repeat.
        ivShow1 = viewSwim!!.findViewById<ImageView>(R.id.ivShow1)
        ivShowTop1 = viewSwim!!.findViewById<ImageView>(R.id.ivShow2)
        ivShowBottom1 = viewSwim!!.findViewById<ImageView>(R.id.ivShow3)

        ivShow2 = viewTurn!!.findViewById<ImageView>(R.id.ivShow1)
        ivShowTop2 = viewTurn!!.findViewById<ImageView>(R.id.ivShow2)
        ivShowBottom2 = viewTurn!!.findViewById<ImageView>(R.id.ivShow3)

        ivShow3 = viewRest!!.findViewById<ImageView>(R.id.ivShow1)
        ivShowTop3 = viewRest!!.findViewById<ImageView>(R.id.ivShow2)
        ivShowBottom3 = viewRest!!.findViewById<ImageView>(R.id.ivShow3)

    }

    /**
     * Redraws the shared row panel for the swim page with just one row marked, and writes that row
     * to the device when isSend is true. initBtnStatus first clears all nine rows and restores
     * them to clickable and white, so any earlier mark or rest-page greying disappears. Rows "1"
     * to "6" are sent with sort "last" and their own number. Rows "7" to "9" are sent with sort
     * "all" and 9, 11 or 12. Any other text, including empty, leaves every row cleared and sends
     * nothing.
     */
    private fun refreshSwimBtn(type: String, isSend: Boolean) {
        initBtnStatus()
        // The top and bottom images are set before the row branch, so they change even when type
        // matches no row.
        ivShowTop1?.setImageResource(R.mipmap.ic_swim_top)
        ivShowBottom1?.setImageResource(R.mipmap.ic_swim_bottom)
        when (type) {
            "1" -> {
                ivBaseLeft1.setImageResource(R.mipmap.choose_t)
                ivBaseRight1.setImageResource(R.mipmap.info_true)
                // Loading into ivShow1!! needs createViewPager to have run; Glide replaces the
                // main image with the chosen row's picture.
                Glide.with(this).load(R.mipmap.ic_show_1).into(ivShow1!!)
                if (isSend) {
                    // isSend is false when initSetting restores a row or onPageSelected redraws
                    // one, so showing a saved choice never writes it again.
                    sendSingle("dr", "swim", "last", 1)
                }
            }
            "2" -> {
                ivBaseLeft2.setImageResource(R.mipmap.choose_t)
                ivBaseRight2.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_2).into(ivShow1!!)
                if (isSend) {
                    sendSingle("dr", "swim", "last", 2)
                }
            }
            "3" -> {
                ivBaseLeft3.setImageResource(R.mipmap.choose_t)
                ivBaseRight3.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_3).into(ivShow1!!)
                if (isSend) {
                    sendSingle("dr", "swim", "last", 3)
                }
            }
            "4" -> {
                ivBaseLeft4.setImageResource(R.mipmap.choose_t)
                ivBaseRight4.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_4).into(ivShow1!!)
                if (isSend) {
                    sendSingle("dr", "swim", "last", 4)
                }
            }
            "5" -> {
                ivBaseLeft5.setImageResource(R.mipmap.choose_t)
                ivBaseRight5.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_5).into(ivShow1!!)
                if (isSend) {
                    sendSingle("dr", "swim", "last", 5)
                }
            }
            "6" -> {
                ivBaseLeft6.setImageResource(R.mipmap.choose_t)
                ivBaseRight6.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_6).into(ivShow1!!)
                if (isSend) {
                    sendSingle("dr", "swim", "last", 6)
                }
            }
            "7" -> {
                ivTotalLeft1.setImageResource(R.mipmap.choose_t)
                ivTotalRight1.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_7).into(ivShow1!!)
                if (isSend) {
                    // Rows 7 to 9 send 9, 11 and 12 rather than their row numbers; changeMoreBtn
                    // lists the same three rows as "09", "0b" and "0c".
                    sendSingle("dr", "swim", "all", 9)
                }
            }
            "8" -> {
                ivTotalLeft2.setImageResource(R.mipmap.choose_t)
                ivTotalRight2.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_8).into(ivShow1!!)
                if (isSend) {
                    sendSingle("dr", "swim", "all", 11)
                }
            }
            "9" -> {
                ivTotalLeft3.setImageResource(R.mipmap.choose_t)
                ivTotalRight3.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_9).into(ivShow1!!)
                if (isSend) {
                    sendSingle("dr", "swim", "all", 12)
                }
            }
        }
    }

    /**
     * Same flow as refreshSwimBtn, but for the turn page: it draws into ivShow2 and its own bottom
     * image, and sends with status "turn". Because onClick sets chooseTurnRow before calling,
     * sendSingle saves the row that was just sent.
     */
    private fun refreshTurnBtn(type: String, isSend: Boolean) {
        initBtnStatus()
        ivShowTop2?.setImageResource(R.mipmap.ic_swim_top)
        ivShowBottom2?.setImageResource(R.mipmap.ic_turn_bottom)
        when (type) {
            "1" -> {
                ivBaseLeft1.setImageResource(R.mipmap.choose_t)
                ivBaseRight1.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_1).into(ivShow2!!)
                if (isSend) {
                    sendSingle("dr", "turn", "last", 1)
                }
            }
            "2" -> {
                ivBaseLeft2.setImageResource(R.mipmap.choose_t)
                ivBaseRight2.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_2).into(ivShow2!!)
                if (isSend) {
                    sendSingle("dr", "turn", "last", 2)
                }
            }
            "3" -> {
                ivBaseLeft3.setImageResource(R.mipmap.choose_t)
                ivBaseRight3.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_3).into(ivShow2!!)
                if (isSend) {
                    sendSingle("dr", "turn", "last", 3)
                }
            }
            "4" -> {
                ivBaseLeft4.setImageResource(R.mipmap.choose_t)
                ivBaseRight4.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_4).into(ivShow2!!)
                if (isSend) {
                    sendSingle("dr", "turn", "last", 4)
                }
            }
            "5" -> {
                ivBaseLeft5.setImageResource(R.mipmap.choose_t)
                ivBaseRight5.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_5).into(ivShow2!!)
                if (isSend) {
                    sendSingle("dr", "turn", "last", 5)
                }
            }
            "6" -> {
                ivBaseLeft6.setImageResource(R.mipmap.choose_t)
                ivBaseRight6.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_6).into(ivShow2!!)
                if (isSend) {
                    sendSingle("dr", "turn", "last", 6)
                }
            }
            "7" -> {
                ivTotalLeft1.setImageResource(R.mipmap.choose_t)
                ivTotalRight1.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_7).into(ivShow2!!)
                if (isSend) {
                    sendSingle("dr", "turn", "all", 9)
                }
            }
            "8" -> {
                ivTotalLeft2.setImageResource(R.mipmap.choose_t)
                ivTotalRight2.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_8).into(ivShow2!!)
                if (isSend) {
                    sendSingle("dr", "turn", "all", 11)
                }
            }
            "9" -> {
                ivTotalLeft3.setImageResource(R.mipmap.choose_t)
                ivTotalRight3.setImageResource(R.mipmap.info_true)
                Glide.with(this).load(R.mipmap.ic_show_9).into(ivShow2!!)
                if (isSend) {
                    sendSingle("dr", "turn", "all", 12)
                }
            }
        }
    }

    /**
     * Toggles one rest-page row (type 1..9) and updates the "n/3" counter. A row already chosen,
     * when isSend is true, is cleared, and the main image then shows the first row still chosen.
     * Otherwise the row is added only while fewer than three are chosen. Example: rows 2 and 5
     * chosen, tap row 7: sum 2 < 3, so row 7 is set, sum becomes 3, the text reads "3/3" and
     * changeMoreBtn(true, true) follows. Tap row 2 again: it is cleared, the scan finds rows 5 and
     * 7, the main image shows row 5 and the text reads "2/3".
     */
    private fun refreshRestBtn(type: Int, isSend: Boolean) {
        initBtnStatus()
        var sum = 0
        for ((index, value) in chooseRestList.withIndex()) {
            if (value) {
                sum++
            }
        }
        // A chosen row is cleared only on a real tap. With isSend false (from onPageSelected), a
        // chosen row falls through to the else branch and stays chosen.
        if (chooseRestList[type - 1] && isSend) {
            chooseRestList[type - 1] = false
            var k = 0
            var firstChosenRow = 0
            var hasBtn = 0
            sum = 0
            for (p in chooseRestList) {
                k++
                if (p) {
                    if (hasBtn == 0) {
                        // firstChosenRow ends as the 1-based position of the first row still
                        // selected, or 0 when none remain. refreshRestView(0) then changes only the
                        // bottom image.
                        firstChosenRow = k
                        hasBtn = 1
                    }
                    sum++
                }
            }
            refreshRestView(firstChosenRow)
        } else {
            // At three chosen rows a new row is not added and sum stays 3. Normally changeMoreBtn
            // has already made unchosen rows unclickable by then.
            if (sum < 3) {
                chooseRestList[type - 1] = true
                // Without isSend the flag was already true (onPageSelected passes a chosen row)
                // and the first count included it, so adding one more would overcount.
                if (isSend) {
                    sum += 1
                }
            }
            refreshRestView(type)
        }
        // Written on both paths, so onPageSelected also refreshes the counter through this method.
        tvChooseNum.text = "$sum/3"
        // Only real taps redraw the marks and send here. With isSend false the panel is left
        // cleared by initBtnStatus, and onPageSelected redraws it through changeMoreBtn
        // afterwards.
        if (isSend) {
            if (sum == 3) {
                changeMoreBtn(true, true)
            } else {
                changeMoreBtn(true, false)
            }
        }
    }

    /**
     * Always resets the rest page's bottom image. The main image is replaced only for rows 1..9.
     */
    private fun refreshRestView(type: Int) {
        Glide.with(this).load(R.mipmap.ic_rest_bottom).into(ivShowBottom3!!)
        when (type) {
            1 -> {
                Glide.with(this).load(R.mipmap.ic_show_1).into(ivShow3!!)
            }
            2 -> {
                Glide.with(this).load(R.mipmap.ic_show_2).into(ivShow3!!)
            }
            3 -> {
                Glide.with(this).load(R.mipmap.ic_show_3).into(ivShow3!!)
            }
            4 -> {
                Glide.with(this).load(R.mipmap.ic_show_4).into(ivShow3!!)
            }
            5 -> {
                Glide.with(this).load(R.mipmap.ic_show_5).into(ivShow3!!)
            }
            6 -> {
                Glide.with(this).load(R.mipmap.ic_show_6).into(ivShow3!!)
            }
            7 -> {
                Glide.with(this).load(R.mipmap.ic_show_7).into(ivShow3!!)
            }
            8 -> {
                Glide.with(this).load(R.mipmap.ic_show_8).into(ivShow3!!)
            }
            9 -> {
                Glide.with(this).load(R.mipmap.ic_show_9).into(ivShow3!!)
            }
        }
    }

    //发送更多样式的数据
    private fun changeMoreBtn(isSend: Boolean, isFull: Boolean) {
        // Redraws the whole row panel from chooseRestList and, when isSend is true, sends the full
        // rest selection in one message. Chosen rows get their marks and a code: rows 1–6 go into
        // arrayLast as "01".."06", rows 7–9 into arrayAll as "09", "0b", "0c". arrayTurn is passed
        // empty. The loop runs in row order, so codes are listed by row, not by tap order.
        // Example: rows 1, 4 and 8 chosen gives arrayLast ["01","04"] and arrayAll ["0b"].
        val arrayLast = ArrayList<String>()
        val arrayTurn = ArrayList<String>()
        val arrayAll = ArrayList<String>()
        // Resets every row to clickable and white first, so greying from an earlier full selection
        // is undone before it is applied again.
        setDefaultStateView()
        for (index in 0..8) {
            val value = chooseRestList[index]
            when (index) {
                0 -> {
                    if (value) {
                        ivBaseLeft1.setImageResource(R.mipmap.choose_t)
                        ivBaseRight1.setImageResource(R.mipmap.info_true)
                        arrayLast.add("01")
                    } else {
                        ivBaseLeft1.setImageResource(R.mipmap.choose_f)
                        ivBaseRight1.setImageResource(R.mipmap.info_false)
                        // Only when three rows are chosen is each unchosen row greyed with
                        // chooseBg and made unclickable, so a fourth row cannot be tapped.
                        // Clearing a chosen row still works because chosen rows stay clickable.
                        if (isFull) {
                            llFs.setBackgroundResource(R.color.chooseBg)
                            llFs.isClickable = false
                        }
                    }
                }
                1 -> {
                    if (value) {
                        ivBaseLeft2.setImageResource(R.mipmap.choose_t)
                        ivBaseRight2.setImageResource(R.mipmap.info_true)
                        arrayLast.add("02")
                    } else {
                        ivBaseLeft2.setImageResource(R.mipmap.choose_f)
                        ivBaseRight2.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llHp.setBackgroundResource(R.color.chooseBg)
                            llHp.isClickable = false
                        }
                    }
                }
                2 -> {
                    if (value) {
                        ivBaseLeft3.setImageResource(R.mipmap.choose_t)
                        ivBaseRight3.setImageResource(R.mipmap.info_true)
                        arrayLast.add("03")
                    } else {
                        ivBaseLeft3.setImageResource(R.mipmap.choose_f)
                        ivBaseRight3.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llHss.setBackgroundResource(R.color.chooseBg)
                            llHss.isClickable = false
                        }
                    }
                }
                3 -> {
                    if (value) {
                        ivBaseLeft4.setImageResource(R.mipmap.choose_t)
                        ivBaseRight4.setImageResource(R.mipmap.info_true)
                        arrayLast.add("04")
                    } else {
                        ivBaseLeft4.setImageResource(R.mipmap.choose_f)
                        ivBaseRight4.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llJl.setBackgroundResource(R.color.chooseBg)
                            llJl.isClickable = false
                        }
                    }
                }
                4 -> {
                    if (value) {
                        ivBaseLeft5.setImageResource(R.mipmap.choose_t)
                        ivBaseRight5.setImageResource(R.mipmap.info_true)
                        arrayLast.add("05")
                    } else {
                        ivBaseLeft5.setImageResource(R.mipmap.choose_f)
                        ivBaseRight5.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llHs50.setBackgroundResource(R.color.chooseBg)
                            llHs50.isClickable = false
                        }
                    }
                }
                5 -> {
                    if (value) {
                        ivBaseLeft6.setImageResource(R.mipmap.choose_t)
                        ivBaseRight6.setImageResource(R.mipmap.info_true)
                        arrayLast.add("06")
                    } else {
                        ivBaseLeft6.setImageResource(R.mipmap.choose_f)
                        ivBaseRight6.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llHs100.setBackgroundResource(R.color.chooseBg)
                            llHs100.isClickable = false
                        }
                    }
                }
                6 -> {
                    if (value) {
                        ivTotalLeft1.setImageResource(R.mipmap.choose_t)
                        ivTotalRight1.setImageResource(R.mipmap.info_true)
                        arrayAll.add("09")
                    } else {
                        ivTotalLeft1.setImageResource(R.mipmap.choose_f)
                        ivTotalRight1.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llTotalJl.setBackgroundResource(R.color.chooseBg)
                            llTotalJl.isClickable = false
                        }
                    }
                }
                7 -> {
                    if (value) {
                        ivTotalLeft2.setImageResource(R.mipmap.choose_t)
                        ivTotalRight2.setImageResource(R.mipmap.info_true)
                        arrayAll.add("0b")
                    } else {
                        ivTotalLeft2.setImageResource(R.mipmap.choose_f)
                        ivTotalRight2.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llTotalConsume.setBackgroundResource(R.color.chooseBg)
                            llTotalConsume.isClickable = false
                        }
                    }
                }
                8 -> {
                    if (value) {
                        ivTotalLeft3.setImageResource(R.mipmap.choose_t)
                        ivTotalRight3.setImageResource(R.mipmap.info_true)
                        arrayAll.add("0c")
                    } else {
                        ivTotalLeft3.setImageResource(R.mipmap.choose_f)
                        ivTotalRight3.setImageResource(R.mipmap.info_false)
                        if (isFull) {
                            llTotalNum.setBackgroundResource(R.color.chooseBg)
                            llTotalNum.isClickable = false
                        }
                    }
                }
            }
        }
        if (isSend) {
            // titleStatus goes into the message, which is why the llTimerCount and llRestTime
            // clicks set it before calling here.
            val hex = sendSettingMore("dr", titleStatus, arrayLast, arrayTurn, arrayAll)
            LogUtils.e(hex)
            val array = HexUtil.hexStringToBytes(hex)
            val connect = EasyBLE.getInstance().getConnection(connectMac)
            // Sending and saving happen only on a connection that has discovered its services.
            // Otherwise only the toast appears, while chooseRestList and the screen keep the
            // change unsaved.
            if (connect != null && connect.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                sendData(array, connect)
                // Encodes the nine flags for setDrRest, for example rows 1 and 3 chosen:
                // "t#f#t#f#f#f#f#f#f#" before trimming. initSetting splits this string back on
                // "#".
                var savedFlags = ""
                for (k in chooseRestList) {
                    if (k) {
                        savedFlags += "t#"
                    } else {
                        savedFlags += "f#"
                    }
                }
                // Drops the trailing "#". chooseRestList is never empty here, so the string has at
                // least two characters.
                val result = savedFlags.substring(0, savedFlags.length - 1)
                MyApplication.setDrRest(this, result)
            } else {
                Toast.makeText(this, getString(R.string.en_tips_208), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Clears the marks on all nine rows (left choose image and right info image), then restores
     * the default clickable white state. Every refresh method calls this first so only the current
     * page's choice is shown.
     */
    private fun initBtnStatus() {
        ivBaseLeft1.setImageResource(R.mipmap.choose_f)
        ivBaseLeft2.setImageResource(R.mipmap.choose_f)
        ivBaseLeft3.setImageResource(R.mipmap.choose_f)
        ivBaseLeft4.setImageResource(R.mipmap.choose_f)
        ivBaseLeft5.setImageResource(R.mipmap.choose_f)
        ivBaseLeft6.setImageResource(R.mipmap.choose_f)
        ivTotalLeft1.setImageResource(R.mipmap.choose_f)
        ivTotalLeft2.setImageResource(R.mipmap.choose_f)
        ivTotalLeft3.setImageResource(R.mipmap.choose_f)
        ivBaseRight1.setImageResource(R.mipmap.info_false)
        ivBaseRight2.setImageResource(R.mipmap.info_false)
        ivBaseRight3.setImageResource(R.mipmap.info_false)
        ivBaseRight4.setImageResource(R.mipmap.info_false)
        ivBaseRight5.setImageResource(R.mipmap.info_false)
        ivBaseRight6.setImageResource(R.mipmap.info_false)
        ivTotalRight1.setImageResource(R.mipmap.info_false)
        ivTotalRight2.setImageResource(R.mipmap.info_false)
        ivTotalRight3.setImageResource(R.mipmap.info_false)
        setDefaultStateView()
    }

    /**
     * Undoes the greying that changeMoreBtn applies when three rest rows are chosen. Without it,
     * leaving the rest page at "3/3" would leave six rows unclickable on the swim and turn pages.
     */
    private fun setDefaultStateView() {
        llFs.isClickable = true
        llHp.isClickable = true
        llHss.isClickable = true
        llJl.isClickable = true
        llHs50.isClickable = true
        llHs100.isClickable = true
        llTotalJl.isClickable = true
        llTotalConsume.isClickable = true
        llTotalNum.isClickable = true
        llFs.setBackgroundResource(R.color.white)
        llHp.setBackgroundResource(R.color.white)
        llHss.setBackgroundResource(R.color.white)
        llJl.setBackgroundResource(R.color.white)
        llHs50.setBackgroundResource(R.color.white)
        llHs100.setBackgroundResource(R.color.white)
        llTotalJl.setBackgroundResource(R.color.white)
        llTotalConsume.setBackgroundResource(R.color.white)
        llTotalNum.setBackgroundResource(R.color.white)
    }

    /**
     * Builds the single-row message with sendSettingSingle and writes it only on a connection in
     * SERVICE_DISCOVERED. Then it saves chooseSwimRow or chooseTurnRow, which onClick sets just
     * before, so the saved row matches the one sent. A status other than "swim" or "turn" saves
     * nothing. When not connected only the toast appears, while the in-memory row and screen keep
     * the new choice.
     */
    private fun sendSingle(type: String, status: String, sort: String, chooseType: Int) {
        val hex = sendSettingSingle(type, status, sort, chooseType)
        val array = HexUtil.hexStringToBytes(hex)
        LogUtils.e(hex)
        val connect = EasyBLE.getInstance().getConnection(connectMac)
        if (connect != null && connect.connectionState == ConnectionState.SERVICE_DISCOVERED) {
            sendData(array, connect)
            if (status == "swim") {
                if (!TextUtils.isEmpty(chooseSwimRow)) {
                    MyApplication.setDrSwim(this, chooseSwimRow)
                }
            } else if (status == "turn") {
                if (!TextUtils.isEmpty(chooseTurnRow)) {
                    MyApplication.setDrTurn(this, chooseTurnRow)
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.en_tips_208), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Synchronized on this activity, so writes started from clicks do not interleave their request
     * setup. A null connection does nothing. rawData must be non-null, because the `!!` below
     * throws otherwise. Every write goes to the write characteristic of the SPP service.
     */
    @Synchronized
    private fun sendData(rawData: ByteArray?, connect: Connection?) {
        if (connect != null) {
            Log.d("EasyBLE", "开始写入>>>>")
            val requestBuilder: WriteCharacteristicBuilder = RequestBuilderFactory().getWriteCharacteristicBuilder(
                UUID.fromString(BleSppGattAttributes.BLE_SPP_Service),
                UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic), rawData!!
            )
            // Write without response when the characteristic supports it
            val writeType = if (connect.hasProperty(
                    UUID.fromString(BleSppGattAttributes.BLE_SPP_Service),
                    UUID.fromString(BleSppGattAttributes.BLE_SPP_Write_Characteristic),
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                )
            ) {
                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            } else {
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            }
            // Packets are mtu - 3 bytes, leaving room for the 3-byte ATT write header; at the
            // default MTU of 23 that is 20 bytes per packet. Packets are 5 ms apart, requests are
            // 10 ms apart, and each write waits for its result.
            requestBuilder.setWriteOptions(
                WriteOptions.Builder().setPackageSize(connect.mtu - 3)
                    .setPackageWriteDelayMillis(5)
                    .setRequestWriteDelayMillis(10)
                    .setWaitWriteResult(true)
                    .setWriteType(writeType)
                    .build()
            )
            requestBuilder.build().execute(connect)
        }
    }

    /**
     * The bytes are formatted as hex and the spaces stripped, so the result can be compared with
     * two fixed reply strings. The first reply confirms the on/off change: it closes the dialog
     * shown by the ivOpen click and flips isShowOpen, the switch image and the saved "t"/"f"
     * value. The flip is relative to the current state, which matches the click having sent
     * !isShowOpen. The second reply closes the dialog and shows a message instead, leaving the
     * state as it was. Any other notification is ignored.
     */
    override fun onCharacteristicChanged(device: Device, service: UUID, characteristic: UUID, value: ByteArray) {
        super.onCharacteristicChanged(device, service, characteristic, value)
        val msg = HexUtil.formatHexString(value, true).replace(" ", "")
        if (msg == "fe091a000100fede") {
            dissMissOffDialog()
            if (isShowOpen) {
                isShowOpen = false
                ivOpen.setImageResource(R.mipmap.check_f)
                MyApplication.setDrOpen(this, "f")
            } else {
                isShowOpen = true
                ivOpen.setImageResource(R.mipmap.check_t)
                MyApplication.setDrOpen(this, "t")
            }
        } else if (msg == "fe091a000101fedd") {
            dissMissOffDialog()
            Toast.makeText(this, getString(R.string.en_tips_214), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Required by OnPageChangeListener; only onPageSelected acts on page changes.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Sets currentPage and the controls for that page. The on/off row shows only on swim, the time
     * row hides on rest, and the header switches and "n/3" counter show only on rest. Then it
     * redraws the shared row panel without sending. Swim and turn show their saved row, or a
     * cleared panel when none is saved.
     */
    override fun onPageSelected(position: Int) {
        when (position) {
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
            2 -> {
                currentPage = 2
                llOpen.visibility = View.GONE
                llSetting.visibility = View.VISIBLE
                llTime.visibility = View.GONE
                tvChooseNum.visibility = View.VISIBLE
                var chooseNum = 0
                var lastChosenRow = 0
                // lastChosenRow ends at the last selected row (1-based); 0 means none is selected.
                for ((index, value) in chooseRestList.withIndex()) {
                    if (value) {
                        chooseNum++
                        lastChosenRow = index + 1
                    }
                }
                // refreshRestBtn is called without sending, to set the main image to the last
                // chosen row and to update the counter. With no chosen row it is skipped, so the
                // counter keeps its earlier text. Example: rows 2, 6 and 9 chosen gives
                // lastChosenRow 9, the row 9 image and "3/3".
                if (lastChosenRow != 0) {
                    refreshRestBtn(lastChosenRow, false)
                }
                // refreshRestBtn leaves all marks cleared, so changeMoreBtn redraws every chosen
                // row and, at three, greys the rest, all without sending.
                if (chooseNum == 3) {
                    changeMoreBtn(false, true)
                } else {
                    changeMoreBtn(false, false)
                }
            }
        }
    }

    /**
     * v is dereferenced with `!!`, so a null view throws. Row clicks on the swim and turn pages
     * store the row text before refreshing, because sendSingle saves those fields. On the rest
     * page the click toggles a flag instead.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            // Sends the opposite of the current switch state and shows a waiting dialog.
            // isShowOpen and the image change only when onCharacteristicChanged gets the
            // confirming reply.
            R.id.ivOpen -> {
                val data: String = sendOpen(!isShowOpen)
                LogUtils.e(data)
                val array = HexUtil.hexStringToBytes(data)
                val connect = EasyBLE.getInstance().getConnection(connectMac)
                if (connect != null && connect.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                    sendData(array, connect)
                    showOffDialog(this@LapWinding)
                } else {
                    Toast.makeText(this@LapWinding, getString(R.string.en_tips_208), Toast.LENGTH_SHORT).show()
                }
            }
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
                        refreshRestBtn(1, true)
                    }
                }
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
                        refreshRestBtn(2, true)
                    }
                }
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
                        refreshRestBtn(3, true)
                    }
                }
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
                        refreshRestBtn(4, true)
                    }
                }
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
                        refreshRestBtn(5, true)
                    }
                }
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
                        refreshRestBtn(6, true)
                    }
                }
            }
            R.id.llTotalJl -> {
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
                        refreshRestBtn(7, true)
                    }
                }
            }
            R.id.llTotalConsume -> {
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
                        refreshRestBtn(8, true)
                    }
                }
            }
            R.id.llTotalNum -> {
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
                        refreshRestBtn(9, true)
                    }
                }
            }
            // Picks header mode 1. titleStatus is set before changeMoreBtn, so the rest selection
            // is resent with the new mode. The main rest image is set directly to row 1's picture
            // and the top image to the swim top.
            R.id.llTimerCount -> {
                ivTitleLeft1.setImageResource(R.mipmap.choose_t)
                ivTitleRight1.setImageResource(R.mipmap.info_true)
                ivTitleLeft2.setImageResource(R.mipmap.choose_f)
                ivTitleRight2.setImageResource(R.mipmap.info_false)
                ivShowTop3?.setImageResource(R.mipmap.ic_swim_top)
                ivShow3?.setImageResource(R.mipmap.ic_show_1)
                titleStatus = 1
                var chooseNum = 0
                for (k in chooseRestList) {
                    if (k) chooseNum++
                }
                if (chooseNum == 3) {
                    changeMoreBtn(true, true)
                } else {
                    changeMoreBtn(true, false)
                }
                // Saved only when the write above could go out on a ready connection.
                if (EasyBLE.getInstance().getConnection(connectMac)?.connectionState == ConnectionState.SERVICE_DISCOVERED)
                    MyApplication.setDrTop(this, "time")
            }
            // Picks header mode 2 the same way as llTimerCount, with the rest top image and row
            // 8's picture, and saves "rest" only on a ready connection.
            R.id.llRestTime -> {
                ivTitleLeft1.setImageResource(R.mipmap.choose_f)
                ivTitleRight1.setImageResource(R.mipmap.info_false)
                ivTitleLeft2.setImageResource(R.mipmap.choose_t)
                ivTitleRight2.setImageResource(R.mipmap.info_true)
                ivShowTop3?.setImageResource(R.mipmap.ic_rest_top)
                ivShow3?.setImageResource(R.mipmap.ic_show_8)
                titleStatus = 2
                var chooseNum = 0
                for (k in chooseRestList) {
                    if (k) chooseNum++
                }
                if (chooseNum == 3) {
                    changeMoreBtn(true, true)
                } else {
                    changeMoreBtn(true, false)
                }
                if (EasyBLE.getInstance().getConnection(connectMac)?.connectionState == ConnectionState.SERVICE_DISCOVERED)
                    MyApplication.setDrTop(this, "rest")
            }
            // Each help icon maps to a dialog key in showDetailInfoDialog. The base rows use keys
            // "2" to "7", the total rows "8" to "10", and both ivRightTitle and ivTitleRight1 open
            // key "1".
            R.id.ivBaseRight1 -> {
                showDetailInfoDialog("2")
            }
            R.id.ivBaseRight2 -> {
                showDetailInfoDialog("3")
            }
            R.id.ivBaseRight3 -> {
                showDetailInfoDialog("4")
            }
            R.id.ivBaseRight4 -> {
                showDetailInfoDialog("5")
            }
            R.id.ivBaseRight5 -> {
                showDetailInfoDialog("6")
            }
            R.id.ivBaseRight6 -> {
                showDetailInfoDialog("7")
            }
            R.id.ivTotalRight1 -> {
                showDetailInfoDialog("8")
            }
            R.id.ivTotalRight2 -> {
                showDetailInfoDialog("9")
            }
            R.id.ivTotalRight3 -> {
                showDetailInfoDialog("10")
            }
            R.id.ivRightTitle -> {
                showDetailInfoDialog("1")
            }
            R.id.ivTitleRight1 -> {
                showDetailInfoDialog("1")
            }
            R.id.ivTitleRight2 -> {
                showDetailInfoDialog("11")
            }
        }

    }

    /**
     * Shows a centred help dialog whose title and body are picked by type, from "1" to "11". The
     * background dims by 0.3, and a tap outside or on rlCancel dismisses it.
     */
    private fun showDetailInfoDialog(type: String) {
        NiceDialog.init()
            .setLayoutId(R.layout.popup_show_detail)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {

                    // Both texts are blanked first, so a key outside "1".."11" shows an empty
                    // dialog.
                    holder.getView<TextView>(R.id.tvTitle).text = ""
                    holder.getView<TextView>(R.id.tvInfo).text = ""
                    when (type) {
                        "1" -> {
                            holder.getView<TextView>(R.id.tvTitle).text = getString(R.string.en_tips_239)
                            holder.getView<TextView>(R.id.tvInfo).text = getString(R.string.en_tips_252)
                        }
                        "2" -> {
                            holder.getView<TextView>(R.id.tvTitle).text = getString(R.string.en_tips_242)
                            holder.getView<TextView>(R.id.tvInfo).text = getString(R.string.en_tips_253)
                        }
                        "3" -> {
                            holder.getView<TextView>(R.id.tvTitle).text = getString(R.string.en_tips_243)
                            holder.getView<TextView>(R.id.tvInfo).text = getString(R.string.en_tips_254)
                        }
                        "4" -> {
                            holder.getView<TextView>(R.id.tvTitle).text = getString(R.string.en_tips_244)
                            holder.getView<TextView>(R.id.tvInfo).text = getString(R.string.en_tips_255)
                        }
                        "5" -> {
                            holder.getView<TextView>(R.id.tvTitle).text = getString(R.string.en_tips_245)
                            holder.getView<TextView>(R.id.tvInfo).text = getString(R.string.en_tips_256)
                        }
                        "6" -> {
                            holder.getView<TextView>(R.id.tvTitle).text = getString(R.string.en_tips_246)
                            holder.getView<TextView>(R.id.tvInfo).text = getString(R.string.en_tips_257)
                        }
                        "7" -> {
                            holder.getView<TextView>(R.id.tvTitle).text = getString(R.string.en_tips_247)
                            holder.getView<TextView>(R.id.tvInfo).text = getString(R.string.en_tips_258)
                        }
                        "8" -> {
                            holder.getView<TextView>(R.id.tvTitle).text = getString(R.string.en_tips_249)
                            holder.getView<TextView>(R.id.tvInfo).text = getString(R.string.en_tips_259)
                        }
                        "9" -> {
                            holder.getView<TextView>(R.id.tvTitle).text = getString(R.string.en_tips_250)
                            holder.getView<TextView>(R.id.tvInfo).text = getString(R.string.en_tips_260)
                        }
                        "10" -> {
                            holder.getView<TextView>(R.id.tvTitle).text = getString(R.string.en_tips_251)
                            holder.getView<TextView>(R.id.tvInfo).text = getString(R.string.en_tips_261)
                        }
                        "11" -> {
                            holder.getView<TextView>(R.id.tvTitle).text = getString(R.string.en_tips_240)
                            holder.getView<TextView>(R.id.tvInfo).text = getString(R.string.en_tips_266)
                        }
                    }
                    holder.getView<View>(R.id.rlCancel).setOnClickListener { dialog.dismiss() }
                }
            })
            .setDimAmount(0.3f)
            .setGravity(Gravity.CENTER)
            .setOutCancel(true)
            .show(supportFragmentManager)
    }

    /**
     * Restores the last saved state. The switch is on only for "t", so any other value, including
     * empty, shows it off. The header is mode 2 only for "rest", otherwise mode 1. A saved swim
     * row is drawn now without sending, since the swim page shows first. A saved turn row is only
     * stored and gets drawn when onPageSelected reaches page 1.
     */
    private fun initSetting() {
        val swim = MyApplication.getDrSwim(this)
        val turn = MyApplication.getDrTurn(this)
        val rest = MyApplication.getDrRest(this)
        val open = MyApplication.getDrOpen(this)
        val top = MyApplication.getDrTop(this)
        if (open == "t") {
            isShowOpen = true
            ivOpen.setImageResource(R.mipmap.check_t)
        } else {
            isShowOpen = false
            ivOpen.setImageResource(R.mipmap.check_f)
        }
        if (top == "rest") {
            ivTitleLeft1.setImageResource(R.mipmap.choose_f)
            ivTitleRight1.setImageResource(R.mipmap.info_false)
            ivTitleLeft2.setImageResource(R.mipmap.choose_t)
            ivTitleRight2.setImageResource(R.mipmap.info_true)
            ivShowTop3?.setImageResource(R.mipmap.ic_rest_top)
            titleStatus = 2
        } else {
            ivTitleLeft1.setImageResource(R.mipmap.choose_t)
            ivTitleRight1.setImageResource(R.mipmap.info_true)
            ivTitleLeft2.setImageResource(R.mipmap.choose_f)
            ivTitleRight2.setImageResource(R.mipmap.info_false)
            ivShowTop3?.setImageResource(R.mipmap.ic_swim_top)
            titleStatus = 1
        }
        if (!TextUtils.isEmpty(swim)) {
            chooseSwimRow = swim
            refreshSwimBtn(swim, false)
        }
        if (!TextUtils.isEmpty(turn)) {
            chooseTurnRow = turn
        }
        // An empty saved string keeps the nine false seeds. Otherwise the seeds are replaced, for
        // example "t#f#t#f#f#f#f#f#f" gives rows 1 and 3 chosen. Only exact "t" and "f" pieces
        // become flags, so other pieces are skipped and the list holds one flag per valid piece.
        if (rest != "") {
            val restArray = rest.split("#")
            chooseRestList.clear()
            for (k in restArray) {
                if (k == "t") {
                    chooseRestList.add(true)
                }
                if (k == "f") {
                    chooseRestList.add(false)
                }
            }
        }
    }

}
