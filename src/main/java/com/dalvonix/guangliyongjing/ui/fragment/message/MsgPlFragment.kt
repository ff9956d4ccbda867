/*
 * Shows a paged list of messages requested with type "0", and adds each page that comes back to a
 * list the adapter reads directly. Pull-to-refresh and the "refreshAllMsg" EventBus event both set
 * the page back to 1, clear the list and request again. Load-more raises the page and asks for the
 * next one. onInitData builds the adapter before the first request, because the success callback
 * uses it without a null check.
 */
package com.dalvonix.guangliyongjing.ui.fragment.message

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.message.MsgPlAdapter
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.bean.MsgPlBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_msg_pl.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.HashMap

class MsgPlFragment : BaseFragment() {
    /**
     * The page number sent with each request, starting at 1. Load-more raises it before asking,
     * and a failed request lowers it again, but never below 1.
     */
    private var page : Int = 1
    /**
     * The adapter is given this same instance, so it is changed in place with clear and addAll;
     * assigning a new list would leave the adapter showing the old one.
     */
    var list: MutableList<MsgPlBean.DataBeanX.DataBean> = ArrayList()
    var adapter: MsgPlAdapter? = null

    override fun onInitData() {
        createAdapter()
        getPlList()
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        smart.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                list.clear()
                // Notifying right after the clear stops the recycler from keeping rows for items
                // that are gone while the request is in flight.
                adapter?.notifyDataSetChanged()
                getPlList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                getPlList()
            }
        })
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event : String) {
        // Only "refreshAllMsg" does anything; any other string falls through the when.
        if(event.isNotEmpty()){
            when(event){
                "refreshAllMsg"->{
                    page = 1
                    list.clear()
                    adapter?.notifyDataSetChanged()
                    getPlList()
                }
            }
        }
    }


    private fun createAdapter() {
        adapter = MsgPlAdapter(list, mContext)
        recycler.layoutManager = LinearLayoutManager(mContext)
        recycler.adapter = adapter
    }


    private fun getPlList() {
        // For page 3 this becomes a JSON object with type "0" and page "3".
        var map = HashMap<String, String>()
        map["type"] = "0"
        map["page"] = page.toString()
        var json = Gson().toJson(map).toString()
        UserMapper.getMsgList(json, object : OkGoStringCallBack<MsgPlBean>(mContext, MsgPlBean::class.java, false) {
            override fun onSuccess2Bean(bean: MsgPlBean) {
                // The synthetic view reference is null once the layout is gone, so the indicators
                // are stopped only if it exists, and this happens before the view check below.
                if (smart != null) {
                    smart.finishLoadMore()
                    smart.finishRefresh()
                }
                view ?: return
                if (bean.data.data.size != 0) {
                    list.addAll(bean.data.data)
                }
                // The empty state depends on the whole list, not on this page: an empty load-more
                // page after earlier pages keeps the list visible.
                if(list.size==0){
                    smart.visibility = View.GONE
                    llEmpty.visibility = View.VISIBLE
                }else{
                    smart.visibility = View.VISIBLE
                    llEmpty.visibility = View.GONE
                }
                // This is non-null because onInitData creates the adapter before the first
                // request.
                adapter!!.notifyDataSetChanged()
            }

            override fun onError(response: com.lzy.okgo.model.Response<String>?) {
                super.onError(response)
                // Stop both indicators so neither spinner keeps running; a failed load-more gives its
                // page back, and the list is left unchanged.
                if (page > 1) page--
                if (smart != null) {
                    smart.finishLoadMore()
                    smart.finishRefresh()
                }
            }
        })
    }

    override fun getLayoutResource() = R.layout.fragment_msg_pl
    override fun isNeedInitEventBus() = true
}
