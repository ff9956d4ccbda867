package com.dalvonix.guangliyongjing.ui.fragment.find

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.FindTjAdapter
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.base.BaseFragment
import com.dalvonix.guangliyongjing.bean.PhoneBean
import com.dalvonix.guangliyongjing.bean.RecommendListBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.guangliyongjing.ui.activity.circle.OtherInfoActivity
import com.dalvonix.guangliyongjing.utils.PhoneUtil
import com.google.gson.Gson
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.fragment_find_lxr.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FindLxrFragment : BaseFragment() {

    private var clickPosition : Int = 0

    private var permissions =  java.util.ArrayList<String>()
    private var contactsList = ArrayList<PhoneBean>()
    private var phoneList = ArrayList<String>()

    override fun isNeedInitEventBus(): Boolean {
        return true
    }

    override fun onInitData() {
        // The adapter must exist before any request returns, because it is lateinit and used in
        // the callbacks and in onResume.
        createAdapter()
        permissions.add(Manifest.permission.READ_CONTACTS)
        getPermissions(201,permissions)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        smart.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {

                page++
                getRecommendList(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                list.clear()
                adapter.notifyDataSetChanged()
                getRecommendList(true)
            }
        })

    }

    override fun doSomeThings(requestCode: Int) {
        super.doSomeThings(requestCode)

        contactsList.clear()
        contactsList.addAll(PhoneUtil(mContext).getPhone())
        for (bean in contactsList){
            phoneList.add(bean.telPhone)
        }
        // The first page is requested only after the contact numbers are collected, so phone_arr
        // is filled on that request.
        getRecommendList(true)

    }

    override fun showPermissionsDialog() {
        super.showPermissionsDialog()
        Toast.makeText(MyApplication.INSTANCE, getString(R.string.en_tips_283), Toast.LENGTH_SHORT).show()
    }

    // Events of the form "search|<keywords>" start a new search
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        if (event.isNotEmpty()){
            if(event.startsWith("search|")){
                // Takes only the text between the first and second '|', so "search|ab|c" gives
                // "ab". The keywords stay set for later pages and refreshes.
                keywords = event.split("|")[1]
                list.clear()
                adapter.notifyDataSetChanged()
                page = 1
                getRecommendList(true)
            }
        }

    }


    var list = ArrayList<MutableMap<String, String>>()
    lateinit var adapter: FindTjAdapter
    private fun createAdapter() {
        adapter = FindTjAdapter(list, mContext)
        recycler.layoutManager = LinearLayoutManager(mContext)
        recycler.adapter = adapter
        adapter.setOnItemClickListener(object : FindTjAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {

                attentionTo(position)
            }

            override fun onHeadClick(position: Int) {
                clickPosition = position
                // Tags this fragment as the one that opened the profile, since onResume only acts
                // when refreshStatus is "lxr".
                MyApplication.refreshStatus = "lxr"
                val intent = Intent(mContext, OtherInfoActivity::class.java)
                intent.putExtra("id",list.get(position)["id"])
                startActivity(intent)
            }

        })
    }

    override fun onResume() {
        super.onResume()

        if (list.size!=0) {
            if (MyApplication.isRefreshTj && MyApplication.refreshStatus == "lxr"){

                // Marks the row opened from onHeadClick as followed when the profile screen
                // reports a change. The flags are reset afterwards, so this runs once per return.
                list[clickPosition]["status"] = "t"
                adapter.notifyDataSetChanged()
                MyApplication.isRefreshTj = false
                MyApplication.refreshStatus = ""
            }
        }

    }

    private var page = 1
    private var keywords = ""
    private fun getRecommendList(isRefresh: Boolean) {
        val map = HashMap<String, Any>()
        map["page"] = page
        map["phone_arr"] =phoneList
        map["keywords"] =keywords
        // Builds a body like {"page":2,"phone_arr":["..."],"keywords":"ab"}.
        val request = Gson().toJson(map).toString()
        UserMapper.getRecommendList(request, object : OkGoStringCallBack<RecommendListBean>(mContext, RecommendListBean::class.java, false) {
            override fun onSuccess2Bean(bean: RecommendListBean) {
                if (view == null) return
                // One callback serves both refresh and load-more, so both indicators are stopped.
                smart.finishRefresh()
                smart.finishLoadMore()
                if (bean.data.data.size != 0) {
                    // Rows are replaced or appended only when the response has data. An empty page
                    // leaves the list as it was.
                    if (isRefresh) list.clear()
                    bean.data.data.forEach {
                        val row = HashMap<String,String>()
                        row["id"] = it.id.toString()
                        row["headImg"] = it.head_img
                        row["name"] = it.user_nickname
                        row["address"] = it.address
                        // Every fetched row starts as "f" (not followed). attentionTo and onResume
                        // switch it to "t".
                        row["status"] = "f"
                        list.add(row)
                    }
                }
                adapter.notifyDataSetChanged()
                // An empty list shows ivEmpty and hides the refresh layout.
                if (list.size==0){
                    ivEmpty.visibility = View.VISIBLE
                    smart.visibility = View.GONE
                }else{
                    ivEmpty.visibility = View.GONE
                    smart.visibility = View.VISIBLE
                }

            }
            override fun onError(response: Response<String>?) {
                super.onError(response)
                if (view == null) return
                smart.finishRefresh()
                smart.finishLoadMore()
            }
        })
    }

    private fun attentionTo(position : Int){
        val map = HashMap<String, Any>()
        map["user_id"] = list[position]["id"]!!
        val request = Gson().toJson(map).toString()
        UserMapper.attentionTo(request, object : OkGoStringCallBack<BaseBean>(mContext, BaseBean::class.java, false) {
            override fun onSuccess2Bean(bean: BaseBean) {
                Toast.makeText(MyApplication.INSTANCE, bean.msg, Toast.LENGTH_SHORT).show()
                // Toggles only after the server call succeeds. Any value other than "f" becomes
                // "f".
                if (list[position]["status"] == "f"){
                    list[position]["status"] = "t"
                    adapter.notifyDataSetChanged()
                }else{
                    list[position]["status"] = "f"
                    adapter.notifyDataSetChanged()
                }
            }
        })

    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_find_lxr
    }
}
