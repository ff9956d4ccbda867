/*
 * Shows a paged, pull-to-refresh list of MsgPlBean rows fetched with type "1", and lets the user
 * follow or unfollow the user behind each row. onInitData builds the adapter around list and loads
 * page 1. After that, pull-to-refresh, load-more and the "refreshAllMsg" EventBus event all drive
 * getGzList, which appends each returned page and switches between the list and the empty view.
 * page and list are shared state: refresh and the event reset both before requesting, load-more
 * advances page first, and a failed request moves page back. Tapping a row calls attentionTo,
 * which changes is_follow locally only after the server answers.
 */
package com.dalvonix.guangliyongjing.ui.fragment.message

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.message.MsgGzAdapter
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.bean.MsgPlBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MsgGzFragment : BaseFragment() {

    /**
     * The adapter is built on this list, and every change made to it here is followed by
     * notifyDataSetChanged.
     */
    var list = mutableListOf<MsgPlBean.DataBeanX.DataBean>()
    /**
     * The 1-based page to request; load-more raises it before the call, so it always names the
     * page in flight.
     */
    private var page = 1
    /**
     * Assigned in createAdapter; onRefresh and onEvent use it, so they depend on onInitData having
     * run first.
     */
    lateinit var adapter: MsgGzAdapter

    override fun onInitData() {
        // The adapter must exist before any response comes back, since onSuccess2Bean notifies it.
        createAdapter()
        getGzList()
    }

    override fun isNeedInitEventBus(): Boolean {
        return true
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.smart)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Advanced before the request; if the request fails, onError steps it back, so
                    // 3 returns to 2 and the next load-more asks for 3 again.
                    page++
                    getGzList()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1
                    // Clearing first makes the new page 1 replace the old rows instead of being
                    // appended to them, and the list shows empty until it arrives.
                    list.clear()
                    adapter.notifyDataSetChanged()
                    getGzList()
                }

            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        if (event.isNotEmpty()) {
            // Every other string is ignored; this event reloads from page 1 exactly as
            // pull-to-refresh does.
            if (event == "refreshAllMsg") {
                page = 1
                list.clear()
                adapter.notifyDataSetChanged()
                getGzList()
            }
        }
    }

    private fun createAdapter() {
        adapter = MsgGzAdapter(list, mContext)
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        adapter.setOnItemClickListener(object : MsgGzAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Picks the state to set on success: 0 becomes followed, and any other value
                // becomes unfollowed.
                if (list[position].is_follow == 0) {
                    attentionTo(position, true)
                } else {
                    attentionTo(position, false)
                }
            }
        })
    }

    private fun attentionTo(position: Int,isAttention:Boolean) {
        // The row object is taken before the request, so the response updates this object even if
        // list is cleared or reloaded in the meantime.
        val row = list[position]
        val params = hashMapOf<String, String?>()
        // Only user_id is sent; whether this is a follow or an unfollow shows up only in how the
        // local row is updated.
        params["user_id"] = list[position].operate_user_id.toString()
        val json = Gson().toJson(params).toString()
        UserMapper.attentionTo(json, object : OkGoStringCallBack<BaseBean>(mContext, BaseBean::class.java, false) {
            override fun onSuccess2Bean(bean: BaseBean) {
                if (isAttention){
                    row.is_follow = 1
                } else {
                    row.is_follow = 0
                }
                // This runs only on success, so a failed request leaves is_follow unchanged.
                adapter.notifyDataSetChanged()
            }
        })
    }

    private fun getGzList() {
        val params = hashMapOf<String, String?>()
        // The type value is what separates this list from MsgMbFragment, which sends "3" to the
        // same endpoint.
        params["type"] = "1"
        params["page"] = page.toString()
        // Gson writes the map as a JSON object of string fields, so page 2 is sent as "2".
        val json = Gson().toJson(params).toString()
        UserMapper.getMsgList(json, object : OkGoStringCallBack<MsgPlBean>(mContext, MsgPlBean::class.java, false) {
            override fun onSuccess2Bean(bean: MsgPlBean) {
                // The spinners are stopped only while the view exists, because requireView throws
                // once it is gone.
                if (view?.findViewById<SmartRefreshLayout>(R.id.smart) != null) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart).finishLoadMore()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart).finishRefresh()
                }
                // A response that arrives after the view is destroyed is dropped without touching
                // list.
                view ?: return
                // An empty page adds nothing, and the rows already shown stay.
                if (bean.data.data.size != 0) {
                    list.addAll(bean.data.data)
                }
                // Decided on the whole list, not on this page: if page 3 comes back empty while 20
                // rows are shown, the list stays visible, and only a total of 0 shows llEmpty.
                if (list.size == 0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.llEmpty).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.llEmpty).visibility = View.GONE
                }
                adapter.notifyDataSetChanged()
            }

            override fun onError(response: Response<String>?) {
                super.onError(response)
                // Page 1 is never decremented, so a failed first load or refresh asks for page 1
                // again.
                if (page > 1) page--
                if (view?.findViewById<SmartRefreshLayout>(R.id.smart) != null) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart).finishLoadMore()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart).finishRefresh()
                }
            }
        })
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_msg_gz
    }
}
