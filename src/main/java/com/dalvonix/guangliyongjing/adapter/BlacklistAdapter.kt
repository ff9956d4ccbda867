/*
 * Shows one item_blacklist row per list entry with the avatar loaded by Glide and the nickname. A
 * tap on the row's btnDelete view sends the row position to the listener set through
 * setOnItemClickListener.
 */
package com.dalvonix.guangliyongjing.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.bean.BackListBean
import de.hdodenhof.circleimageview.CircleImageView

class BlacklistAdapter(
    private val list: List<BackListBean.DataBeanX.DataBean>,
    private val context: Context
) :
    RecyclerView.Adapter<BlacklistAdapter.MyViewHolder>() {
    /**
     * Must be set before any tap on btnDelete, because the click handler reads it with !!.
     */
    private var onItemClickListener: OnItemClickListener? = null
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_blacklist,parent,false)
        return MyViewHolder(view)
    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        Glide.with(context).load(list[position].head_img).into(holder.ivHead!!)
        holder.tvName!!.text = list[position].user_nickname
        // Each bind replaces the handler with one that keeps the bind-time position; this adapter
        // never changes the read-only list, so removing an entry is up to the listener's owner.
        holder.btnDelete!!.setOnClickListener {
            onItemClickListener!!.onItemClick(position)
        }
    }

    /**
     * Views are looked up once per inflated row and reused across binds; the fields are nullable
     * but read with !!, so the layout must contain these ids.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView? = itemView.findViewById(R.id.tvName)
        var ivHead: CircleImageView? = itemView.findViewById(R.id.ivHead)
        var btnDelete: TextView? = itemView.findViewById(R.id.btnDelete)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
