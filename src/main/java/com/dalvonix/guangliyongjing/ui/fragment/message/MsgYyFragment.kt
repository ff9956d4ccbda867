/*
 * Fetches the type "4" messages page by page and shows them in a recycler whose adapter reads the
 * fragment's own list. Refreshing, whether by pulling or by the "refreshAllMsg" event, starts
 * again at page 1 with an empty list. Loading more appends the next page. The adapter is built in
 * onInitData before the first request, and every success callback relies on that.
 */
package com.dalvonix.guangliyongjing.ui.fragment.message

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.message.MsgYyAdapter
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.bean.MsgPlBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_msg_yy.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.HashMap

class MsgYyFragment : BaseFragment() {
    /**
     * The page requested next, starting at 1. onLoadMore raises it first, and onError lowers it
     * again when it is above 1.
     */
    private var page : Int = 1
    /**
     * The adapter holds this exact list, so updates go through clear and addAll followed by a
     * notify call.
     */
    var list: MutableList<MsgPlBean.DataBeanX.DataBean> = ArrayList()
    var adapter: MsgYyAdapter? = null
    override fun onInitData() {
        createAdapter()
        getMsgList()
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        smart.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                list.clear()
                // This notify comes straight after the clear, so the recycler drops the old rows
                // before the reload arrives.
                adapter?.notifyDataSetChanged()
                getMsgList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                getMsgList()
            }
        })
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event : String) {
        // An empty event string is skipped, and only "refreshAllMsg" starts a reload.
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
        adapter = MsgYyAdapter(list, mContext)
        recycler.layoutManager = LinearLayoutManager(mContext)
        recycler.adapter = adapter
    }

    private fun getMsgList() {
        var map = HashMap<String, String>()
        // On the first load the body is a JSON object with type "4" and page "1".
        map["type"] = "4"
        map["page"] = page.toString()
        var json = Gson().toJson(map).toString()
        UserMapper.getMsgList(json, object : OkGoStringCallBack<MsgPlBean>(mContext, MsgPlBean::class.java, false) {
            override fun onSuccess2Bean(bean: MsgPlBean) {
                // This null check covers a layout that has already been torn down; the spinners
                // are stopped even when the rest of the callback returns early.
                if (smart != null) {
                    smart.finishLoadMore()
                    smart.finishRefresh()
                }
                view ?: return
                // A page with no items adds nothing, and the list stays as it was.
                if (bean.data.data.size != 0) {
                    list.addAll(bean.data.data)
                }
                // llEmpty is shown only when the combined list is empty, not merely when the
                // latest page is.
                if(list.size==0){
                    smart.visibility = View.GONE
                    llEmpty.visibility = View.VISIBLE
                }else{
                    smart.visibility = View.VISIBLE
                    llEmpty.visibility = View.GONE
                }
                // The adapter was set in onInitData before any request, so !! does not fail here.
                adapter!!.notifyDataSetChanged()
            }

            override fun onError(response: com.lzy.okgo.model.Response<String>?) {
                super.onError(response)
                // Stop both indicators; a failed load-more gives its page number back, the list is not
                // rolled back.
                if (page > 1) page--
                if (smart != null) {
                    smart.finishLoadMore()
                    smart.finishRefresh()
                }
            }
        })
    }

    override fun getLayoutResource() = R.layout.fragment_msg_yy
    override fun isNeedInitEventBus() = true
}
