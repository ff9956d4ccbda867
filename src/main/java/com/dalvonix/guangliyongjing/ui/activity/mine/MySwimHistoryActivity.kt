/*
 * Shows a paged list of swim records for either the signed-in user or another user, and lets the
 * viewer open, share, like, delete or edit an entry. startAction reads the launch extras, builds
 * the adapter over list and loads page 1; pull-to-refresh and load-more both go through
 * getMySwimHistory, whose success handler advances page and fills list. Item callbacks store
 * choosePosition before opening a detail screen, and onResume later reads flags that screen left
 * in MyApplication to patch or remove just that row. Delete, edit and like each capture the row
 * object first and change it only after the server replies.
 */
package com.dalvonix.guangliyongjing.ui.activity.mine

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.MyCircleAdapter
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.bean.MySwimBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.guangliyongjing.ui.activity.circle.CircleDetail1Activity
import com.dalvonix.guangliyongjing.ui.activity.circle.CircleDetail2Activity
import com.dalvonix.guangliyongjing.ui.activity.circle.DataDetailDrActivity
import com.dalvonix.guangliyongjing.ui.activity.circle.ShareActivity
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.shehuan.nicedialog.BaseNiceDialog
import com.shehuan.nicedialog.NiceDialog
import com.shehuan.nicedialog.ViewConvertListener
import com.shehuan.nicedialog.ViewHolder
import kotlinx.android.synthetic.main.activity_my_swim_history.*

class MySwimHistoryActivity : BaseActivity(){
    // Rows shown by the adapter, which receives this list in createAdapter; each change made here
    // is followed by a notify call on the adapter.
    var list = mutableListOf<MySwimBean.DataBeanX.DataBean>()
    // Next page to request: reset to 1 on refresh and raised on each successful response, so once
    // page 1 has arrived a load-more asks for page 2.
    var page = 1
    // Value of the "type" extra; "other" makes requests use userId instead of the signed-in user,
    // and the value is passed on to the adapter and to the detail screens.
    private var type=""
    // Value of the "id" extra; getMySwimHistory uses it only when type is "other".
    private var userId=""
    // 8225 and 257 act as "no item selected" markers
    private var choosePosition = 8225
    override fun bindLayout(): Int {
        return R.layout.activity_my_swim_history
    }

