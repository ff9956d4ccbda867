/*
 * Builds a screen for reporting the user whose id arrives in the launching intent: the user picks
 * a reason, types text with a counter against 200, and attaches up to six images. Image paths live
 * in a shared list that ends in one empty-string placeholder, and a horizontal ChooseImgAdapter
 * renders that placeholder as the "add" tile. Tapping the placeholder requests permissions with
 * code 201, which doSomeThings answers by opening the EasyPhotos album; the picked paths come back
 * through onActivityResult. Submitting runs setContent, which requires a reason and then sends the
 * report directly or first uploads the files and passes the returned server paths, comma-joined,
 * to sendReport.
 */
package com.dalvonix.guangliyongjing.ui.activity.circle

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.ChooseImgAdapter
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.bean.UploadBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.guangliyongjing.view.GlideEngine
import com.dalvonix.guangliyongjing.view.RadioGroup
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_report.*

import java.io.File

class ReportActivity : BaseActivity() {
    private lateinit var adapter: ChooseImgAdapter
    /**
     * Empty means no reason has been chosen, and setContent refuses to submit while it stays
     * empty.
     */
    private var reportType: String = ""
    private var userId: String = ""
    /**
     * Counts the attached images, excluding the placeholder; it caps album selection at 6 and
     * feeds the "n/6" label.
     */
    private var imgNum: Int = 0
    private var reportContent: String = ""
    /**
     * Holds image paths followed by the "" placeholder; new paths are inserted at index 0 so the
     * placeholder stays last.
     */
    private val list: MutableList<String?> = mutableListOf()

    override fun bindLayout(): Int {
        return R.layout.activity_report
    }

    override fun startAction() {
        if (intent != null) {
            // If the extra is missing, Kotlin's toString on null yields the text "null" rather
            // than a null value.
            userId = intent.getStringExtra("id").toString()
        }

        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.white))
        topBar.updateBottomDivider(0, 0, 0, R.color.white)




        topBar.setTitle(getString(R.string.en_tips_13)).setTextColor(ColorUtils.getColor(R.color.text_color1))
        topBar.addLeftImageButton(R.mipmap.back, 0).setOnClickListener {
            finish()
        }
        val rightBtn = topBar.addRightTextButton(getString(R.string.en_tips_14), 0);
        rightBtn.setTextColor(ColorUtils.getColor(R.color.purple_200))
        rightBtn.setOnClickListener {
            setContent()
        }


        //单选
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Each radio id maps to a fixed reason string that is later sent as "reason"; an
                // unmatched id leaves the previous value in place.
                when (checkedId) {
                    R.id.radioType1 -> {
                        reportType = "色情低俗"
                    }
                    R.id.radioType2 -> {
                        reportType = "不友善行为"
                    }
                    R.id.radioType3 -> {
                        reportType = "涉证敏感"
                    }
                    R.id.radioType4 -> {
                        reportType = "广告推销"
                    }
                    R.id.radioType5 -> {
                        reportType = "违法犯罪"
                    }
                    R.id.radioType6 -> {
                        reportType = "侵权盗用"
                    }
                    R.id.radioType7 -> {
                        reportType = "其他"
                    }

                }
            }

        })


        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {  //文本输入时
            }

            override fun afterTextChanged(string: Editable) { //文本输入后
                val size: Int = string.length
                // Runs after every edit, so 37 characters shows "37/200".
                tvNum.text = "${size}/200"
            }
        })

        // The placeholder must be present before the adapter is built so the add tile shows from
        // the start.
        list.add("")
        createAdapter()
    }


    override fun doSomeThings(requestCode: Int) {
        super.doSomeThings(requestCode)
        // Only code 201, the one passed to getPermissions, opens the album. With 4 images
        // attached, setCount asks for 2 more, and the album result comes back under request code
        // 101.
        if (requestCode == 201) {
            if (imgNum == 6) {
                return
            }
            EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                .setCount( 6 - imgNum)
                .start(101)
        }
    }

    override fun showPermissionsDialog() {
        super.showPermissionsDialog()
        Toast.makeText(this, getString(R.string.en_tips_291), Toast.LENGTH_SHORT).show()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101 && resultCode == RESULT_OK) {  //选择图片回调
            val resultPhotos: ArrayList<Photo> =
                data!!.getParcelableArrayListExtra<Photo>(EasyPhotos.RESULT_PHOTOS)!!
            if (resultPhotos.size != 0) {
                imgNum += resultPhotos.size
                for (item in resultPhotos) {
                    // Each insert goes to index 0, so a batch appears in reverse of its returned
                    // order, ahead of earlier picks and the placeholder.
                    list.add(0, item.path)
                }
            }
            adapter.notifyDataSetChanged()
            tvImgNum.text = imgNum.toString() + "/" + 6
        }
    }


    private val permissions: ArrayList<String> = ArrayList()
    private fun createAdapter() {
        permissions.add("android.permission.CAMERA")
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE")
        permissions.add("android.permission.READ_EXTERNAL_STORAGE")
        // The cast hands the adapter this same list object, so later edits to list show after
        // notifyDataSetChanged.
        adapter = ChooseImgAdapter(list as List<String>, this)
        val linearLayoutManager = LinearLayoutManager(mContext)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object :
            ChooseImgAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {

                // Only the placeholder tile starts the picker; taps on real images do nothing.
                if (list[position] == "") {
                    getPermissions(201, permissions)
                }
            }

            override fun onDeleteClick(position: Int) {
                list.removeAt(position)
                imgNum -= 1
                tvImgNum.text = imgNum.toString() + "/" + 6
                adapter.notifyDataSetChanged()
            }
        })
    }

    private fun setContent() {
        reportContent = etContent.text.toString()
        if (reportType == "") {
            Toast.makeText(this, getString(R.string.en_tips_292), Toast.LENGTH_SHORT).show()
            return
        }
        // Only the "add" placeholder is in the list: no images to upload
        if (list.size == 1 && list[0] == "") {
            sendReport("")
        } else {
            upLoadImg()
        }


    }

    private fun upLoadImg() {
        val files: MutableList<File> = mutableListOf()
        for (item in list) {
            // Skips the placeholder so only real paths become files.
            if (item != "") {
                val file = File(item)
                files.add(file)
            }
        }
        UserMapper.upLoadImg(files, object :
            OkGoStringCallBack<UploadBean>(this@ReportActivity, UploadBean::class.java, true) {
            override fun onSuccess2Bean(data: UploadBean) {
                var imgStr: String = ""
                if (data.data != null && data.data.size != 0) {
                    for (i in 0 until data.data.size) {
                        imgStr = imgStr + data.data[i].path + ","
                    }
                    // Drops the trailing comma, so returned paths a and b become "a,b"; a null or
                    // empty result leaves imgStr empty, and the report is sent without a thumb.
                    imgStr = imgStr.substring(0, imgStr.length - 1)
                }
                sendReport(imgStr)
            }
        })


    }


    fun sendReport(imgStr: String) {
        // The userId from the intent is sent as "report_id", the reported target, and the map is
        // serialised to a JSON string for the request.
        val report =
            hashMapOf("report_id" to userId, "reason" to reportType,"content" to reportContent,"thumb" to imgStr)
        val json = Gson().toJson(report).toString()
        UserMapper.setReport(json, object :
            OkGoStringCallBack<BaseBean>(this@ReportActivity, BaseBean::class.java, true) {
            override fun onSuccess2Bean(data: BaseBean) {
                Toast.makeText(this@ReportActivity, data.msg, Toast.LENGTH_SHORT).show()
                // The screen closes only after the server reports success, showing its message
                // first.
                finish()
            }
        })
    }
}
