/*
 * Shows a paged list of recommended users, stored as string maps that the adapter reads directly,
 * so each change to the list is followed by notifyDataSetChanged. onInitData builds the adapter
 * and fetches page 1. Pull-to-refresh, load-more and a "search|" EventBus message all go through
 * getRecommendList, using the shared page and keywords fields. Tapping an item posts a follow
 * request and flips that row's status between "f" and "t". Tapping a head opens OtherInfoActivity,
 * and onResume then marks that row "t" when the MyApplication flags ask for it.
 */
package com.dalvonix.guangliyongjing.ui.fragment.find

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.FindTjAdapter
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.bean.RecommendListBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.guangliyongjing.ui.activity.circle.OtherInfoActivity
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FindTjFragment : BaseFragment() {
    var adapter: FindTjAdapter? = null
    /**
     * Index of the row whose head was last tapped; onResume writes back to this row, so it refers
     * to the right user only while the list keeps the order it had at that tap.
     */
    private var clickPosition = 0
    /**
     * Each row holds the keys id, headImg, name, address and status; the adapter was given this
     * same instance, so it is changed in place and never reassigned.
     */
    var list: MutableList<MutableMap<String, String>> = ArrayList()
    private var page = 1
    private val phoneList: MutableList<String> = ArrayList()
    /**
     * Search text sent with every request; it stays in force for later refreshes and load-more
     * calls until another search event replaces it.
     */
    private var keywords = ""
    override fun getLayoutResource(): Int = R.layout.fragment_find_tj

    override fun onInitData() {
        createAdapter()
        getRecommendList(true)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.smart).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Passing false makes the response append to the existing rows instead of
                // replacing them.
                page++
                getRecommendList(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clearing and notifying first empties the screen at once; the reload then starts
                // again from page 1.
                list.clear()
                adapter!!.notifyDataSetChanged()
                page = 1
                getRecommendList(true)
            }
        })
    }

    override fun isNeedInitEventBus(): Boolean = true
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        if (event.isNotEmpty()) {
            if (event.startsWith("search|")) {
                // For "search|tom" the split gives ["search","tom"] and keywords becomes "tom";
                // "search|" gives an empty string, and for "search|a|b" only "a" is kept.
                keywords = event.split("|")[1]
                list.clear()
                adapter!!.notifyDataSetChanged()
                page = 1
                getRecommendList(true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (list.size != 0) {
            // refreshStatus is set to "tj" in onHeadClick; resetting both flags afterwards makes
            // the row update happen once per return.
            if (MyApplication.isRefreshTj && MyApplication.refreshStatus == "tj") {
                list[clickPosition]["status"] = "t"
                adapter!!.notifyDataSetChanged()
                MyApplication.isRefreshTj = false
                MyApplication.refreshStatus = ""
            }
        }
    }

    private fun createAdapter() {
        adapter = FindTjAdapter(list, mContext)
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        adapter!!.setOnItemClickListener(object : FindTjAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                attentionTo(position)
            }

            override fun onHeadClick(position: Int) {
                clickPosition = position
                // Marks this fragment as the origin, so onResume only reacts to a refresh flag
                // raised after a head tap here.
                MyApplication.refreshStatus = "tj"
                val intent = Intent(mContext, OtherInfoActivity::class.java)
                intent.putExtra("id", list[position]["id"])
                startActivity(intent)
            }
        })
    }

    /**
     * isRefresh true replaces the rows with the response and false appends them; an empty response
     * changes nothing, so a refresh or search leaves the list as the caller already cleared it.
     */
    private fun getRecommendList(isRefresh: Boolean) {
        val map: MutableMap<String, Any> = HashMap()
        map["page"] = page
        map["phone_arr"] = phoneList
        map["keywords"] = keywords
        val params = Gson().toJson(map).toString()
        UserMapper.getRecommendList(params, object : OkGoStringCallBack<RecommendListBean>(mContext, RecommendListBean::class.java, false) {
            override fun onSuccess2Bean(bean: RecommendListBean) {
                // The view may be gone by the time the response arrives, and returning here keeps
                // requireView from throwing.
                if (view == null) return
                // Both spinners are stopped, whichever action started the request.
                requireView().findViewById<SmartRefreshLayout>(R.id.smart).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.smart).finishLoadMore()
                if (bean.data.data.isNotEmpty()) {
                    if (isRefresh) {
                        list.clear()
                    }
                    for (user in bean.data.data) {
                        val row: MutableMap<String, String> = HashMap()
                        row["id"] = user.id.toString()
                        row["headImg"] = user.head_img
                        row["name"] = user.user_nickname
                        row["address"] = user.address
                        // New rows start as "f"; only a follow response or onResume turns them to
                        // "t".
                        row["status"] = "f"
                        list.add(row)
                    }
                }
                adapter!!.notifyDataSetChanged()
            }

            override fun onError(response: Response<String>?) {
                super.onError(response)
                if (view == null) return
                requireView().findViewById<SmartRefreshLayout>(R.id.smart).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.smart).finishLoadMore()
            }
        })
    }

    private fun attentionTo(position: Int) {
        val map: MutableMap<String, Any> = HashMap()
        map["user_id"] = list[position]["id"]!!
        val params = Gson().toJson(map).toString()
        UserMapper.attentionTo(params, object : OkGoStringCallBack<BaseBean>(mContext, BaseBean::class.java, false) {
            override fun onSuccess2Bean(bean: BaseBean) {
                Toast.makeText(MyApplication.INSTANCE, bean.msg, Toast.LENGTH_SHORT).show()
                // Any value other than "f" counts as the other state and is set back to "f".
                if (list[position]["status"] == "f") {
                    list[position]["status"] = "t"
                    adapter!!.notifyDataSetChanged()
                } else {
                    list[position]["status"] = "f"
                    adapter!!.notifyDataSetChanged()
                }
            }
        })
    }
}
