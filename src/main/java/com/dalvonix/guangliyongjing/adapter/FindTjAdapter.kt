/*
 * Turns recommendation entries held as string maps into item_find_tj rows: the headImg, name and
 * address keys fill the avatar, name and location, and the status key picks the button look. Two
 * click paths reach the same OnItemClickListener, with the button calling onItemClick and the
 * whole row calling onHeadClick, both with the bound position. The listener must be set before the
 * list can be tapped.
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
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 发现 推荐页面
 */
class FindTjAdapter(private var list:List<Map<String,String?>>,private var context:Context)
    : RecyclerView.Adapter<FindTjAdapter.MyViewHolder>(){
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener){
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_find_tj,parent,false)
        return MyViewHolder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The map values are nullable, and get returns null for an absent key, so each of these
        // three lookups can pass null on.
        Glide.with(context).load(list[position].get("headImg")).into(holder.ivHead!!)
        holder.tvName!!.text = list[position].get("name")
        holder.tvLocation!!.text = list[position].get("address")

        // Only the exact status "f" selects the filled style with white text. Any other value,
        // including a missing key, falls through to the outlined purple style.
        if(list[position].get("status") == "f"){
            holder.btnSubmit!!.setTextColor(context.getColor(R.color.white))
            holder.btnSubmit!!.background = context.getDrawable(R.drawable.btn_connect_style)
            holder.btnSubmit!!.text = context.getString(R.string.en_tips_55)
        }else{
            holder.btnSubmit!!.setTextColor(context.getColor(R.color.purple_200))
            holder.btnSubmit!!.background = context.getDrawable(R.drawable.btn_connect_style_1)
            holder.btnSubmit!!.text = context.getString(R.string.en_tips_289)
        }

        // Button taps are handled by the button itself and go to onItemClick, while taps elsewhere
        // on the row reach the itemView handler below.
        holder.btnSubmit!!.setOnClickListener {
            onItemClickListener!!.onItemClick(position)
        }

        // 点击条目时回调 onHeadClick
        holder.itemView.setOnClickListener {
            onItemClickListener!!.onHeadClick(position)
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var ivHead:CircleImageView? = itemView.findViewById(R.id.ivHead)
        var tvName:TextView? = itemView.findViewById(R.id.tvName)
        var tvLocation:TextView? = itemView.findViewById(R.id.tvLocation)
        var btnSubmit:TextView? = itemView.findViewById(R.id.btnSubmit)
    }

    /**
     * Callers implement both methods, and each receives the adapter position captured at bind
     * time.
     */
    interface OnItemClickListener{
        fun onItemClick(position: Int)

        // 点击 头像
        fun onHeadClick(position: Int)
    }
}
