/*
 * Shows a paged, pull-to-refresh list of the users being followed and lets the user unfollow one
 * after confirming in a dialog. onInitView wires the refresh listener and the adapter, then loads
 * page 1. getAttentionList posts type "1" with the current page and either replaces the shared
 * list (refresh) or appends to it (load more). A confirmed unfollow sends the row's user_id to
 * attentionTo, removes that row and posts an "isRefresh" event.
 */
package com.dalvonix.guangliyongjing.ui.fragment.fans

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.AttentionAdapter
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.bean.AttentionAndFansBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.shehuan.nicedialog.BaseNiceDialog
import com.shehuan.nicedialog.NiceDialog
import com.shehuan.nicedialog.ViewConvertListener
import com.shehuan.nicedialog.ViewHolder
import org.greenrobot.eventbus.EventBus

/**
 *Fragment：关注
 *
 */
class AttentionFragment : BaseFragment() {

    /**
     * The adapter receives this same instance in createAdapter, so the list is only ever changed
     * in place and then redrawn with notifyDataSetChanged.
     */
    private var list = mutableListOf<AttentionAndFansBean.DataBeanX.DataBean>()
    private var adapter: AttentionAdapter? = null
    /**
     * Page sent with each list request: 1 at start and on refresh, raised by one before each
     * load-more.
     */
    private var page =1

    override fun getLayoutResource(): Int {
        return R.layout.fragment_attention
    }

    override fun onInitData() {

    }

    override fun onInitView(savedInstanceState: Bundle?) {
        //上拉加载
        //下拉刷新
        view?.findViewById<SmartRefreshLayout>(R.id.smart)!!.setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before the request, so after pages 1 and 2 have loaded the next load-more
                // asks for page 3.
                page++
                getAttentionList(isRefresh = false)
            }
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                getAttentionList(isRefresh = true)
            }
        })
        // The adapter has to exist before the first load, because onSuccess2Bean dereferences
        // adapter with !!.
        createAdapter()
        page = 1
        getAttentionList(isRefresh = true)
    }

    private fun createAdapter() {
        adapter = AttentionAdapter(list, mContext, "attention")
        view!!.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(mContext)
        view!!.findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        adapter!!.setOnItemClickListener(object : AttentionAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                //确认弹窗
                showSureDeleteDialog(position)
            }
        })
    }

    private fun showSureDeleteDialog(position: Int) {
        //确认弹窗
        NiceDialog.init()
            .setLayoutId(R.layout.popup_cancel_attention)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<View>(R.id.tvConfirm).setOnClickListener {
                        // The position is the one tapped when the dialog opened.
                        cancelAttention(position)
                        dialog.dismiss()
                    }
                    holder.getView<View>(R.id.tvCancel).setOnClickListener {
                        dialog.dismiss()
                    }
                }
            })
            .setDimAmount(0.3f)
            .setGravity(Gravity.CENTER)
            .setOutCancel(true)
            .show(requireActivity().supportFragmentManager)
    }

    private fun getAttentionList(isRefresh:Boolean) {
        val map : MutableMap<String, String> = HashMap()
        // FansFragment sends the same request with type "2"; only this value selects which list
        // comes back.
        map["type"] = "1"
        map["page"] = page.toString()

        // Gson turns the map into a flat JSON object whose type and page are both strings.
        val json = Gson().toJson(map).toString()
        UserMapper.getAttentionAndFansList(json, object : OkGoStringCallBack<AttentionAndFansBean>(mContext,AttentionAndFansBean::class.java,false) {
            override fun onSuccess2Bean(bean: AttentionAndFansBean) {
                // Both indicators are stopped whichever gesture started the request, so neither
                // keeps spinning.
                view?.findViewById<SmartRefreshLayout>(R.id.smart)?.finishRefresh()
                view?.findViewById<SmartRefreshLayout>(R.id.smart)?.finishLoadMore()

                // Clearing before the add makes a refresh replace everything with page 1, while a
                // load-more appends its page after the rows already shown.
                if (isRefresh){
                    list.clear()
                }

                // An empty page adds nothing; after a refresh this leaves the list empty.
                if (bean.data.data.size != 0) {
                    list.addAll(bean.data.data)
                }

                adapter!!.notifyDataSetChanged()
            }

            override fun onError(response: Response<String>?) {
                super.onError(response)
                // A failed load-more asks for the same page again next time.
                if (!isRefresh) page--
                view?.findViewById<SmartRefreshLayout>(R.id.smart)?.finishRefresh()
                // No rows change on failure, so the list keeps what it showed before.
                view?.findViewById<SmartRefreshLayout>(R.id.smart)?.finishLoadMore()
            }
        })
    }

    private fun cancelAttention(position:Int) {
        val map : MutableMap<String, String> = HashMap()
        val row = list[position]
        // The followed user is identified by user_id here, whereas FansFragment sends fans_id.
        map["user_id"] = row.user_id.toString()

        val json = Gson().toJson(map).toString()
        UserMapper.attentionTo(json, object : OkGoStringCallBack<BaseBean>(mContext,BaseBean::class.java,false) {
            override fun onSuccess2Bean(bean: BaseBean) {
                Toast.makeText(MyApplication.INSTANCE, bean.msg, Toast.LENGTH_SHORT).show()
                // The plain string "isRefresh" goes to the default EventBus for any subscriber to
                // String events.
                EventBus.getDefault().post("isRefresh")
                // The row captured when it was tapped is removed, wherever a refresh or another
                // removal has moved it since.
                list.remove(row)
                // The whole list is redrawn, because removal by object gives no index to notify.
                adapter!!.notifyDataSetChanged()
            }
        })
    }
}