    // The extras are read before createAdapter because the adapter is built with type, and the
    // adapter must exist before the first load because the success handler calls adapter!!.
    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.white))
        topBar.updateBottomDivider(0,0,0,R.color.gray)
        topBar.setTitle(getString(R.string.en_tips_40))
            .setTextColor(ColorUtils.getColor(R.color.text_color1))

        topBar.addLeftImageButton(R.mipmap.back, 0).setOnClickListener {
            finish()
        }
        // Load-more sends the current page unchanged, while refresh first resets it to 1 and
        // passes isRefresh so the old rows are cleared once the response arrives.
        smart.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getMySwimHistory(page,false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                getMySwimHistory(page,true)
            }
        })

        if (intent != null){
            // getStringExtra returns null for a missing extra and toString then gives the text
            // "null", which is not "other", so a launch without extras loads the signed-in user's
            // records.
            type = intent.getStringExtra("type").toString()
            userId = intent.getStringExtra("id").toString()
        }
        createAdapter()
        page = 1
        getMySwimHistory(1,true)
    }

    var adapter : MyCircleAdapter? = null
    // Two independent blocks consume flags in MyApplication set by a detail screen; since the
    // first resets choosePosition, the like block runs only when no edit or delete result was
    // pending.
    override fun onResume() {
        super.onResume()
        Log.e("TAG", "setUserVisibleHint:>>>>>>>>22222" )
        if (MyApplication.modMineCircleType != "" && choosePosition != 8225) {
            // "del" removes the stored row; any other non-empty value is taken as new text for
            // time_str, the same field modContent writes.
            if (MyApplication.modMineCircleType == "del"){
                list.removeAt(choosePosition)
                adapter!!.notifyItemRemoved(choosePosition)
            }else{
                list[choosePosition].time_str = MyApplication.modMineCircleType
                adapter!!.notifyItemChanged(choosePosition)
            }
            choosePosition = 8225
            MyApplication.modMineCircleType = ""
        }

        // Example: isLikeMine true and refreshLikeNum 12 give is_like 1 and like_number 12 on the
        // stored row.
        if (MyApplication.isRefreshDz && choosePosition != 8225){
            if (MyApplication.isLikeMine) {
                list[choosePosition].is_like = 1
            } else {
                list[choosePosition].is_like = 0
            }
            list[choosePosition].like_number = MyApplication.refreshLikeNum
            adapter!!.notifyItemChanged(choosePosition)
            choosePosition = 8225
            // The flags are cleared so that the next onResume does not apply the same result
            // again.
            MyApplication.isRefreshDz = false
            MyApplication.refreshLikeNum = 0
            MyApplication.isLikeMine = false
        }
    }

    // The adapter callbacks below all index into list by the position the adapter reports.
    private fun createAdapter() {
        adapter = MyCircleAdapter(list,mContext,type)
        recycler.layoutManager = LinearLayoutManager(mContext)
        recycler.adapter = adapter
        adapter!!.setOnItemClickListener(object : MyCircleAdapter.OnItemClickListener {
            override fun onHeadClick(position: Int) {

            }

            // choosePosition is set so that onResume can apply whatever the detail screen reports
            // back.
            override fun onDetailClick(position: Int) {
                choosePosition = position
                intent = Intent(mContext, DataDetailDrActivity::class.java)
                intent.putExtra("type_name",list[position].type_name.toString())
                intent.putExtra("id",list[position].id.toString())
                intent.putExtra("type",type)
                startActivity(intent)
            }

            // Only the first entry of info.data_arrs supplies the unit, so this assumes the row
            // has at least one such entry.
            override fun onShareClick(position: Int) {
                val intent1 = Intent(mContext, ShareActivity::class.java)
                intent1.putExtra("place", list[position].type_name.toString())
                intent1.putExtra("userName", list[position].user_nickname.toString())
                intent1.putExtra("createTime", list[position].info.create_time.toString())
                intent1.putExtra("headImg", list[position].head_img.toString())
                intent1.putExtra(
                    "unit",
                    list[position].info.data_arrs[0].unit.toString()
                )
                intent1.putExtra("swimTime", list[position].info.swim_time_format.toString())
                intent1.putExtra("swimLength", list[position].info.distance.toString())
                intent1.putExtra("swimCal", list[position].info.swim_cal.toString())
                startActivity(intent1)
            }

            // The adapter's ImageView is asserted non-null and handed to setLike, which animates
            // it on a like.
            override fun onLikeClick(position: Int, view: ImageView?) {
                setLike(position, view!!)
            }

            override fun onMoreClick(position: Int) {
                showMoreDialog(position)
            }

            // Rows whose type_name equals this literal open CircleDetail1Activity with the whole
            // row serialized by Gson plus its user_id; all other rows open CircleDetail2Activity
            // with only id, type_name and type.
            override fun onItemClick(position: Int) {
                choosePosition = position
                if (this@MySwimHistoryActivity.list[position].type_name
                        .toString() == "开阔水域"
                ) {

                    val data = Gson().toJson(this@MySwimHistoryActivity.list[position])
                        .toString()
                    val intent1 = Intent(mContext, CircleDetail1Activity::class.java)
                    intent1.putExtra("type_name",this@MySwimHistoryActivity.list[position].type_name)
                    intent1.putExtra("id", this@MySwimHistoryActivity.list[position].id.toString())
                    intent1.putExtra("userId",this@MySwimHistoryActivity.list[position].user_id)
                    intent1.putExtra("type", type)
                    intent1.putExtra("data", data)
                    startActivity(intent1)
                } else {

                    val intent1 = Intent(mContext, CircleDetail2Activity::class.java)
                    intent1.putExtra("type_name",this@MySwimHistoryActivity.list[position].type_name)
                    intent1.putExtra("id", this@MySwimHistoryActivity.list[position].id.toString())
                    intent1.putExtra("type", type)
                    startActivity(intent1)
                }
            }
        })
    }

    // Bottom sheet with three actions; delete and report each open their follow-up dialog and then
    // dismiss this one, and cancel only dismisses.
    private fun showMoreDialog(position: Int) {
        NiceDialog.init()
            .setLayoutId(R.layout.popup_circle_more)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<View>(R.id.tvDelete).setOnClickListener {
                        showSureDeleteDialog(position)
                        dialog.dismiss()
                    }
                    holder.getView<View>(R.id.tvReport).setOnClickListener {
                        showContentDialog(position)
                        dialog.dismiss()
                    }
                    holder.getView<View>(R.id.tvCancel).setOnClickListener {
                        dialog.dismiss()
                    }

                }

            })
            .setDimAmount(0.3f)
            .setGravity(Gravity.BOTTOM)
            .setOutCancel(true)
            .show(supportFragmentManager)
    }

    // The delete request goes out only from this confirmation dialog, never straight from the
    // menu.
    private fun showSureDeleteDialog(position: Int) {
        NiceDialog.init()
            .setLayoutId(R.layout.popup_sure_delete2)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<View>(R.id.tvDelete).setOnClickListener {
                        deleteSwimData(position)
                        dialog.dismiss()
                    }
                    holder.getView<View>(R.id.tvCancel).setOnClickListener {
                        dialog.dismiss()
                    }
                }

            })
            .setDimAmount(0.3f)
            .setGravity(Gravity.BOTTOM)
            .setOutCancel(true)
            .show(supportFragmentManager)
    }

    // The counter below shows the typed length out of 100, for example 12 characters give
    // "12/100"; the watcher only displays the count and does not stop longer input.
    private fun showContentDialog(position: Int) {
        NiceDialog.init()
            .setLayoutId(R.layout.popup_mod_content)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<View>(R.id.tvCancel).setOnClickListener {
                        dialog.dismiss()
                    }
                    val edContent = holder.getView<EditText>(R.id.edContent)
                    val tvNum = holder.getView<TextView>(R.id.tvNum)
                    edContent.addTextChangedListener(object : TextWatcher{
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {

                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            val length = s!!.length
                            tvNum.text = "$length/100"
                        }

                        override fun afterTextChanged(s: Editable?) {

                        }

                    })

                    holder.getView<View>(R.id.tvOk).setOnClickListener {
                        val content = edContent.text.toString()
                        // Empty input shows a toast and returns before dismissing, so the dialog
                        // stays open for another try.
                        if (content.isEmpty()) {
                            Toast.makeText(this@MySwimHistoryActivity, getString(R.string.en_tips_280), Toast.LENGTH_SHORT)
                                .show()
                            return@setOnClickListener
                        }
                        modContent(position, content)
                        dialog.dismiss()
                    }
                }

            })
            .setDimAmount(0.3f)
            .setGravity(Gravity.BOTTOM)
            .setOutCancel(true)
            .show(supportFragmentManager)
    }

    // Sends JSON of string values such as {"page":"2","user_id":"..."} and merges the response
    // into list according to isRefresh.
    private fun getMySwimHistory(pageIndex: Int,isRefresh: Boolean) {
        // This local value shadows the userId field: the field when type is "other", otherwise the
        // signed-in user's id from MyApplication.
        var userId = if (type == "other"){
            this.userId
        }else{
            MyApplication.getUserId(mContext)
        }
        val map = HashMap<String, String>()
        map["page"] = pageIndex.toString()
        map["user_id"] = userId
        val data = Gson().toJson(map).toString()
        UserMapper.getMySwimData(data,
            object : OkGoStringCallBack<MySwimBean>(this, MySwimBean::class.java, true) {
                override fun onSuccess2Bean(t: MySwimBean) {
                    // page is raised on every successful response, including one that returns no
                    // rows.
                    page++
                    if (isRefresh){
                        // Clearing only inside the success handler keeps the old rows on screen
                        // until the new page arrives.
                        list.clear()
                    }
                    run {
                        if (t.data.data != null && t.data.data.size != 0) {
                            list.addAll(t.data.data)
                        }
                    }
                    // The empty view is hidden only when a refresh returns rows; load-more
                    // responses and empty results leave visibility as it is.
                    if (isRefresh && t.data.data != null && t.data.data.size != 0){
                        ivEmpty.visibility = View.GONE
                        smart.visibility = View.VISIBLE
                    }
                    adapter!!.notifyDataSetChanged()
                }

                // Both spinners are stopped here, whichever one the request was started by.
                override fun onFinish() {
                    super.onFinish()
                    smart.finishLoadMore()
                    smart.finishRefresh()
                }
            })
    }
    // Captures the row object before the request so that the reply updates that same record even
    // if positions have shifted in the meantime.
    private fun modContent(position: Int,content: String){
        val row = list[position]
        val map = HashMap<String, String>()
        map["info_id"] = list[position].info_id.toString()
        map["type"] = list[position].type.toString()
        map["content"] = content
        val data = Gson().toJson(map).toString()
        UserMapper.modDetailContext(data,
            object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, true) {
                override fun onSuccess2Bean(t: BaseBean) {
                    Toast.makeText(MyApplication.INSTANCE, t.msg, Toast.LENGTH_SHORT).show()

                    // The edited text is stored in time_str, the field the adapter is expected to
                    // show for this content.
                    row.time_str = content
                    adapter!!.notifyDataSetChanged()
                }
            })
    }

    // Sends only the record id; the list is changed only once the server answers.
    private fun deleteSwimData(position: Int){
        val row = list[position]
        val map = HashMap<String, String>()
        map["id"] = list[position].id.toString()
        val data = Gson().toJson(map).toString()
        UserMapper.deleteMySwim(data,
            object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, true) {
                override fun onSuccess2Bean(t: BaseBean) {
                    Toast.makeText(this@MySwimHistoryActivity, t.msg, Toast.LENGTH_SHORT).show()
                    // The row was captured when the menu opened and is removed only after the
                    // server confirms the delete, wherever it stands in the list by then.
                    list.remove(row)
                    adapter!!.notifyDataSetChanged()
                }
            })
    }

    // Captures the row and, after a successful call, flips its local like state based on the value
    // it had when the reply arrived.
    private fun setLike(position: Int, view: ImageView) {
        val row = list[position]
        val map = HashMap<String, String>()
        map["id"] = list[position].id.toString()

        val data = Gson().toJson(map).toString()
        UserMapper.setLike(data,
            object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, false) {
                override fun onSuccess2Bean(t: BaseBean) {
                    Toast.makeText(this@MySwimHistoryActivity, t.msg, Toast.LENGTH_SHORT).show()

                    // Example: is_like 1 with like_number 5 becomes 0 with 4; is_like 0 with 5
                    // becomes 1 with 6 and also sets the liked icon and plays the click animation
                    // on the tapped view.
                    if (row.is_like == 1) {
                        row.is_like = 0
                        row.like_number = row.like_number - 1
                    } else {
                        row.is_like = 1
                        row.like_number = row.like_number + 1
                        view.setImageResource(R.mipmap.sc_icon_t)
                        val circle: Animation =
                            AnimationUtils.loadAnimation(
                                mContext,
                                R.anim.anim_like_click
                            )
                        view.startAnimation(circle)
                    }
                    // The full redraw also refreshes the icon after an unlike, since only the like
                    // branch sets the image directly.
                    adapter!!.notifyDataSetChanged()

                }
            })
    }
}
