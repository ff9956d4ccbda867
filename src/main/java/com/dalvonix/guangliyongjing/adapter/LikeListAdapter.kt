/*
 * Shows the users in a like list as RecyclerView rows inflated from item_give_like_list, each with
 * an avatar loaded by Glide from head_img, plus the nickname, create_time and address. The adapter
 * keeps the caller's list itself, so a caller that changes it must call a notify method before the
 * rows update. A row tap reports its index to the listener given to setOnItemClickListener, and
 * taps before one is set do nothing.
 */
package com.dalvonix.guangliyongjing.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.bean.LikeListBean
import de.hdodenhof.circleimageview.CircleImageView

class LikeListAdapter(private var list: MutableList<LikeListBean.DataBeanX.DataBean>, private var context: Context) : RecyclerView.Adapter<LikeListAdapter.MyViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        var ivHead : CircleImageView? = itemView.findViewById(R.id.ivHead)
        var tvName : TextView? = itemView.findViewById(R.id.tvName)
        var tvDate : TextView? = itemView.findViewById(R.id.tvDate)
        var tvPlace : TextView? = itemView.findViewById(R.id.tvPlace)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_give_like_list, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The !! throw if item_give_like_list has no ivHead or one of the text views.
        Glide.with(context).load(list[position].head_img).into(holder.ivHead!!)
        holder.tvName!!.text = list[position].user_nickname
        holder.tvDate!!.text = list[position].create_time
        holder.tvPlace!!.text = list[position].address
        // The lambda keeps the position from this bind, so the listener gets the row's index as of
        // the row's last bind.
        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(position) }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
