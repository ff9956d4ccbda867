/*
 * Shows a feed of posts from followed users, with a strip of recommended users above it, both kept
 * in mutable lists that the two RecyclerView adapters read from. Data arrives through UserMapper
 * callbacks that change the lists and then notify the adapters. Taps on either list record an
 * index. When the fragment resumes after a detail or profile screen, flags on MyApplication decide
 * whether that recommendation tile is swapped or that post's like state is copied back, and then
 * the flags are cleared. Paging, pull-to-refresh and the "isRefreshCircle" event all go through
 * getCircleList, and the share dialog sends a webpage message through the WeChat SDK.
 */
package com.dalvonix.guangliyongjing.ui.fragment.circle

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.CircleListAdapter
import com.dalvonix.guangliyongjing.adapter.TjCircleAdapter
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.bean.MySwimBean
import com.dalvonix.guangliyongjing.bean.RecommendBean
import com.dalvonix.guangliyongjing.bean.WxShareBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.guangliyongjing.ui.activity.circle.CircleDetail1Activity
import com.dalvonix.guangliyongjing.ui.activity.circle.CircleDetail2Activity
import com.dalvonix.guangliyongjing.ui.activity.circle.DataDetailDrActivity
import com.dalvonix.guangliyongjing.ui.activity.circle.OtherInfoActivity
import com.dalvonix.guangliyongjing.ui.activity.circle.ShareActivity
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.shehuan.nicedialog.BaseNiceDialog
import com.shehuan.nicedialog.NiceDialog
import com.shehuan.nicedialog.ViewConvertListener
import com.shehuan.nicedialog.ViewHolder
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.fragment_circle_attention.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CircleAttentionFragment : BaseFragment() {

    /**
     * Both adapters stay null until createAdapter runs, and every later !! on them assumes
     * onInitView has already done so.
     */
    var adapterTj: TjCircleAdapter? = null
    var adapterQz: CircleListAdapter? = null
    /**
     * Each map built here holds the keys user_name, head_img, id and status, with status always
     * "f". The adapter gets this same list, so changing it and then notifying redraws the grid.
     */
    var listTj = mutableListOf<MutableMap<String, String>>()
    /**
     * Holds every page fetched so far, in order; pages are appended after a refresh has cleared
     * the list.
     */
    var listQz = mutableListOf<MySwimBean.DataBeanX.DataBean>()
    /**
     * 257 is the sentinel for no chosen row, and onResume acts only when the value differs from
     * it. Otherwise it is an index into listQz, the post tapped last; chooseTjPosition does the
     * same for the tile tapped last in listTj.
     */
    private var choosePosition = 257
    private var chooseTjPosition = 257

    /**
     * Created in onInitView and dereferenced with !! in initSend.
     */
    private var api: IWXAPI? = null
    /**
     * The app logo, decoded once and used as the share thumbnail.
     */
    private var bitmap: Bitmap? = null

    /**
     * Makes load-more fire a request only on every second pull. Starting from false, the first
     * pull only sets it to true and stops the spinner. The second pull asks for page 2 and sets it
     * back to false, the third does nothing, and the fourth asks for page 3. A refresh does not
     * reset it.
     */
    private var enableLoading = false
    /**
     * One-based page number, sent as the "page" field of the list request.
     */
    private var page = 1

    override fun onInitData() {
        // Hides only the recommendation strip; listTj and its adapter are left as they are.
        ivClose.setOnClickListener {
            llTj.visibility = View.GONE
        }

        // Asks for three users with no exclusions, so getRecommend takes its branch that rebuilds
        // listTj and ignores the position of 257.
        tvRefresh.setOnClickListener {
            //换一批
            getRecommend(3, "", 257)
        }

        smart.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (enableLoading) {
                    enableLoading = false
                    page += 1
                    getCircleList(false)
                } else {
                    enableLoading = true
                    smart.finishLoadMore()
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The page goes back to 1 before the request, so the first page is fetched and the
                // true flag clears the old list once the reply arrives.
                page = 1
                getCircleList(true)
            }
        })
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        // Must come before the two requests below, since their callbacks dereference adapterTj and
        // adapterQz with !!.
        createAdapter()
        getRecommend(3, "", 257)
        getCircleList(true)

        // The WeChat handle and the thumbnail are only read later, by initSend.
        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true)
        bitmap = BitmapFactory.decodeResource(resources, R.mipmap.logo)
    }

    override fun onResume() {
        super.onResume()
        // Consumes the flag once: the tapped tile is replaced by one new recommendation, then the
        // flag and chooseTjPosition are reset.
        if (MyApplication.isRefreshTj && chooseTjPosition != 257) {
            // Example: tiles with ids 5, 8 and 9 and chooseTjPosition 1 give otherIds "5,9", so
            // the request asks for one user other than 5 and 9 and puts it at index 1.
            val chosenId = listTj[chooseTjPosition]["id"].toString()
            var otherIds = ""
            listTj.forEach { map ->
                if (map["id"] != chosenId) {
                    otherIds += (map["id"] + ",")
                }
            }
            // Drops the trailing comma; with no tile of another id, otherIds stays empty.
            otherIds = otherIds.removeSuffix(",")
            // The position is passed by value, so resetting chooseTjPosition on the next line does
            // not change where the callback writes.
            getRecommend(1, otherIds, chooseTjPosition)
            chooseTjPosition = 257
            MyApplication.isRefreshTj = false
        }

        // Copies the like result reported by a detail screen: isLikeMine picks is_like 1 or 0,
        // refreshLikeNum replaces like_number, and only that row is redrawn. All four globals are
        // then reset, so a later resume does nothing until a new tap sets choosePosition.
        if (MyApplication.isRefreshDz && choosePosition != 257) {
            if (MyApplication.isLikeMine) {
                listQz[choosePosition].is_like = 1
            } else {
                listQz[choosePosition].is_like = 0
            }
            listQz[choosePosition].like_number = MyApplication.refreshLikeNum
            adapterQz!!.notifyItemChanged(choosePosition)

            choosePosition = 257
            MyApplication.isRefreshDz = false
            MyApplication.refreshLikeNum = 0
            MyApplication.isLikeMine = false
        }
    }

    /**
     * Delivered on the main thread for every String event. Only "isRefreshCircle" reloads the feed
     * from page 1, the same way pull-to-refresh does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        if (event == "isRefreshCircle") {
            page = 1
            getCircleList(true)
        }
    }

    private fun createAdapter() {
        adapterTj = TjCircleAdapter(listTj, mContext)
        // Three columns, matching the three users that a full recommendation request asks for.
        recyclerTj.layoutManager = GridLayoutManager(mContext, 3)
        recyclerTj.adapter = adapterTj
        adapterTj!!.setOnItemClickListener(object : TjCircleAdapter.OnItemClickListener{
            override fun onBtnClick(position: Int) {
                // Follows the tile's user; on success attentionTo swaps that tile.
                attentionTo(position)
            }

            override fun onItemClick(position: Int) {
                val intent = Intent(mContext, OtherInfoActivity::class.java)
                intent.putExtra("id", listTj[position]["id"].toString())
                startActivity(intent)
                // Recorded so that onResume can replace this tile when the profile screen sets
                // isRefreshTj.
                chooseTjPosition = position
            }

        })

        adapterQz = CircleListAdapter(listQz, mContext)
        // The list sits inside a scrolling parent, so it does not scroll itself
        val manager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recyclerCircle.layoutManager = manager
        recyclerCircle.adapter = adapterQz
        adapterQz!!.setOnItemClickListener(object : CircleListAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Recorded so that onResume can patch this row's like state when the detail screen
                // returns.
                choosePosition = position

                // Posts of type "开阔水域" open CircleDetail1Activity and also carry the whole post as
                // JSON plus the author's userId. Other posts open CircleDetail2Activity with only
                // type_name and id. Both pass the type "attention".
                if (listQz[position].type_name.toString() == "开阔水域") {
                    val jsonStr = Gson().toJson(listQz[position]).toString()
                    // Assigning activity!!.intent replaces the host activity's intent, so later
                    // getIntent calls on the host return this detail intent.
                    activity!!.intent = Intent(mContext, CircleDetail1Activity::class.java)
                    activity!!.intent.putExtra("type_name", listQz[position].type_name)
                    activity!!.intent.putExtra("id", listQz[position].id.toString())
                    activity!!.intent.putExtra("userId", listQz[position].user_id)
                    activity!!.intent.putExtra("type", "attention")
                    activity!!.intent.putExtra("data", jsonStr)
                    activity!!.startActivity(activity!!.intent)
                } else {
                    activity!!.intent = Intent(mContext, CircleDetail2Activity::class.java)
                    activity!!.intent.putExtra("type_name", listQz[position].type_name)
                    activity!!.intent.putExtra("id", listQz[position].id.toString())
                    activity!!.intent.putExtra("type", "attention")
                    activity!!.startActivity(activity!!.intent)
                }
            }

            override fun onDetailClick(position: Int) {
                activity!!.intent = Intent(mContext, DataDetailDrActivity::class.java)
                activity!!.intent.putExtra("type_name", listQz[position].type_name)
                activity!!.intent.putExtra("id", listQz[position].id.toString())
                // Sends the type "other", unlike the "attention" used by the item tap.
                activity!!.intent.putExtra("type", "other")
                activity!!.startActivity(activity!!.intent)
            }

            override fun onHeadClick(position: Int) {
                activity!!.intent = Intent(mContext, OtherInfoActivity::class.java)
                activity!!.intent.putExtra("id", listQz[position].user_id.toString())
                activity!!.startActivity(activity!!.intent)
            }

            override fun onLikeClick(position: Int, view: ImageView?) {
                // The adapter's image view is force-unwrapped, so a null would throw here.
                setLike(position, view!!)
            }

            override fun onShareClick(position: Int) {
                val intent = Intent(mContext, ShareActivity::class.java)
                val swimBean = listQz[position]
                intent.putExtra("place", swimBean.type_name.toString())
                intent.putExtra("userName", swimBean.user_nickname.toString())
                intent.putExtra("createTime", swimBean.info.create_time.toString())
                intent.putExtra("headImg", swimBean.head_img.toString())
                // Reads data_arrs[0], so the post's info needs at least one data entry or this
                // throws.
                intent.putExtra("unit", swimBean.info.data_arrs[0].unit.toString())
                intent.putExtra("swimTime", swimBean.info.swim_time_format.toString())
                intent.putExtra("swimLength", swimBean.info.distance.toString())
                intent.putExtra("swimCal", swimBean.info.swim_cal.toString())
                startActivity(intent)
            }

            override fun onMoreClick(position: Int) {

            }
        })
    }

    private fun getCircleList(isRefresh: Boolean) {
        // The request body is JSON of the form {"page":"2"}.
        val map = HashMap<String, String>()
        map["page"] = page.toString()
        val paramStr = Gson().toJson(map).toString()
        UserMapper.getCircleList(
            paramStr,
            object : OkGoStringCallBack<MySwimBean>(mContext, MySwimBean::class.java, false) {
                override fun onSuccess2Bean(bean: MySwimBean) {
                    // Returns once the fragment's view is gone, because the synthetic view
                    // references such as smart are not usable then.
                    if (view == null) return
                    // Both indicators are stopped whatever started the request, so the same
                    // callback serves refresh and load-more.
                    smart.finishRefresh()
                    smart.finishLoadMore()
                    if (isRefresh) {
                        listQz.clear()
                    }
                    // With isRefresh false, page 2's items go after page 1's.
                    listQz.addAll(bean.data.data)
                    adapterQz!!.notifyDataSetChanged()
                }

                // On failure the spinners stop and listQz stays as it was.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    if (view == null) return
                    smart.finishRefresh()
                    smart.finishLoadMore()
                }
            }
        )
    }

    /**
     * @param num 要请求的个数
     * @param position 只用请求1个的时候，代表要刷新的位置
     */
    fun getRecommend(num: Int, excludedIds: String, position: Int) {
        // The body carries the current user id, how many users to return, and user_str, a
        // comma-separated list of ids to exclude.
        val map = HashMap<String, String>()
        map["user_id"] = MyApplication.getUserId(mContext)
        map["number"] = num.toString()
        map["user_str"] = excludedIds
        val paramStr = Gson().toJson(map).toString()
        UserMapper.getRecommend(
            paramStr,
            object : OkGoStringCallBack<RecommendBean>(mContext, RecommendBean::class.java, true) {
                override fun onSuccess2Bean(bean: RecommendBean) {
                    // A count of 3 rebuilds the whole strip from the reply. Any other count puts
                    // only the first returned user at position, so position must be a valid index
                    // into listTj. An empty reply leaves that tile as it was.
                    if (num == 3) {
                        listTj.clear()
                        bean.data.forEach {
                            val tempMap = mutableMapOf<String, String>()
                            tempMap["user_name"] = it.user_nickname
                            tempMap["head_img"] = it.head_img
                            tempMap["id"] = it.id.toString()
                            tempMap["status"] = "f"
                            listTj.add(tempMap)
                        }
                    } else {
                        if (bean.data.size != 0) {
                            val tempMap = mutableMapOf<String, String>()
                            tempMap["user_name"] = bean.data[0].user_nickname
                            tempMap["head_img"] = bean.data[0].head_img
                            tempMap["id"] = bean.data[0].id.toString()
                            tempMap["status"] = "f"
                            listTj[position] = tempMap
                        }
                    }
                    adapterTj!!.notifyDataSetChanged()
                }
            }
        )
    }

    private fun attentionTo(position: Int) {
        // Follows the tile's user, whose id is sent as user_id.
        val map = HashMap<String, String>()
        map["user_id"] = listTj[position]["id"].toString()
        val paramStr = Gson().toJson(map).toString()
        UserMapper.attentionTo(paramStr, object : OkGoStringCallBack<BaseBean>(mContext, BaseBean::class.java, false) {
            override fun onSuccess2Bean(bean: BaseBean) {
                Toast.makeText(MyApplication.INSTANCE, bean.msg, Toast.LENGTH_SHORT).show()
                // The id is read again when the reply arrives, so the exclusion list reflects the
                // tiles at that moment.
                val chosenId = listTj[position]["id"].toString()
                var otherIds = ""
                listTj.forEach { map ->
                    if (map["id"] != chosenId) {
                        otherIds += (map["id"] + ",")
                    }
                }
                // With no tile of another id, otherIds stays empty.
                otherIds = otherIds.removeSuffix(",")
                getRecommend(1, otherIds, position)
            }
        })
    }

    /**
     * Toggles the like on a post and mirrors the result locally once the server confirms it.
     */
    private fun setLike(position: Int, view: ImageView) {
        val map = HashMap<String, String>()
        map["id"] = listQz[position].id.toString()
        val paramStr = Gson().toJson(map).toString()
        UserMapper.setLike(
            paramStr,
            object : OkGoStringCallBack<BaseBean>(mContext, BaseBean::class.java, false) {
                override fun onSuccess2Bean(bean: BaseBean) {
                    Toast.makeText(MyApplication.INSTANCE, bean.msg, Toast.LENGTH_SHORT).show()
                    // Example: is_like 1 with like_number 10 becomes 0 with 9, and 0 with 10
                    // becomes 1 with 11. Only the like branch sets the icon and plays the
                    // animation on the tapped view.
                    if (listQz[position].is_like == 1) {
                        listQz[position].is_like = 0
                        listQz[position].like_number -= 1
                    } else {
                        listQz[position].is_like = 1
                        listQz[position].like_number += 1
                        view.setImageResource(R.mipmap.sc_icon_t)
                        val animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_like_click)
                        view.startAnimation(animation)
                    }
                    // Rebinds every row, not only the one at position.
                    adapterQz!!.notifyDataSetChanged()
                }
            }
        )
    }


    /**
     * A bottom sheet with a dim of 0.3 that closes on an outside tap. The two WeChat buttons share
     * a webpage to a chat or to the timeline and then close the sheet. The QQ and Weibo buttons
     * have empty handlers.
     */
    private fun showShareDialog() {
        NiceDialog.init()
            .setLayoutId(R.layout.popup_share)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<View>(R.id.llFriend).setOnClickListener {
                        // 发送给朋友
                        val webpage = WXWebpageObject()
                        val bean = WxShareBean()
                        webpage.webpageUrl = "http://www.baidu.com"
                        // false selects the chat scene in initSend and true, below, selects the
                        // timeline.
                        initSend(webpage, false, bean)
                        dialog.dismiss()
                    }

                    holder.getView<View>(R.id.llQuan).setOnClickListener {
                        // 发送到朋友圈
                        val webpage = WXWebpageObject()
                        val bean = WxShareBean()
                        webpage.webpageUrl = "http://www.baidu.com"
                        initSend(webpage, true, bean)
                        dialog.dismiss()
                    }

                    holder.getView<View>(R.id.llQqFri).setOnClickListener {

                    }

                    holder.getView<View>(R.id.llWeibo).setOnClickListener {

                    }

                    holder.getView<View>(R.id.llQq).setOnClickListener {

                    }

                    holder.getView<View>(R.id.tvCancel).setOnClickListener {
                        dialog.dismiss()
                    }

                }
            })
            .setDimAmount(0.3f)
            .setGravity(Gravity.BOTTOM)
            .setOutCancel(true)
            .show(activity!!.supportFragmentManager)
    }

    /**
     * Builds the WeChat message, falling back to the title "Swim" and the description "分享" when
     * the bean's fields are null or empty, and sends it through api.
     */
    private fun initSend(webpage: WXMediaMessage.IMediaObject, isCircle: Boolean, bean: WxShareBean) {
        // 构建一个 WXMediaMessage 对象 并设置描述和标题
        val message = WXMediaMessage()
        if (bean.title == null || bean.title!!.isEmpty()) {
            message.title = "Swim"
        } else {
            message.title = bean.title
        }
        if (bean.content == null || bean.content!!.isEmpty()) {
            message.description = "分享"
        } else {
            message.description = bean.content
        }

        // Uses the logo bitmap decoded in onInitView.
        message.setThumbImage(bitmap)
        message.mediaObject = webpage

        // 构建一个请求对象并传入事务定义字符串 构建被请求的消息 然后发送
        val req = SendMessageToWX.Req()
        // The tag is "webpage" followed by the current epoch milliseconds.
        req.transaction = buildTransaction("webpage")
        req.message = message
        if (isCircle) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession
        }
        api!!.sendReq(req)
    }

    private fun buildTransaction(type: String?): String {
        // A null type gives the bare milliseconds, and any other type is used as a prefix.
        return if (type == null) System.currentTimeMillis().toString()
        else type + System.currentTimeMillis()
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_circle_attention
    }

    override fun isNeedInitEventBus(): Boolean {
        return true
    }
}
