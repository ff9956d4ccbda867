/*
 * Shows a list of users, each given as a map of string fields, binding a name and an avatar loaded
 * with Glide per item. Every third item hides a right-hand view. Both the whole item and its
 * button report the bound position to a single listener. That listener must be registered with
 * setOnItemClickListener before the first tap.
 */
package com.dalvonix.guangliyongjing.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalvonix.guangliyongjing.R
import de.hdodenhof.circleimageview.CircleImageView

class TjCircleAdapter(private val list: MutableList<MutableMap<String, String>>, private val context: Context) :
    RecyclerView.Adapter<TjCircleAdapter.MyViewHolder>() {
    /**
     * Two tap callbacks: onItemClick for the whole item and onBtnClick for its button, each
     * receiving the position captured at bind time.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
        fun onBtnClick(position: Int)
    }

    /**
     * Only one listener is kept, so a later call to setOnItemClickListener replaces an earlier
     * one; it stays null until set.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_circle_tj, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // (position + 1) % 3 picks positions 2, 5, 8 and so on, for example 2 + 1 = 3 and 3 % 3 =
        // 0. The else branch is needed because recycled holders would otherwise keep a previous
        // GONE.
        if ((position + 1) % 3 == 0) {
            holder.viewRight!!.visibility = View.GONE
        } else {
            holder.viewRight!!.visibility = View.VISIBLE
        }

        /*用户名*/
        holder.tvName!!.text = list[position]["user_name"].toString()
        // A missing key yields null, and toString() then turns it into the text "null" rather than
        // an empty value.
        Glide.with(context).load(list[position]["head_img"].toString()).into(holder.ivHead!!)

        // Handlers are reassigned on every bind, so a recycled holder reports the position it was
        // last bound to.
        holder.btnSubmit!!.setOnClickListener {
            onItemClickListener!!.onBtnClick(position)
        }
        holder.itemView.setOnClickListener {
            onItemClickListener!!.onItemClick(position)
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var viewRight: View? = itemView.findViewById(R.id.viewRight)
        var ivHead = itemView.findViewById<CircleImageView>(R.id.ivHead)
        var tvName = itemView.findViewById<TextView>(R.id.tvName)
        var btnSubmit = itemView.findViewById<Button>(R.id.btnSubmit)
    }
}
