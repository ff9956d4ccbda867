/*
 * Shows the avatars of users who gave a like as circular images from item_give_like, each cropped
 * with centerCrop. When the list holds more than one entry, each rlShow container gets a negative
 * left margin so that neighbouring avatars overlap.
 */
package com.dalvonix.guangliyongjing.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.bean.LikeListBean
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 点赞头像列表
 */
class GiveLikeAdapter(private var list:List<LikeListBean.DataBeanX.DataBean>,
private var context:Context) : RecyclerView.Adapter<GiveLikeAdapter.MyViewHolder>(){
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener){
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_give_like,parent,false)
        return MyViewHolder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The cast to RecyclerView.LayoutParams holds only if rlShow is the view attached directly
        // to the RecyclerView, which makes it the item root. Margin values are in pixels, so with
        // 3 likes each of the 3 avatars moves 5 pixels left into its neighbour.
        if(list.size > 1){
            val params = holder.rlShow!!.layoutParams as RecyclerView.LayoutParams
            params.leftMargin = -5
            holder.rlShow!!.layoutParams = params
        }

        Glide.with(context).load(list[position].head_img).centerCrop().into(holder.ivHead!!)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var rlShow : RelativeLayout? = itemView.findViewById(R.id.rlShow)
        var ivHead : CircleImageView? = itemView.findViewById(R.id.ivHead)
    }

    interface OnItemClickListener{
        fun onItemClick(position: Int)
    }

}
