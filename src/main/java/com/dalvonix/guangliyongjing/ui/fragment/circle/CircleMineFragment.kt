/*
 * Shows the signed-in user's own swim records as a paged list with pull-to-refresh and load-more,
 * and lets the user open, like, share, edit the text of, or delete each record. getMySwimHistory
 * fetches a page through UserMapper and fills listQz, which is handed to MyCircleAdapter, and
 * every change to listQz here is followed by a notify call on that adapter. Opening a record
 * stores its row index in choosePosition, and onResume later patches that single row from flags
 * kept in MyApplication, then resets both. Edit, delete and like post a JSON body and touch the
 * local row only in the success callback, while WeChat sharing builds a webpage message sent
 * through the IWXAPI created in onInitData.
 */
package com.dalvonix.guangliyongjing.ui.fragment.circle

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.MyCircleAdapter
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.bean.MySwimBean
import com.dalvonix.guangliyongjing.bean.WxShareBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.guangliyongjing.ui.activity.circle.CircleDetail1Activity
import com.dalvonix.guangliyongjing.ui.activity.circle.CircleDetail2Activity
import com.dalvonix.guangliyongjing.ui.activity.circle.DataDetailDrActivity
import com.dalvonix.guangliyongjing.ui.activity.circle.ShareActivity
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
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

/**
 * adapterQz is lateinit and is used by every network callback, so createAdapter in onInitView must
 * have run before any response arrives or access throws UninitializedPropertyAccessException.
 */
