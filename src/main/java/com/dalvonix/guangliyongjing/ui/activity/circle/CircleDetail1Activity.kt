/*
 * Shows one swim-record post from a social circle: a header filled from a JSON post passed in the
 * launching intent, a paged comment list, a strip of users who liked it, and actions to like,
 * comment, share, report or unfollow. startAction reads the extras first, because every request
 * sends the post id and the header needs the parsed post, then builds the adapters and starts both
 * list loads. After a like or comment succeeds on the server, the local counters and views are
 * updated and the matching list is reloaded. Like results are also written to MyApplication fields
 * that other code can read.
 */
package com.dalvonix.guangliyongjing.ui.activity.circle

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ColorUtils
import com.bumptech.glide.Glide
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.CommentAdapter
import com.dalvonix.guangliyongjing.adapter.GiveLikeAdapter
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.bean.CommentBean
import com.dalvonix.guangliyongjing.bean.LikeListBean
import com.dalvonix.guangliyongjing.bean.MySwimBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.shehuan.nicedialog.BaseNiceDialog
import com.shehuan.nicedialog.NiceDialog
import com.shehuan.nicedialog.ViewConvertListener
import com.shehuan.nicedialog.ViewHolder

import kotlinx.android.synthetic.main.activity_circle_detail1.*

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

import java.util.ArrayList

class CircleDetail1Activity : BaseActivity() {

    /**
     * Comment adapter created in createAdapter; getCommentList dereferences it with !!, so a
     * request must not be made before startAction has built the adapters.
     */
    var adapterPl: CommentAdapter? = null
    /**
     * Comment count seeded from the post's comments_number and then only incremented locally after
     * each successful setComment; it is not re-read from the server.
     */
    var commentNum = 0
    /**
     * Post parsed from the "data" extra; null when that extra is absent, in which case share does
     * nothing and report falls back to userId.
     */
    private var dataBean: MySwimBean.DataBeanX.DataBean? = null
    /**
     * Whether the current user likes the post; setLike flips it after every successful call, which
     * assumes the server toggles the like on each request.
     */
    var isLike = false
    /**
     * Like count shown in two views; changed by exactly one per successful setLike and handed to
     * GiveLikeListActivity and MyApplication.
     */
    var likeNum = 0
    var adapterDz: GiveLikeAdapter? = null

    override fun bindLayout(): Int {
        return R.layout.activity_circle_detail1
    }

    /**
     * Backing list shared with adapterPl; it is cleared and appended in place, then the adapter is
     * notified, so it must stay the same instance.
     */
    val listPl: MutableList<CommentBean.DataBeanX.DataBean> =
        ArrayList()
    /**
     * Backing list shared with adapterDz; getLikeList keeps it to at most seven entries.
     */
    val listDz: MutableList<LikeListBean.DataBeanX.DataBean> =
        ArrayList()
    /**
     * Post author's id from the extras; sent by cancelAttention and used as the report target when
     * dataBean is null.
     */
    private var userId = ""
    /**
     * Post id from the extras, an empty string when missing; sent by every like, comment and list
     * request.
     */
    private var id = ""
    /**
     * One-based page number for the next comment request; raised on load-more, lowered again on a
     * failed load-more, reset to 1 after posting a comment.
     */
    var page = 1
    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        rlBack.setOnClickListener { finish() }
        tv_head_content.text = resources.getString(R.string.en_tips_125)
        tv_head_content_right.setOnClickListener { showSureDeleteDialog() }
        if (intent != null) {
            val type = intent.getStringExtra("type") ?: ""
            id = intent.getStringExtra("id") ?: ""
            userId = intent.getStringExtra("userId") ?: ""
            // A missing "data" extra is null, which Gson parses to null. dataBean then stays null
            // and the whole header block below is skipped.
            dataBean = Gson().fromJson(
                intent.getStringExtra("data"),
                MySwimBean.DataBeanX.DataBean::class.java
            )
            if (dataBean != null) {
                Glide.with(this).load(dataBean!!.head_img).into(ivHead)
                tvName.text = dataBean!!.user_nickname.toString()
                tvContent.text = dataBean!!.time_str.toString()
                tvTime.text =
                    dataBean!!.info.swim_time_format.toString() + ""
                tvSpeed.text = dataBean!!.info.strk_min.toString() + "  STRK/MIN"
                tvConsume.text =
                    dataBean!!.info.swim_cal.toString() + "cal"
                tvDate.text = dataBean!!.info.create_time.toString()
                commentNum = dataBean!!.comments_number
                tvCommentNum.text = dataBean!!.comments_number.toString() + getString(R.string.en_tips_126)
                tvPlNum.text = dataBean!!.comments_number.toString()
                likeNum = dataBean!!.like_number
                tvLike.text = dataBean!!.like_number.toString() + getString(R.string.en_tips_127)
                tvScNum.text="" + dataBean!!.like_number

                // Only the value 1 counts as liked; any other value shows the unliked icon.
                if (dataBean!!.is_like == 1) {
                    ivLike.setImageResource(R.mipmap.sc_icon_t)
                    isLike = true
                } else {
                    ivLike.setImageResource(R.mipmap.sc_icon)
                    isLike = false
                }
                // Publishes the initial like state so it can be read outside this screen.
                MyApplication.isLikeMine = isLike
            }
            // For the viewer's own post the more menu is hidden; otherwise the menu is shown and
            // the right header button is restyled with the text that opens the unfollow dialog set
            // up above.
            if (type == "mine") {
                rlMore.visibility = View.GONE
            } else {
                rlMore.visibility = View.VISIBLE
                tv_head_content_right.setBackgroundResource(R.mipmap.btn_bg_true)
                tv_head_content_right.setTextColor(ColorUtils.getColor(R.color.purple_200))
                tv_head_content_right.text = getString(R.string.en_tips_289)
            }
        }

