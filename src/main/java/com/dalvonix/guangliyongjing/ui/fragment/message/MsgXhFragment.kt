/*
 * Lists the messages of type "2" page by page, adding each server page to a list that the adapter
 * shares. A refresh gesture or the "refreshAllMsg" event sets the page back to 1, empties the list
 * and fetches again. Load-more asks for the following page. createAdapter has to run before
 * getMsgList, because the callback dereferences the adapter with !!.
 */
package com.dalvonix.guangliyongjing.ui.fragment.message

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.message.MsgXhAdapter
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.bean.MsgPlBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_msg_xh.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.HashMap

class MsgXhFragment : BaseFragment() {
    /**
     * The 1-based page sent to the server. It is raised before a load-more request and lowered
     * again if that request fails.
     */
    private var page : Int = 1
    /**
     * This instance is shared with the adapter, so it is only mutated in place and never
     * reassigned.
     */
    var list: MutableList<MsgPlBean.DataBeanX.DataBean> = ArrayList()
    var adapter: MsgXhAdapter? = null
    override fun onInitData() {
        createAdapter()
        getMsgList()
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        smart.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                list.clear()
                // The list is emptied before the request returns, so the adapter is told now and
                // does not keep stale rows.
                adapter?.notifyDataSetChanged()
                getMsgList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                getMsgList()
            }
        })
    }


    /**
     * Delivered on the main thread, so the list and adapter are only touched there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event : String) {
        if(event.isNotEmpty()){
            when(event){
                "refreshAllMsg"->{
                    page = 1
                    list.clear()
                    adapter?.notifyDataSetChanged()
                    getMsgList()
                }
            }
        }
    }

    private fun createAdapter() {
        adapter = MsgXhAdapter(list, mContext)
        recycler.layoutManager = LinearLayoutManager(mContext)
        recycler.adapter = adapter
    }

    private fun getMsgList() {
        var map = HashMap<String, String>()
        // After two load-mores the body carries type "2" and page "3".
        map["type"] = "2"
        map["page"] = page.toString()
        var json = Gson().toJson(map).toString()
        UserMapper.getMsgList(json, object : OkGoStringCallBack<MsgPlBean>(mContext, MsgPlBean::class.java, false) {
            override fun onSuccess2Bean(bean: MsgPlBean) {
                // The view reference becomes null once the layout is gone; the indicators are
                // stopped before the view check so they do not keep spinning.
                if (smart != null) {
                    smart.finishLoadMore()
                    smart.finishRefresh()
                }
                // If the fragment has lost its view, the response is discarded and the list is
                // left untouched.
                view ?: return
                if (bean.data.data.size != 0) {
                    list.addAll(bean.data.data)
                }
                // The check looks at the whole list, so only an empty list after a refresh or the
                // first load shows llEmpty.
                if(list.size==0){
                    smart.visibility = View.GONE
                    llEmpty.visibility = View.VISIBLE
                }else{
                    smart.visibility = View.VISIBLE
                    llEmpty.visibility = View.GONE
                }
                adapter!!.notifyDataSetChanged()
            }

            override fun onError(response: com.lzy.okgo.model.Response<String>?) {
                super.onError(response)
                // Finish both indicators; a failed load-more gives its page back, the list stays as it
                // was.
                if (page > 1) page--
                if (smart != null) {
                    smart.finishLoadMore()
                    smart.finishRefresh()
                }
            }
        })
    }

    override fun getLayoutResource() = R.layout.fragment_msg_xh
    override fun isNeedInitEventBus() = true
}
