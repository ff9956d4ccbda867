/*
 * Shows the user's blacklist as a vertical list and removes a row when it is tapped. startAction
 * styles the top bar, calls createAdapter to bind the adapter to the shared list, and then calls
 * getBackList to ask the server for the entries. The load callback and the delete callback both
 * change that same list and then refresh the adapter. createAdapter must run before either
 * request, because both callbacks dereference adapter with !!.
 */
package com.dalvonix.guangliyongjing.ui.activity.mine

import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.BlacklistAdapter
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.bean.BackListBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_blacklist.*

/**
 * 黑名单
 */
class BlacklistActivity : BaseActivity() {

    // The adapter holds this same list instance, so edits here appear on screen only after
    // notifyDataSetChanged is called.
    val list = mutableListOf<BackListBean.DataBeanX.DataBean>()
    var adapter: BlacklistAdapter? = null

    override fun bindLayout(): Int {
        return R.layout.activity_blacklist
    }

    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        topBar.updateBottomDivider(0, 0, 0, R.color.titleBg)
        topBar.setTitle(getString(R.string.en_tips_268))
            .setTextColor(ColorUtils.getColor(R.color.white))
        topBar.addLeftImageButton(R.mipmap.left_icon, 0).setOnClickListener {
            finish()
        }
        createAdapter()
        getBackList()
    }

    private fun createAdapter() {
        adapter = BlacklistAdapter(list, this)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        adapter!!.setOnItemClickListener(object :BlacklistAdapter.OnItemClickListener{
            override fun onItemClick(position: Int) {
                deleteBackList(position)
            }
        })
    }

    private fun getBackList() {
        UserMapper.getBackList(object :OkGoStringCallBack<BackListBean>(this, BackListBean::class.java,true){
            override fun onSuccess2Bean(bean: BackListBean) {
                // An empty server response keeps the rows already shown instead of clearing them.
                // The adapter is still notified in both cases.
                if (bean.data.data.size != 0){
                    list.clear()
                    list.addAll(bean.data.data)
                }
                adapter!!.notifyDataSetChanged()
            }

        })
    }

    // Sends the uid of the row at position as "user_id" in a JSON body. That row is removed only
    // after the server reports success, wherever it stands in the list by then.
    private fun deleteBackList(position :Int) {
        val row = list[position]
        val map = HashMap<String, String>()
        map.put("user_id",list[position].uid.toString())
        // A uid of 42, for example, is sent as {"user_id":"42"}, with the number written as a JSON
        // string.
        val json = Gson().toJson(map).toString()
        UserMapper.deleteBackList(json, object :OkGoStringCallBack<BaseBean>(this, BaseBean::class.java,true){
            override fun onSuccess2Bean(bean: BaseBean) {
                Toast.makeText(this@BlacklistActivity,bean.msg,Toast.LENGTH_SHORT).show()
                list.remove(row)
                adapter!!.notifyDataSetChanged()
            }
        })
    }

}
