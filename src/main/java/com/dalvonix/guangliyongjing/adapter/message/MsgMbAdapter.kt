/*
 * Binds a mutable list of message rows to a RecyclerView, one item_msg_text row per entry showing
 * its content, creation time and unread dot. The list is read at bind time, so changes to it
 * appear once the caller notifies the adapter.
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

/** Rows of messages of type "3": the text, its time and the unread dot. */
class MsgMbAdapter(private val list: MutableList<MsgPlBean.DataBeanX.DataBean>, private val context: Context) : RecyclerView.Adapter<MsgMbAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; parent only lets the
        // row's layout params resolve.
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_msg_text, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvContent!!.text = list[position].content
        holder.tvTime!!.text = list[position].create_time
        // is_read 0 shows the dot; set both ways because holders are recycled.
        holder.ivStatus!!.visibility = if (list[position].is_read == 0) View.VISIBLE else View.GONE
    }

    /**
     * Views are found once per inflated row and reused on every bind of that holder.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvContent: TextView? = itemView.findViewById(R.id.tvContent)
        var tvTime: TextView? = itemView.findViewById(R.id.tvTime)
        var ivStatus: ImageView? = itemView.findViewById(R.id.ivStatus)
    }
}