class CircleMineFragment : BaseFragment() {
    /**
     * Created in onInitData; calling initSend before that throws because the property is lateinit.
     */
    private lateinit var api: IWXAPI
    /**
     * Decoded once from the app logo in onInitData and used as the WeChat thumbnail; it stays null
     * until then.
     */
    private var bitmap: Bitmap? = null
    lateinit var adapterQz: MyCircleAdapter
    /**
     * Rows shown by the adapter; code here mutates this list and then tells adapterQz what
     * changed.
     */
    val listQz: MutableList<MySwimBean.DataBeanX.DataBean> = ArrayList()
    /**
     * Next page number to request; refresh paths reset it to 1 before asking for page 1.
     */
    var page = 1
    /**
     * Index of the row last opened from the list; the code compares against this initial value to
     * mean no row is chosen, and writes it back once onResume has applied a change.
     */
    private var choosePosition = 8225
    override fun onInitData() {
        // Both gestures go to the single listener below, which tells them apart only by the
        // isRefresh argument.
        requireView().findViewById<SmartRefreshLayout>(R.id.smart).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.smart)
            .setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.smart)
            .setOnRefreshLoadMoreListener(object :
                OnRefreshLoadMoreListener {
                // Appends the page named by page, so load-more depends on the previous success
                // having advanced it.
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    getMySwimHistory(page, false)
                }

                // Resets to page 1 and passes isRefresh true so the response replaces the whole
                // list instead of appending.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1
                    getMySwimHistory(page, true)
                }

            })
        // First load when data is initialised, using the same replace path as a pull-to-refresh.
        page = 1
        getMySwimHistory(1, true)
        // The third argument of createWXAPI asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true)
        bitmap = BitmapFactory.decodeResource(resources, R.mipmap.logo)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        createAdapter()
    }

    /**
     * Each time the fragment becomes visible, page 1 is reloaded and replaces the list, so a
     * record edited elsewhere shows up on return.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            page = 1
            getMySwimHistory(1, true)
        }
    }

    override fun onResume() {
        super.onResume()
        Log.e("TAG", "setUserVisibleHint:>>>>>>>>22222")
        // modMineCircleType is empty when there is nothing to apply; "del" removes the chosen row,
        // and any other value becomes that row's new time_str. Example: choosePosition 3 and a
        // value of "new text" set listQz[3].time_str to "new text" and redraw row 3 only.
        if (MyApplication.modMineCircleType != "" && choosePosition != 8225) {
            if (MyApplication.modMineCircleType == "del") {
                listQz.removeAt(choosePosition)
                adapterQz.notifyDataSetChanged()
            } else {
                listQz[choosePosition].time_str = MyApplication.modMineCircleType
                adapterQz.notifyItemChanged(choosePosition)
            }
            // Clearing both the index and the flag stops the same change from being applied again
            // on the next resume.
            choosePosition = 8225
            MyApplication.modMineCircleType = ""
        }
        // Runs only if the block above did not already reset choosePosition during this call; it
        // copies like state and count from MyApplication into the chosen row, then clears those
        // three values and the index.
        if (MyApplication.isRefreshDz && choosePosition != 8225) {
            if (MyApplication.isLikeMine) {
                listQz[choosePosition].is_like = 1
            } else {
                listQz[choosePosition].is_like = 0
            }
            // The count is taken as given, not recomputed from is_like, so the row shows exactly
            // refreshLikeNum.
            listQz[choosePosition].like_number = MyApplication.refreshLikeNum
            adapterQz.notifyItemChanged(choosePosition)
            choosePosition = 8225
            MyApplication.isRefreshDz = false
            MyApplication.refreshLikeNum = 0
            MyApplication.isLikeMine = false
        }
    }

    /**
     * Uses requireView, so it must be called once the fragment view exists; it wires the click
     * callbacks that all index into listQz by adapter position.
     */
    private fun createAdapter() {
        adapterQz = MyCircleAdapter(listQz, mContext, "mine")
        requireView().findViewById<RecyclerView>(R.id.recyclerCircle).layoutManager =
            LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.recyclerCircle).adapter = adapterQz
        adapterQz.setOnItemClickListener(object : MyCircleAdapter.OnItemClickListener {
            override fun onHeadClick(position: Int) {
            }

            // Storing the index first lets onResume find this row when the user comes back from
            // the detail screen.
            override fun onItemClick(position: Int) {
                choosePosition = position
                // Rows whose type_name equals this literal open CircleDetail1Activity with the
                // whole row as JSON and an empty userId; every other type opens
                // CircleDetail2Activity with only type_name, id and type.
                if (listQz[position].type_name.toString() == "开阔水域") {
                    val jsonStr = Gson().toJson(listQz[position]).toString()
                    // The new Intent is stored as the host activity's intent and then started, so
                    // later reads of activity.intent return it.
                    activity!!.intent = Intent(mContext, CircleDetail1Activity::class.java)
                    activity!!.intent.putExtra("type_name", listQz[position].type_name)
                    activity!!.intent.putExtra("id", listQz[position].id.toString())
                    activity!!.intent.putExtra("userId", "")
                    activity!!.intent.putExtra("type", "mine")
                    activity!!.intent.putExtra("data", jsonStr)
                    activity!!.startActivity(activity!!.intent)
                } else {
                    activity!!.intent = Intent(mContext, CircleDetail2Activity::class.java)
                    activity!!.intent.putExtra("type_name", listQz[position].type_name)
                    activity!!.intent.putExtra("id", listQz[position].id.toString())
                    activity!!.intent.putExtra("type", "mine")
                    activity!!.startActivity(activity!!.intent)
                }
            }

            // The non-null assertion throws if the adapter passes a null ImageView.
            override fun onLikeClick(position: Int, view: ImageView?) {
                setLike(position, view!!)
            }

            // Reads the first entry of info.data_arrs for the unit, so a record with an empty
            // data_arrs throws here; this path does not set choosePosition.
            override fun onShareClick(position: Int) {
                val intent = Intent(mContext, ShareActivity::class.java)
                intent.putExtra("place", listQz[position].type_name.toString())
                intent.putExtra("userName", listQz[position].user_nickname.toString())
                intent.putExtra("createTime", listQz[position].info.create_time.toString())
                intent.putExtra("headImg", listQz[position].head_img.toString())
                intent.putExtra("unit", listQz[position].info.data_arrs.get(0).unit.toString())
                intent.putExtra("swimTime", listQz[position].info.swim_time_format.toString())
                intent.putExtra("swimLength", listQz[position].info.distance.toString())
                intent.putExtra("swimCal", listQz[position].info.swim_cal.toString())
                startActivity(intent)
            }

            // Sets choosePosition like onItemClick so onResume can patch this row after the data
            // detail screen closes.
            override fun onDetailClick(position: Int) {
                choosePosition = position
                activity!!.intent = Intent(mContext, DataDetailDrActivity::class.java)
                activity!!.intent.putExtra("type_name", listQz[position].type_name)
                activity!!.intent.putExtra("id", listQz[position].id.toString())
                activity!!.intent.putExtra("type", "mine")
                activity!!.startActivity(activity!!.intent)
            }

            // Opens the bottom sheet whose actions lead to delete confirmation or content editing.
            override fun onMoreClick(position: Int) {
                showMoreDialog(position)
            }
        })
    }

    /**
     * Bottom sheet of actions for one row: the delete button opens a second confirmation sheet,
     * the report button opens the text editor, and each action dismisses this sheet after opening
     * the next one.
     */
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
                    holder.getView<View>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
                }
            })
            .setDimAmount(0.3f) //调节灰色背景透明度[0-1]，默认0.5f
            .setGravity(Gravity.BOTTOM) //dialog 的 gravity 属性
            .setOutCancel(true) //点击 dialog 以外是否 dismiss,默认 true
            .show(requireActivity().supportFragmentManager)
    }

    /**
     * Posts a JSON body with string values, for example {"page":"2","user_id":"<id>"}, and on
     * success either replaces or appends to listQz depending on isRefresh.
     */
    private fun getMySwimHistory(pageIndex: Int, isRefresh: Boolean) {
        val userId = MyApplication.getUserId(mContext)
        val map = HashMap<String, String>()
        map["page"] = pageIndex.toString()
        map["user_id"] = userId
        val params = Gson().toJson(map).toString()
        UserMapper.getMySwimData(params, object : OkGoStringCallBack<MySwimBean>(
            mContext, MySwimBean::class.java, false
        ) {
            override fun onSuccess2Bean(bean: MySwimBean) {
                // A response that arrives after the view is gone is dropped, since requireView
                // below would throw.
                if (view == null) return
                // The page counter follows every successful response, even an empty one, so it
                // always names the next page to ask for. Example: a refresh asks for page 1,
                // success sets page to 2 (however many page-1 answers arrive), and the next
                // load-more asks for page 2.
                page = pageIndex + 1
                // Clearing before adding makes a refresh replace the list; load-more skips this
                // and appends.
                if (isRefresh) {
                    listQz.clear()
                }
                // A null or empty page adds nothing, but the adapter is still notified so a
                // cleared refresh shows an empty list.
                if (!(bean.data.data == null || bean.data.data.size == 0)) {
                    listQz.addAll(bean.data.data)
                }

                // Only a non-empty refresh hides the empty image and shows the list; this method
                // never does the reverse.
                if (isRefresh && !(bean.data.data == null || bean.data.data.size == 0)) {
                    requireView().findViewById<ImageView>(R.id.ivEmpty).visibility = View.GONE
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart).visibility =
                        View.VISIBLE
                }
                adapterQz.notifyDataSetChanged()
            }

            // Stops both the refresh and load-more indicators whichever started the request, and
            // skips this when the view is gone.
            override fun onFinish() {
                super.onFinish()
                if (view == null) return
                requireView().findViewById<SmartRefreshLayout>(R.id.smart).finishLoadMore()
                requireView().findViewById<SmartRefreshLayout>(R.id.smart).finishRefresh()
            }
        })
    }

    /**
     * Confirmation sheet; only its delete button sends the delete request, and cancel or tapping
     * outside just closes it.
     */
    private fun showSureDeleteDialog(position: Int) {
        NiceDialog.init()
            .setLayoutId(R.layout.popup_sure_delete2)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<View>(R.id.tvDelete).setOnClickListener {
                        deleteSwimData(position)
                        dialog.dismiss()
                    }
                    holder.getView<View>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
                }
            })
            .setDimAmount(0.3f) //调节灰色背景透明度[0-1]，默认0.5f
            .setGravity(Gravity.BOTTOM) //dialog 的 gravity 属性
            .setOutCancel(true) //点击 dialog 以外是否 dismiss,默认 true
            .show(requireActivity().supportFragmentManager)
    }

    /**
     * Text editor sheet for one row, with a live counter under the field; the confirm button sends
     * the text and closes the sheet, but only when the field is not empty.
     */
    private fun showContentDialog(position: Int) {
        NiceDialog.init()
            .setLayoutId(R.layout.popup_mod_content)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<View>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
                    var timeStr = listQz[position].time_str.toString()
                    val edContent = holder.getView<EditText>(R.id.edContent)
                    val tvNum = holder.getView<TextView>(R.id.tvNum)
                    edContent.addTextChangedListener(object : TextWatcher {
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
                            // The counter shows the current length over 100; typing 12 characters
                            // shows 12/100.
                            val length = s!!.length
                            tvNum.text = "$length/100"
                        }

                        override fun afterTextChanged(s: Editable?) {

                        }
                    })
                    holder.getView<View>(R.id.tvOk).setOnClickListener {
                        val content = edContent.text.toString()
                        // Only a zero-length string is refused with a toast and the sheet stays
                        // open; text made only of spaces passes.
                        if (content.isEmpty()) {
                            Toast.makeText(
                                MyApplication.INSTANCE,
                                getString(R.string.en_tips_280),
                                Toast.LENGTH_SHORT
                            ).show()
                            return@setOnClickListener
                        }
                        modContent(position, content)
                        dialog.dismiss()
                    }
                }
            })
            .setDimAmount(0.3f) //调节灰色背景透明度[0-1]，默认0.5f
            .setGravity(Gravity.BOTTOM) //dialog 的 gravity 属性
            .setOutCancel(true) //点击 dialog 以外是否 dismiss,默认 true
            .show(requireActivity().supportFragmentManager)
    }

    /**
     * Sends info_id, type and the new content; only on success is the row's time_str replaced
     * locally and the list redrawn.
     */
    private fun modContent(position: Int, content: String) {
        val map = HashMap<String, String>()
        map["info_id"] = listQz[position].info_id.toString()
        map["type"] = listQz[position].type.toString()
        map["content"] = content
        val params = Gson().toJson(map).toString()
        UserMapper.modDetailContext(params, object : OkGoStringCallBack<BaseBean>(
            mContext, BaseBean::class.java, true
        ) {
            override fun onSuccess2Bean(bean: BaseBean) {
                Toast.makeText(MyApplication.INSTANCE, bean.msg, Toast.LENGTH_SHORT).show()
                listQz[position].time_str = content
                adapterQz.notifyDataSetChanged()
            }
        })
    }

    /**
     * Deletes by record id; on success the row at the same index is removed from listQz and the
     * list redrawn.
     */
    private fun deleteSwimData(position: Int) {
        val map = HashMap<String, String>()
        map["id"] = listQz[position].id.toString()
        val params = Gson().toJson(map).toString()
        UserMapper.deleteMySwim(params, object : OkGoStringCallBack<BaseBean>(
            mContext, BaseBean::class.java, true
        ) {
            override fun onSuccess2Bean(bean: BaseBean) {
                Toast.makeText(MyApplication.INSTANCE, bean.msg, Toast.LENGTH_SHORT).show()
                listQz.removeAt(position)
                adapterQz.notifyDataSetChanged()
            }
        })
    }

    /**
     * The server call only names the record; the local toggle in the callback decides the new
     * state from the current is_like.
     */
    private fun setLike(position: Int, view: ImageView) {
        val map = HashMap<String, String>()
        map["id"] = listQz[position].id.toString()
        val params = Gson().toJson(map).toString()
        UserMapper.setLike(params, object : OkGoStringCallBack<BaseBean>(
            mContext, BaseBean::class.java, false
        ) {
            override fun onSuccess2Bean(bean: BaseBean) {
                Toast.makeText(MyApplication.INSTANCE, bean.msg, Toast.LENGTH_SHORT).show()
                // Toggle example: is_like 1 with like_number 5 becomes 0 and 4, and is_like 0 with
                // 5 becomes 1 and 6.
                if (listQz[position].is_like == 1) {
                    listQz[position].is_like = 0
                    listQz[position].like_number = listQz[position].like_number - 1
                } else {
                    listQz[position].is_like = 1
                    listQz[position].like_number = listQz[position].like_number + 1
                    // Only the like branch sets the icon and plays the click animation; the unlike
                    // branch leaves the ImageView to the rebind from notifyDataSetChanged.
                    view.setImageResource(R.mipmap.sc_icon_t)
                    view.startAnimation(
                        AnimationUtils.loadAnimation(
                            mContext,
                            R.anim.anim_like_click
                        )
                    )
                }
                adapterQz.notifyDataSetChanged()
            }
        })
    }

    /**
     * Share sheet: the chat and friend-circle buttons each build a webpage object and a fresh
     * WxShareBean, so initSend falls back to its default title and description; the other three
     * buttons have empty handlers.
     */
    private fun showShareDialog() {
        NiceDialog.init()
            .setLayoutId(R.layout.popup_share)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<View>(R.id.llWechat).setOnClickListener {
                        val webpage = WXWebpageObject()
                        val bean = WxShareBean()
                        webpage.webpageUrl = "http://www.baidu.com"
                        initSend(webpage, false, bean)
                        dialog.dismiss()
                    }
                    holder.getView<View>(R.id.llFriendChat).setOnClickListener {
                        val webpage = WXWebpageObject()
                        val bean = WxShareBean()
                        webpage.webpageUrl = "http://www.baidu.com"
                        initSend(webpage, true, bean)
                        dialog.dismiss()
                    }
                    holder.getView<View>(R.id.llZone).setOnClickListener {
                    }
                    holder.getView<View>(R.id.llQQ).setOnClickListener {
                    }
                    holder.getView<View>(R.id.llSina).setOnClickListener {
                    }
                    holder.getView<View>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
                }
            })
            .setDimAmount(0.3f) //调节灰色背景透明度[0-1]，默认0.5f
            .setGravity(Gravity.BOTTOM) //dialog 的 gravity 属性
            .setOutCancel(true) //点击 dialog 以外是否 dismiss,默认 true
            .show(requireActivity().supportFragmentManager)
    }

    /**
     * Builds one WeChat message: title and description use the bean's values when they are
     * non-empty and fixed defaults otherwise, the thumbnail is the logo bitmap, and isCircle picks
     * timeline over chat.
     */
    private fun initSend(
        webpage: WXMediaMessage.IMediaObject,
        isCircle: Boolean,
        bean: WxShareBean
    ) {

        //初始化一个 WXMediaMessage 对象
        val message = WXMediaMessage()
        if (bean.title.isNullOrEmpty()) {
            message.title = "Swim"
        } else {
            message.title = bean.title
        }
        if (bean.content.isNullOrEmpty()) {
            message.description = "分享"
        } else {
            message.description = bean.content
        }

        message.setThumbImage(bitmap)
        message.mediaObject = webpage
        //构造一个 Req
        val req = SendMessageToWX.Req()
        // The tag is the type followed by the current time in milliseconds; with type "webpage" at
        // time 123 it is "webpage123".
        req.transaction = buildTransaction("webpage")
        req.message = message
        if (isCircle) {
            //发送给朋友圈 WXSceneSession(聊天界面) WXSceneTimeline（朋友圈）  WXSceneFavorite（收藏）
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession //WXSceneSession是分享到微信好友[0]，WXSceneTimeline是分享到朋友圈[1]
        }

        // Uses the api created in onInitData, so sharing requires that method to have run first.
        api.sendReq(req)
    }

    /**
     * A null type yields only the millisecond time as text.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis()
            .toString() else type + System.currentTimeMillis()
    }


    /**
     * Layout inflated for this fragment; it must contain smart, recyclerCircle and ivEmpty, which
     * are looked up by id above.
     */
    override fun getLayoutResource(): Int {
        return R.layout.fragment_circle_mine
    }

}
