/*
 * Shows a paged, pull-to-refresh list of MsgPlBean rows fetched with type "3", with no row click
 * handling. onInitData builds the adapter around list and loads page 1. Pull-to-refresh and the
 * "refreshAllMsg" event reset page and list before reloading, while load-more advances page first.
 * getMsgList appends each returned page and switches between the list and the empty view, based on
 * the total number of rows.
 */
package com.dalvonix.guangliyongjing.ui.fragment.message

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.message.MsgMbAdapter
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

class MsgMbFragment : BaseFragment() {

    /**
     * The adapter is built on this list; each add or clear here is followed by
     * notifyDataSetChanged.
     */
    var list = mutableListOf<MsgPlBean.DataBeanX.DataBean>()
    /**
     * The 1-based page in flight; load-more raises it before the request.
     */
    private var page = 1
    /**
     * Set in createAdapter; onRefresh and onEvent touch it, so they rely on onInitData having run
     * first.
     */
    lateinit var adapter: MsgMbAdapter

    override fun onInitData() {
        createAdapter()
        getMsgList()
    }

    /**
     * Opting in to EventBus is what lets onEvent receive the "refreshAllMsg" event.
     */
    override fun isNeedInitEventBus(): Boolean {
        return true
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.smart)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // If this request fails, onError lowers page again, so page 4 falls back to 3
                    // and the next load-more retries 4.
                    page++
                    getMsgList()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1
                    // Clearing first makes page 1 replace the old rows rather than be appended to
                    // them.
                    list.clear()
                    adapter.notifyDataSetChanged()
                    getMsgList()
                }

            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        if (event.isNotEmpty()) {
            // Only this exact string triggers a reload; any other event string is ignored.
            if (event == "refreshAllMsg") {
                page = 1
                list.clear()
                adapter.notifyDataSetChanged()
                getMsgList()
            }
        }
    }

    private fun createAdapter() {
        adapter = MsgMbAdapter(list, mContext)
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    private fun getMsgList() {
        val params = hashMapOf<String, String?>()
        // The type value selects this list on the shared endpoint; MsgGzFragment sends "1".
        params["type"] = "3"
        params["page"] = page.toString()
        val json = Gson().toJson(params).toString()
        UserMapper.getMsgList(json, object : OkGoStringCallBack<MsgPlBean>(mContext, MsgPlBean::class.java, false) {
            override fun onSuccess2Bean(bean: MsgPlBean) {
                // requireView throws once the view is destroyed, so the spinners are finished only
                // while it still exists.
                if (view?.findViewById<SmartRefreshLayout>(R.id.smart) != null) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart).finishLoadMore()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart).finishRefresh()
                }
                // A late response after the view is gone is discarded and list is left as it was.
                view ?: return
                if (bean.data.data.size != 0) {
                    list.addAll(bean.data.data)
                }
                // Based on the total row count: an empty later page keeps earlier rows on screen,
                // and llEmpty appears only when nothing has loaded at all.
                if (list.size == 0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.llEmpty).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.llEmpty).visibility = View.GONE
                }
                adapter.notifyDataSetChanged()
            }

            // On failure the spinners stop and a failed load-more gives its page back; the list keeps
            // its rows.
            override fun onError(response: Response<String>?) {
                super.onError(response)
                // At page 1 there is nothing to give back, so a failed refresh simply asks for
                // page 1 again.
                if (page > 1) page--
                if (view?.findViewById<SmartRefreshLayout>(R.id.smart) != null) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart).finishLoadMore()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart).finishRefresh()
                }
            }
        })
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_msg_mb
    }
}
