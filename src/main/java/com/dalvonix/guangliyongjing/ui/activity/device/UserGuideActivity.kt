/*
 * Shows a list of guide entries fetched from the server, where tapping an entry toggles its
 * status. startAction sets up the title bar, binds the adapter to the shared list and then
 * requests the data. The callback fills that same list object the adapter holds, so it only needs
 * to notify.
 */
package com.dalvonix.guangliyongjing.ui.activity.device

import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.UserGuideAdapter
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.bean.GuideBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_user_guide.*

class UserGuideActivity : BaseActivity() {

    private var adapter:UserGuideAdapter? = null
    // Each map holds title, content and status; the adapter keeps this same list object, so it is
    // changed in place and never replaced.
    private var list = ArrayList<MutableMap<String,String>>()
    override fun bindLayout(): Int {
        return R.layout.activity_user_guide
    }

    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        this.topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        this.topBar.updateBottomDivider(0,0,0, R.color.titleBg)
        this.topBar.setTitle(getString(R.string.en_tips_334))
            .setTextColor(ColorUtils.getColor(R.color.white))
        this.topBar.addLeftImageButton(R.mipmap.left_icon,0).setOnClickListener { this.finish() }

        this.createAdapter()
        this.getGuideUrl()
    }

    private fun createAdapter(){
        adapter = UserGuideAdapter(list,this)
        this.recyclerView.layoutManager = LinearLayoutManager(this)
        this.recyclerView.adapter = adapter
        adapter!!.setOnItemClickListener(object :UserGuideAdapter.OnItemClickListener{
            override fun onItemClick(position: Int) {
                // Any status other than "t", a missing key included, becomes "t"; so "t" turns to
                // "f" and a second tap turns it back.
                if(list[position]["status"] == "t"){
                    list[position]["status"] = "f"
                }else{
                    list[position]["status"] = "t"
                }
                adapter!!.notifyDataSetChanged()
            }
        })
    }

    private fun getGuideUrl(){
        UserMapper.getGuideUrl(object :OkGoStringCallBack<GuideBean>(this,
            GuideBean::class.java,false){
            override fun onSuccess2Bean(bean: GuideBean) {
                // An empty reply keeps the current entries; otherwise the list is cleared first so
                // a repeated fetch does not duplicate entries, and each new entry starts with
                // status "t".
                if(bean.data.size != 0){
                    list.clear()
                    for(item in bean.data){
                        val map = HashMap<String,String>()
                        map["title"] = item.name
                        map["content"] = item.content
                        map["status"] = "t"
                        list.add(map)
                    }
                }
                adapter!!.notifyDataSetChanged()
            }
        })
    }
}
