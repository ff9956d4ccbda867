/*
 * Lists message entries with avatar, nickname, content, time, an unread marker and a button styled
 * by is_follow. Only the button reports a click, passing its position to the listener. The adapter
 * never changes is_follow itself, so a new state appears only after the list entry is updated and
 * the item is rebound.
 */
package com.dalvonix.guangliyongjing.adapter.message

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.bean.MsgPlBean
import de.hdodenhof.circleimageview.CircleImageView

class MsgGzAdapter(private val list: MutableList<MsgPlBean.DataBeanX.DataBean>, private val context: Context) : RecyclerView.Adapter<MsgGzAdapter.MyViewHolder>() {
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_msg_gz, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Glide loads the head_img address into the circular avatar view.
        Glide.with(context).load(list[position].head_img).into(holder.ivHead!!)
        holder.tvName!!.text = list[position].user_nickname
        holder.tvContent!!.text = list[position].content
        holder.tvTime!!.text = list[position].create_time

        /*状态*/
        if (list[position].is_read == 0) {
            holder.ivStatus!!.visibility = View.VISIBLE
        } else {
            holder.ivStatus!!.visibility = View.GONE
        }

        /*是不是有关注*/
        if (list[position].is_follow == 0) {
            holder.btnSubmit!!.background = context.resources.getDrawable(R.drawable.btn_fans_submit_1)
            holder.btnSubmit!!.setTextColor(context.resources.getColor(R.color.white))
            holder.btnSubmit!!.text = context.getString(R.string.en_tips_294)
        } else {
            holder.btnSubmit!!.background = context.resources.getDrawable(R.drawable.btn_connect_style_1)
            holder.btnSubmit!!.setTextColor(context.resources.getColor(R.color.purple_200))
            holder.btnSubmit!!.text = context.getString(R.string.en_tips_293)
        }

        // Only the button is wired, so tapping elsewhere in the row does nothing here.
        holder.btnSubmit!!.setOnClickListener {
            onItemClickListener!!.onItemClick(position)
        }
    }


    /**
     * Views are looked up once when the item is inflated, and each bind reuses them.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivHead = itemView.findViewById<CircleImageView>(R.id.ivHead)
        var tvName = itemView.findViewById<TextView>(R.id.tvName)
        var ivStatus: ImageView? = itemView.findViewById(R.id.ivStatus)
        var tvContent: TextView? = itemView.findViewById(R.id.tvContent)
        var tvTime = itemView.findViewById<TextView>(R.id.tvTime)
        var btnSubmit = itemView.findViewById<Button>(R.id.btnSubmit)
    }
}