        // Adapters must exist before the initial loads below, whose callbacks notify them.
        createAdapter()
        // Pull-to-refresh is off, so only the load-more gesture reaches this listener and
        // onRefresh never does anything.
        smart.setEnableRefresh(false)
        smart.setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request and appended with isRefresh false; for
                // example, after page 1 loads, the first load-more asks for page 2.
                page++
                getCommentList(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {

            }

        })

        tvLike.setOnClickListener {
            // Opens the full liker list, passing the current like count and the post id.
            intent = Intent(this, GiveLikeListActivity::class.java)
            intent.putExtra("likeNum", likeNum)
            intent.putExtra("id", id)
            startActivity(intent)
        }

        llLike.setOnClickListener { setLike() }
        llShare.setOnClickListener {
            // Without the post's data there is nothing to share.
            if (dataBean == null) return@setOnClickListener
            // Copies the post's display fields into the share screen; the unit is taken from the
            // first element of data_arrs.
            val intent = Intent(mContext, ShareActivity::class.java)
            intent.putExtra("place", dataBean!!.type_name.toString())
            intent.putExtra("userName", dataBean!!.user_nickname.toString())
            intent.putExtra("createTime", dataBean!!.info.create_time.toString())
            intent.putExtra("headImg", dataBean!!.head_img.toString())
            intent.putExtra(
                "unit", dataBean!!.info.data_arrs.get(0).unit
                    .toString()
            )
            intent.putExtra("swimTime", dataBean!!.info.swim_time_format.toString())
            intent.putExtra("swimLength", dataBean!!.info.distance.toString())
            intent.putExtra("swimCal", dataBean!!.info.swim_cal.toString())
            startActivity(intent)
        }


        // The more menu offers reporting; tapping the comment area opens the input dialog.
        rlMore.setOnClickListener { showMoreDialog() }
        llContent.setOnClickListener { showContentDialog() }

        if(id!=null){
            // The first comment page replaces the list, and the liker strip is loaded alongside
            // it.
            getCommentList(true)
            getLikeList()
        }

    }

    /**
     * 评论与点赞列表
     */
    private fun createAdapter() {
        //评论列表
        adapterPl= CommentAdapter(listPl, this)
        // Vertical scrolling is turned off for the comment list, so it lays out its rows without
        // scrolling on its own while the surrounding layout handles load-more.
        val commentManager: LinearLayoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recyclerPl.layoutManager = commentManager
        recyclerPl.adapter = adapterPl


        //点赞列表
        adapterDz= GiveLikeAdapter(listDz, this)
        // Likers are shown as a single horizontal row of avatars.
        val likeManager = LinearLayoutManager(this)
        likeManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerDz.layoutManager = likeManager
        recyclerDz.adapter = adapterDz
    }

    /**
     * 弹窗 输入评论
     */
    private fun showContentDialog() {
        NiceDialog.init()
            .setLayoutId(R.layout.popup_mod_comment)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    val et_content = holder.getView<EditText>(R.id.et_content)
                    // Waits 100 ms off the main thread and then, back on Main, makes the field
                    // focusable, focuses it and asks for the keyboard; the pause gives the dialog
                    // time to show before focus is requested.
                    CoroutineScope(Dispatchers.Main).launch {
                        withContext(Dispatchers.IO) {
                            delay(100)
                        }

                        et_content.isFocusable = true
                        et_content.isFocusableInTouchMode = true
                        et_content.requestFocus()
                        val imm =
                            et_content.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(et_content, 0)
                    }
                    val tvOk=holder.getView<View>(R.id.tvOk)
                    tvOk.setOnClickListener {
                        val content = et_content.text.toString()
                        // Only the length is checked, so an empty entry shows a toast and sends
                        // nothing, while whitespace-only text is still sent; the dialog closes in
                        // both cases.
                        if (content.length == 0) {
                            Toast.makeText(
                                this@CircleDetail1Activity,
                                getString(R.string.en_tips_299), Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            setComment(content)
                        }
                    dialog.dismiss()
                    }

                }
            })
            .setDimAmount(0.3f)
            .setGravity(Gravity.BOTTOM)
            .setOutCancel(true)
            .show(supportFragmentManager)
    }


    /**
     * 弹窗 是否解除关注
     */
    private fun showSureDeleteDialog() {
        NiceDialog.init()
            .setLayoutId(R.layout.popup_cancel_attention)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    val tvConfirm = holder.getView<View>(R.id.tvConfirm)
                    // Confirming runs the unfollow request and closes the dialog at once, without
                    // waiting for the server reply.
                    tvConfirm.setOnClickListener { //解除关注
                        cancelAttention()
                        dialog.dismiss()
                    }

                    holder.getView<View>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
                }
            })
            .setDimAmount(0.3f)
            .setGravity(Gravity.CENTER)
            .setOutCancel(true)
            .show(supportFragmentManager)
    }

    /**
     * 弹窗 更多
     */
    private fun showMoreDialog() {
        NiceDialog.init()
            .setLayoutId(R.layout.popup_report_dialog)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    val tvReport = holder.getView<View>(R.id.tvReport)
                    tvReport.setOnClickListener {
                        val intent = Intent(this@CircleDetail1Activity, ReportActivity::class.java)
                        // Reports the post author taken from the parsed post when it exists,
                        // otherwise the userId extra, converted to a string.
                        intent.putExtra("id", (dataBean?.user_id ?: userId).toString())
                        startActivity(intent)
                        dialog.dismiss()
                    }
                    holder.getView<View>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
                }
            })
            .setDimAmount(0.3f)
            .setGravity(Gravity.BOTTOM)
            .setOutCancel(true)
            .show(supportFragmentManager)
    }

    /**
     * 解除关注
     */
    private fun cancelAttention() {
        // Sends the author's id to attentionTo; on success it shows the server message, posts the
        // "isRefreshCircle" event on the default EventBus for any subscriber, and closes this
        // screen.
        val map: MutableMap<String, String> = java.util.HashMap()
        map["user_id"] = userId
        val json = Gson().toJson(map).toString()
        UserMapper.attentionTo(json, object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, false) {
            override fun onSuccess2Bean(bean: BaseBean) {
                Toast.makeText(
                    this@CircleDetail1Activity,
                    bean.msg, Toast.LENGTH_SHORT
                ).show()

                EventBus.getDefault().post("isRefreshCircle")
                finish()

            }
        })
    }

    /**
     * 点赞
     */
    private fun setLike() {
        // Like and unlike use the same request with only the post id; the local state is changed
        // only in the success callback, so a failed call leaves the icon and count unchanged.
        val map: MutableMap<String, String> = java.util.HashMap()
        map["id"] = id
        val json = Gson().toJson(map).toString()
        UserMapper.setLike(json, object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, false) {
            override fun onSuccess2Bean(bean: BaseBean) {
                Toast.makeText(
                    this@CircleDetail1Activity,
                    bean.msg, Toast.LENGTH_SHORT
                ).show()
                // Toggles from the state before the call: liked with 5 becomes unliked with 4;
                // unliked with 5 becomes liked with 6 and plays the click animation.
                if (isLike) {
                    isLike = false
                    likeNum--
                    tvLike.text = likeNum.toString() + getString(R.string.en_tips_127)
                    tvScNum.text = likeNum.toString() + ""
                    ivLike.setImageResource(R.mipmap.sc_icon)
                } else {
                    isLike = true
                    likeNum++
                    tvLike.text = likeNum.toString() + getString(R.string.en_tips_127)
                    tvScNum.text = likeNum.toString() + ""
                    ivLike.setImageResource(R.mipmap.sc_icon_t)
                    val shake: Animation =
                        AnimationUtils.loadAnimation(this@CircleDetail1Activity, R.anim.anim_like_click)
                    ivLike.startAnimation(shake)
                }
                // Reloads the liker strip so the current user's avatar appears or disappears.
                getLikeList()

                // Flags that likes changed and stores the new count and state in MyApplication for
                // other screens.
                MyApplication.isRefreshDz = true
                MyApplication.refreshLikeNum = likeNum
                MyApplication.isLikeMine = isLike
            }
        })
    }

    /**
     * 添加评论
     */
    private fun setComment(content: String) {
        // Posts the comment text with the post id; the count and list are updated only after the
        // server succeeds.
        val map: MutableMap<String, String> = java.util.HashMap()
        map["id"] = id
        map["content"] = content
        val json = Gson().toJson(map).toString()
        UserMapper.sendComment(json, object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, false) {
            override fun onSuccess2Bean(bean: BaseBean) {
                Toast.makeText(
                    this@CircleDetail1Activity,
                    bean.msg, Toast.LENGTH_SHORT
                ).show()

                // Clears etContent from this activity's layout, which is a different view from the
                // dialog's et_content.
                etContent.setText("")
                // For example, 3 comments become 4 in both the short and long count labels.
                commentNum++
                tvPlNum.text = commentNum.toString() + ""
                tvCommentNum.text =
                    commentNum.toString() + getString(R.string.en_tips_126)

                // Going back to page 1 with isRefresh true replaces the list, so the new comment
                // appears where the server puts it on the first page.
                page = 1
                getCommentList(true)
            }
        })
    }

    /**
     * 评论列表
     */
    fun getCommentList(isRefresh:Boolean) {
        // Requests the current page; with isRefresh true the list is replaced, otherwise the
        // page's items are appended.
        val map: MutableMap<String, String> = java.util.HashMap()
        map["id"] = id
        map["page"] = page.toString() + ""
        val json = Gson().toJson(map).toString()
        UserMapper.getCommentList(json, object : OkGoStringCallBack<CommentBean>(this, CommentBean::class.java, true) {
            override fun onSuccess2Bean(bean: CommentBean) {
                // Both indicators are stopped whatever gesture started the request; with refresh
                // disabled only the load-more indicator can be running.
                smart.finishRefresh()
                smart.finishLoadMore()
                if(isRefresh){
                    listPl.clear()
                }
                listPl.addAll(bean.data.data)
                // Shows the empty-state text instead of the list when no comments have been
                // loaded, judged after merging the new page.
                if (listPl.size == 0) {
                    recyclerPl.visibility = View.GONE
                    tvEmpty.visibility = View.VISIBLE
                } else {
                    recyclerPl.visibility = View.VISIBLE
                    tvEmpty.visibility = View.GONE
                }
                adapterPl!!.notifyDataSetChanged()
            }

            // Failures stop the indicators as well, so the load-more spinner does not keep
            // running.
            override fun onError(response: Response<String>?) {
                super.onError(response)
                // A failed load-more asks for the same page again next time.
                if (!isRefresh) page--
                smart.finishRefresh()
                smart.finishLoadMore()

            }
        })
    }

    /**
     * 点赞列表
     */
    fun getLikeList() {
        // Always asks for page 1, since the strip shows only the first few likers.
        val map: MutableMap<String, String> = java.util.HashMap()
        map["id"] = id
        map["page"] = "1"
        val json = Gson().toJson(map).toString()
        UserMapper.getLikeList(json, object : OkGoStringCallBack<LikeListBean>(this, LikeListBean::class.java, false) {
            override fun onSuccess2Bean(bean: LikeListBean) {
                listDz.clear()
                // More than six likers keeps indices 0 to 6, so 10 likers show 7 and return early
                // after notifying; six or fewer are all added, and zero leaves the strip empty.
                if (bean.data.data.size > 0) {
                    if (bean.data.data.size > 6) {
                        // 只显示前 7 个点赞用户
                        var i = 0
                        while (i <= 6) {
                            listDz.add(bean.data.data.get(i))
                            i++
                        }
                        adapterDz!!.notifyDataSetChanged()
                        return
                    } else {
                        listDz.addAll(bean.data.data)
                    }
                }
                // Runs after the cleared list is refilled with six or fewer likers, or left empty
                // when there are none.
                adapterDz!!.notifyDataSetChanged()
            }
        })
    }
}
