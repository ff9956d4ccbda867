/*
 * Shows a paged list of message records fetched with type "5", appending each page to a list that
 * the adapter reads directly. onInitData builds the adapter and loads page 1. Load-more advances
 * page, while pull-to-refresh and a "refreshAllMsg" EventBus message reset page to 1, clear the
 * list and reload. Each response stops the refresh spinners and switches between the list and the
 * llEmpty placeholder. A failed request steps page back, so the same page is requested again.
 */
package com.dalvonix.guangliyongjing.ui.fragment.message

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.message.MsgDhAdapter
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.bean.MsgPlBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MsgDhFragment : BaseFragment() {
    var adapter: MsgDhAdapter? = null
    var list: MutableList<MsgPlBean.DataBeanX.DataBean> = ArrayList()
    /**
     * 1-based page sent with the next request; it is moved forward before a load-more call and
     * moved back by onError.
     */
    private var page = 1

    override fun getLayoutResource(): Int = R.layout.fragment_msg_dh

    override fun onInitData() {
        createAdapter()
        getMsgList()
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.smart)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    page++
                    getMsgList()

                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Clearing before the request matters because the success path only appends;
                    // without it page 1 would be added after the old rows.
                    page = 1
                    list.clear()
                    adapter?.notifyDataSetChanged()
                    getMsgList()
                }

            })
    }

    override fun isNeedInitEventBus(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        if (event.isNotEmpty()) {
            if (event == "refreshAllMsg") {
                page = 1
                list.clear()
                adapter?.notifyDataSetChanged()
                getMsgList()
            }
        }
    }

    /**
     * 创建适配器
     */
    private fun createAdapter() {
        adapter = MsgDhAdapter(list, mContext)
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
            LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    private fun getMsgList() {
        val map: MutableMap<String, Any?> = java.util.HashMap()
        // Both values are sent as strings, so the second page goes out as "2".
        map["type"] = "5"
        map["page"] = page.toString()
        val params = Gson().toJson(map).toString()
        UserMapper.getMsgList(params, object :
            OkGoStringCallBack<MsgPlBean>(mContext, MsgPlBean::class.java, false) {
            override fun onSuccess2Bean(bean: MsgPlBean) {
                // The spinners are finished only while the view still exists; the next line then
                // stops before touching any view when it does not.
                if (view?.findViewById<View>(R.id.smart) != null) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart).finishLoadMore()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart).finishRefresh()

                }
                view ?: return

                // Results are always appended; resetting the list is left to onRefresh and
                // onEvent.
                if (bean.data.data.isNotEmpty()) {
                    list.addAll(bean.data.data)
                }
                // Checked after appending, so an empty later page keeps the existing rows visible;
                // llEmpty shows only when the whole list is empty.
                if (list.size == 0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.llEmpty).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.llEmpty).visibility =
                        View.GONE
                }
                adapter!!.notifyDataSetChanged()
            }

            override fun onError(response: Response<String>?) {
                super.onError(response)
                // Undoes the increment from onLoadMore: if page 3 fails, page becomes 2 and the
                // next load-more asks for page 3 again; page 1 is never lowered.
                if (page > 1) page--
                if (view?.findViewById<View>(R.id.smart) != null) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart).finishLoadMore()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart).finishRefresh()
                }
            }
        })
    }
}
