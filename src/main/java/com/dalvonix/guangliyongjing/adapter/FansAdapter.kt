/*
 * Binds follow and fan records to item_fans rows, loading each avatar with Glide, showing the
 * nickname and an optional address, and styling one action button from the record's is_follow flag
 * and the adapter's type. Taps on that button are passed by position to the OnItemClickListener.
 * That listener must be registered through setOnItemClickListener before any row is tapped.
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
import com.dalvonix.guangliyongjing.bean.AttentionAndFansBean
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 关注粉丝adapter
 */
class FansAdapter(private var list:List<AttentionAndFansBean.DataBeanX.DataBean>,
private var context:Context,
private var type:String) : RecyclerView.Adapter<FansAdapter.MyViewHolder>(){

    /**
     * This stays null until setOnItemClickListener runs. The button handler in onBindViewHolder
     * dereferences it with !!, so a tap before registration throws a NullPointerException.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener){
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_fans,parent,false)
        return MyViewHolder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        Glide.with(context).load(list[position].head_img).into(holder.ivHead!!)
        holder.tvUserName!!.text = list[position].user_nickname

        // A missing address hides the view with GONE, so it takes no space. Rows are recycled, so
        // the else branch must set VISIBLE again for rows that do have an address.
        if(list[position].address.isNullOrEmpty()){
            holder.tvAddress!!.visibility = View.GONE
        }else{
            holder.tvAddress!!.visibility = View.VISIBLE
            holder.tvAddress!!.text = list[position].address
        }

        // The button has three possible looks. is_follow 0 with type "attention" gives the
        // outlined purple style, and is_follow 0 with any other type gives the filled style with
        // white text. Any nonzero is_follow gives the outlined purple style with a third label,
        // whatever the type.
        if(list[position].is_follow == 0){
            // 未关注
            if(type == "attention"){
                holder.tvSubmit!!.background = context.resources.getDrawable(R.drawable.btn_connect_style_1)
                holder.tvSubmit!!.setTextColor(context.resources.getColor(R.color.purple_200))
                holder.tvSubmit!!.text = context.getString(R.string.en_tips_295)
            }else{
                holder.tvSubmit!!.background = context.resources.getDrawable(R.drawable.btn_fans_submit_1)
                holder.tvSubmit!!.setTextColor(context.resources.getColor(R.color.white))
                holder.tvSubmit!!.text = context.getString(R.string.en_tips_294)
            }
        }else{
            // 已经关注
            holder.tvSubmit!!.background = context.resources.getDrawable(R.drawable.btn_connect_style_1)
            holder.tvSubmit!!.setTextColor(context.resources.getColor(R.color.purple_200))
            holder.tvSubmit!!.text = context.getString(R.string.en_tips_293)
        }

        // The lambda captures the position at bind time, and the listener receives it as an index
        // into list.
        holder.tvSubmit!!.setOnClickListener {
            onItemClickListener!!.onItemClick(position)
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var ivHead : CircleImageView? = itemView.findViewById(R.id.ivHead)
        var tvUserName : TextView? = itemView.findViewById(R.id.tvUserName)
        var tvAddress : TextView? = itemView.findViewById(R.id.tvAddress)
        var tvSubmit : TextView? = itemView.findViewById(R.id.tvSubmit)
    }

    interface OnItemClickListener{
        fun onItemClick(position: Int)
    }
}
