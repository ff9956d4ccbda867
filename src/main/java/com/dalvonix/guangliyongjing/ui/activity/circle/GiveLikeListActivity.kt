/*
 * Shows a paged list of likes for the item whose id arrives in the intent, titled with the like
 * count also passed in. startAction configures the top bar, wires pull-to-refresh and load-more,
 * creates the adapter and fetches page 1. Every fetch sends the id and current page, appends the
 * results to the list shared with the adapter and closes whichever loading indicator is active.
 */
package com.dalvonix.guangliyongjing.ui.activity.circle

import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.LikeListAdapter
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.bean.LikeListBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_give_like_list.*

class GiveLikeListActivity : BaseActivity() {
    private var id: String = ""
    // Passed to the adapter; every change to it is followed by notifyDataSetChanged.
    var list: MutableList<LikeListBean.DataBeanX.DataBean> = mutableListOf<LikeListBean.DataBeanX.DataBean>()
    var adapter: LikeListAdapter? = null
    private var likeNum: Int = 0
    // The page to request next; it starts at 1 and moves up by one per load-more.
    private var page: Int = 1

    override fun startAction() {
        if (intent != null) {
            // A missing id becomes the string "null"; a missing likeNum gives 0, so the title then
            // reads 0 followed by the suffix string.
            id = intent.getStringExtra("id") + ""
            likeNum = intent.getIntExtra("likeNum", 0)
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        topBar.updateBottomDivider(
            0,
            0, 0, R.color.titleBg
        )
        topBar.setTitle(likeNum.toString() + getString(R.string.en_tips_367))
            .setTextColor(ColorUtils.getColor(R.color.white))
        topBar.addLeftImageButton(
            R.mipmap.left_icon, 0
        ).setOnClickListener { finish() }

        smart.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting page and clearing the list before the fetch keeps the first page from
                // being appended after old rows.
                page = 1
                list.clear()
                adapter!!.notifyDataSetChanged()
                getLikeList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is stepped back on error, so the next load-more asks for this page
                // again.
                page = page + 1
                getLikeList()
            }
        })
        // Must run before getLikeList, whose callbacks dereference adapter with !!.
        createAdapter()
        getLikeList()

    }

    override fun bindLayout(): Int {
        return R.layout.activity_give_like_list
    }

    private fun createAdapter() {
        adapter = LikeListAdapter(list, this@GiveLikeListActivity)
        recycler.layoutManager = LinearLayoutManager(this@GiveLikeListActivity)
        recycler.adapter = adapter
    }

    private fun getLikeList() {
        val map: MutableMap<String, String> = HashMap()
        map["id"] = id
        map["page"] = page.toString()

        // With id "42" and page 3, the body is a JSON object holding both values as strings, "42"
        // and "3".
        val params = Gson().toJson(map).toString()

        UserMapper.getLikeList(params, object : OkGoStringCallBack<LikeListBean>(
            this@GiveLikeListActivity,
            LikeListBean::class.java, false
        ) {
            override fun onSuccess2Bean(bean: LikeListBean) {
                // Both indicators are closed because this callback cannot tell a refresh from a
                // load-more.
                smart.finishLoadMore()
                smart.finishRefresh()
                // Rows are appended, never replaced, so an empty page adds nothing and the list
                // stays as it was.
                if (bean.data.data.size != 0) list.addAll(bean.data.data)

                adapter!!.notifyDataSetChanged()
            }

            override fun onError(response: Response<String>?) {
                super.onError(response)
                // Only a load-more leaves page above 1.
                if (page > 1) page--
                smart.finishLoadMore()
                smart.finishRefresh()
            }
        })
    }
}
