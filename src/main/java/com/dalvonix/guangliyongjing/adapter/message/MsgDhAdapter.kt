/*
 * Lists message entries, showing each entry's creation time and an unread marker. The marker
 * depends on the entry's is_read value. Binding touches only these two views, and nothing in the
 * bind step calls the registered item-click listener.
 */
package com.dalvonix.guangliyongjing.adapter.message

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.bean.MsgPlBean

class MsgDhAdapter(private val list: MutableList<MsgPlBean.DataBeanX.DataBean>, private val context: Context) : RecyclerView.Adapter<MsgDhAdapter.MyViewHolder>() {
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_msg_dh, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // create_time is shown exactly as stored, with no formatting.
        holder.tvTime!!.text = list[position].create_time

        /*状态*/
        if (list[position].is_read == 0) {
            holder.ivStatus!!.visibility = View.VISIBLE
        } else {
            holder.ivStatus!!.visibility = View.GONE
        }
    }


    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTime: TextView? = itemView.findViewById(R.id.tvTime)
        var ivStatus: ImageView? = itemView.findViewById(R.id.ivStatus)
    }
}
