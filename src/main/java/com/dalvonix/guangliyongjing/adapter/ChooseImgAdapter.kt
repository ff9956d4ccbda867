/*
 * Shows a grid of image tiles from a list of strings loaded through Glide, where an empty string
 * stands for an add-picture tile with no delete button. Taps on a tile or its delete area go to
 * the listener with the bound position, and the caller changes the list and refreshes.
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
import com.shehuan.niv.NiceImageView

class ChooseImgAdapter(private var list: List<String>, private var context: Context) : RecyclerView.Adapter<ChooseImgAdapter.MyViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_report_img, parent, false)
        return MyViewHolder(view)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rlDelete: RelativeLayout = itemView.findViewById(R.id.rlDelete)
        var ivPic: NiceImageView = itemView.findViewById(R.id.ivPic)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Only positions 0 to 5 are shown, which caps the grid at six tiles; a hidden one takes
        // no room.
        if (position > 5) {
            holder.itemView.visibility = View.GONE
            holder.itemView.layoutParams.width = 0
        } else {
            holder.itemView.visibility = View.VISIBLE
            holder.itemView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        // An empty entry loads the add_pic placeholder and hides the delete control; any other
        // entry goes to Glide as the image source.
        if (list[position] == "") {
            holder.rlDelete.visibility = View.GONE
            Glide.with(context).load(R.mipmap.add_pic).centerCrop().into(holder.ivPic)
        } else {
            holder.rlDelete.visibility = View.VISIBLE
            Glide.with(context).load(list[position]).centerCrop().into(holder.ivPic)
        }

        // The listener must be set before any tap, or the !! throws a NullPointerException. The
        // position is the one captured at bind time, so it goes stale if items move without a
        // rebind.
        holder.itemView.setOnClickListener {
            onItemClickListener!!.onItemClick(position)
        }
        holder.rlDelete.setOnClickListener {
            onItemClickListener!!.onDeleteClick(position)
        }
    }

    /**
     * onItemClick fires for every tile, the placeholder included, so the caller tells adding from
     * viewing by checking the entry at that position.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
        fun onDeleteClick(position: Int)
    }
}
