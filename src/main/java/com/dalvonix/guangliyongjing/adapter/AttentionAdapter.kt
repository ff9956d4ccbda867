/*
 * Shows one item_fans row per list entry with the avatar loaded by Glide, the nickname, an
 * optional address and an action button. MyViewHolder looks up the row's views once, and
 * onBindViewHolder fills them from list[position]. The button's look depends on the entry's
 * is_follow value together with the type passed in. A tap on the button sends the row position to
 * the listener stored by setOnItemClickListener, which must be set before any tap.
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
import com.dalvonix.guangliyongjing.bean.AttentionAndFansBean
import de.hdodenhof.circleimageview.CircleImageView

class AttentionAdapter(
    private val list: List<AttentionAndFansBean.DataBeanX.DataBean>,
    private val context: Context,
    private val type: String
) :
    RecyclerView.Adapter<AttentionAdapter.MyViewHolder>() {
    /**
     * Stays null until setOnItemClickListener is called; the click handler reads it with !!, so a
     * tap before then throws.
     */
    private var onItemClickListener: OnItemClickListener? = null
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_fans, parent, false)
        return MyViewHolder(view)
    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        Glide.with(context).load(list[position].head_img).into(holder.ivHead!!)
        holder.tvUserName!!.text = list[position].user_nickname
        // Rows are recycled, so visibility is set in both branches; without that, a reused row
        // could keep a stale address or stay hidden.
        if (list[position].address.isNullOrEmpty()) {
            holder.tvAddress!!.visibility = View.GONE
        } else {
            holder.tvAddress!!.visibility = View.VISIBLE
            holder.tvAddress!!.text = list[position].address
        }
        // Only is_follow == 0 with a type other than "attention" gets btn_fans_submit_1, white
        // text and en_tips_294; every other case, such as is_follow 1, or 0 with type "attention",
        // gets btn_connect_style_1, purple_200 text and en_tips_295.
        if (list[position].is_follow == 0) {
            if (type == "attention") {
                holder.tvSubmit!!.background = context.resources.getDrawable(R.drawable.btn_connect_style_1)
                holder.tvSubmit!!.setTextColor(context.resources.getColor(R.color.purple_200))
                holder.tvSubmit!!.text = context.getString(R.string.en_tips_295)
            } else {
                holder.tvSubmit!!.background = context.resources.getDrawable(R.drawable.btn_fans_submit_1)
                holder.tvSubmit!!.setTextColor(context.resources.getColor(R.color.white))
                holder.tvSubmit!!.text = context.getString(R.string.en_tips_294)
            }

        } else {
            holder.tvSubmit!!.background = context.resources.getDrawable(R.drawable.btn_connect_style_1)
            holder.tvSubmit!!.setTextColor(context.resources.getColor(R.color.purple_200))
            holder.tvSubmit!!.text = context.getString(R.string.en_tips_295)
        }
        // The handler keeps the position from bind time, so the listener gets that index and not
        // the holder's current one.
        holder.tvSubmit!!.setOnClickListener {
            onItemClickListener!!.onItemClick(position)
        }


    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivHead: CircleImageView? = itemView.findViewById(R.id.ivHead)
        var tvUserName: TextView? = itemView.findViewById(R.id.tvUserName)
        var tvAddress: TextView? = itemView.findViewById(R.id.tvAddress)
        var tvSubmit: TextView? =itemView.findViewById(R.id.tvSubmit)
    }
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
