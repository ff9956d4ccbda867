/*
 * Shows a paged, pull-to-refresh list of the user's fans and lets the user follow each one back or
 * unfollow them. Loading works as in AttentionFragment, except that it sends type "2". Tapping a
 * row whose is_follow is 0 follows at once. Any other value first opens a confirm dialog and then
 * unfollows. Both paths call attentionTo with the row's fans_id. On success the row stays in the
 * list, its is_follow is set to match, and an "isRefresh" event is posted.
 */
package com.dalvonix.guangliyongjing.ui.fragment.fans

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.FansAdapter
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

class FansFragment : BaseFragment() {

    /**
     * The adapter is handed this same instance, so rows and their is_follow flags are changed in
     * place and then redrawn.
     */
    private var list = mutableListOf<AttentionAndFansBean.DataBeanX.DataBean>()
    private var adapter: FansAdapter? = null
    /**
     * Starts at 1, is reset to 1 on refresh and is raised by one before each load-more.
     */
    private var page =1

    override fun getLayoutResource(): Int {
        return R.layout.fragment_fans
    }

    override fun onInitData() {

    }

    override fun onInitView(savedInstanceState: Bundle?) {
        //上拉加载
        //下拉刷新
        view?.findViewById<SmartRefreshLayout>(R.id.smart)!!.setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page rises before the request, so after page 2 this asks for page 3.
                page++
                getAttentionList(isRefresh = false)
            }
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                getAttentionList(isRefresh = true)
            }
        })
        // The adapter must exist before the first load, because the success callback uses
        // adapter!!.
        createAdapter()
        page = 1
        getAttentionList(isRefresh = true)
    }

    private fun createAdapter() {
        adapter = FansAdapter(list, mContext, "fans")
        view!!.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(mContext)
        view!!.findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        adapter!!.setOnItemClickListener(object : FansAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Only is_follow decides the action: 0 follows without confirmation, and any other
                // value (for example 1) goes through the confirm dialog to unfollow.
                if (list[position].is_follow == 0){//未关注 =》 关注
                    cancelAttention(position, isAttention = true)
                } else {
                    //已关注 =》 取消关注
                    showSureDeleteDialog(position)
                }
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
                        // The tapped position from when the dialog opened is passed with
                        // isAttention false, so on success the row's flag becomes 0.
                        cancelAttention(position, isAttention = false)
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
        // This is the only request field that differs from AttentionFragment, where it is "1".
        map["type"] = "2"
        map["page"] = page.toString()

        val json = Gson().toJson(map).toString()
        UserMapper.getAttentionAndFansList(json, object : OkGoStringCallBack<AttentionAndFansBean>(mContext,AttentionAndFansBean::class.java,false) {
            override fun onSuccess2Bean(bean: AttentionAndFansBean) {
                // Both the refresh and the load-more indicator are stopped whichever one started
                // the request.
                view?.findViewById<SmartRefreshLayout>(R.id.smart)?.finishRefresh()
                view?.findViewById<SmartRefreshLayout>(R.id.smart)?.finishLoadMore()

                // A refresh drops the old rows so that page 1 replaces them; a load-more keeps
                // them and appends.
                if (isRefresh){
                    list.clear()
                }

                // An empty page adds nothing, so after a refresh the list is left empty.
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

    /**
     * Following and unfollowing send the same request; isAttention only decides which local flag
     * value is written after success.
     */
    private fun cancelAttention(position:Int,isAttention:Boolean) {
        val map : MutableMap<String, String> = HashMap()
        val row = list[position]
        // The fan's fans_id is sent here, while AttentionFragment sends user_id.
        map["user_id"] = row.fans_id.toString()

        val json = Gson().toJson(map).toString()
        UserMapper.attentionTo(json, object : OkGoStringCallBack<BaseBean>(mContext,BaseBean::class.java,false) {
            override fun onSuccess2Bean(bean: BaseBean) {
                // The tapped row stays in the list and only its is_follow flag flips, wherever a
                // refresh has moved it since.
                if (isAttention) {
                    // After a follow-back the flag becomes 1, so the next tap on this row opens
                    // the unfollow dialog instead.
                    row.is_follow = 1
                } else {
                    row.is_follow = 0
                }

                // The plain string "isRefresh" is posted to the default EventBus for any
                // subscriber to String events.
                EventBus.getDefault().post("isRefresh")
                // The row stays in the list, so a full redraw is what shows its changed follow
                // state.
                adapter!!.notifyDataSetChanged()
            }
        })
    }
}
