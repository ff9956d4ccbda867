package com.dalvonix.guangliyongjing.adapter.message

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.bean.MsgPlBean
import de.hdodenhof.circleimageview.CircleImageView

/** Rows of a message list from other users (comments, likes, ...): who, what, when, and the unread dot. */
class MsgPlAdapter(private val list: MutableList<MsgPlBean.DataBeanX.DataBean>, private val context: Context) : RecyclerView.Adapter<MsgPlAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_msg_user, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        Glide.with(context).load(list[position].head_img).into(holder.ivHead!!)
        holder.tvName!!.text = list[position].user_nickname
        holder.tvContent!!.text = list[position].content
        holder.tvTime!!.text = list[position].create_time
        // is_read 0 shows the dot; set both ways because holders are recycled.
        holder.ivStatus!!.visibility = if (list[position].is_read == 0) View.VISIBLE else View.GONE
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivHead: CircleImageView? = itemView.findViewById(R.id.ivHead)
        var tvName: TextView? = itemView.findViewById(R.id.tvName)
        var tvContent: TextView? = itemView.findViewById(R.id.tvContent)
        var tvTime: TextView? = itemView.findViewById(R.id.tvTime)
        var ivStatus: ImageView? = itemView.findViewById(R.id.ivStatus)
    }
}

/** The likes list (type "2") and the type "4" list show their rows as the comments list does. */
typealias MsgXhAdapter = MsgPlAdapter
typealias MsgYyAdapter = MsgPlAdapter
