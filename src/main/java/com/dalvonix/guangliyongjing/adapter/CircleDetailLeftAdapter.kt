/*
 * Binds a list of string maps to RecyclerView rows, reading the keys "isShow", "type", "isBg",
 * "left", "right" and "status" from each map. onBindViewHolder uses these keys to collapse hidden
 * single rows, tint highlighted rows, turn the stroke label into a string resource, and show an up
 * or down arrow on non-single rows. Taps are passed by position to the listener given to
 * setOnItemClickListener, which must be set before any row is tapped. The adapter keeps no state
 * of its own beyond that listener.
 */
package com.dalvonix.guangliyongjing.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalvonix.guangliyongjing.R

/**
 * 圈详情-左侧列表适配器
 */
class CircleDetailLeftAdapter(private val list: List<Map<String, String>>, private val context: Context) :
    RecyclerView.Adapter<CircleDetailLeftAdapter.MyViewHolder>() {
    /**
     * Read only when a row is tapped, not when it is bound, so it can be set after binding but
     * before the first tap.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_detail_2_left, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: MyViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val params = holder.itemView.layoutParams
        // A row collapses only when isShow is "f" and type is "single". Setting GONE and zeroing
        // both dimensions keeps the list from reserving space for it. For example, {isShow:"f",
        // type:"group"} still shows.
        if (list[position]["isShow"] == "f" && list[position]["type"] == "single") {
            holder.itemView.visibility = View.GONE
            params.height = 0
            params.width = 0
        } else {
            // Both branches set the size because holders are recycled. A view collapsed for one
            // position would otherwise stay zero-sized when it is rebound to a visible one.
            holder.itemView.visibility = View.VISIBLE
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            holder.itemView.visibility = View.VISIBLE
        }
        holder.itemView.layoutParams = params
        //高亮背景
        if (list[position]["isBg"] == "t") {
            // Any isBg value other than "t", including a missing key, gives white, so a recycled
            // row loses an earlier highlight.
            holder.llBg.setBackgroundColor(context.getColor(R.color.item_bg))
        } else {
            holder.llBg.setBackgroundColor(context.getColor(R.color.white))
        }
        holder.tvLeft.text = list[position]["left"]
        //泳姿名称转为本地化文案
        when (list[position]["right"].toString()) {
            "FR自由泳" -> {
                // The right value must match one of these labels exactly. Any other value,
                // including a missing key (which toString turns into "null"), blanks the text.
                holder.tvRight.text = context.getString(R.string.en_tips_148)
            }
            "BK仰泳" -> {
                holder.tvRight.text = context.getString(R.string.en_tips_149)
            }
            "MX混合泳" -> {
                holder.tvRight.text = context.getString(R.string.en_tips_150)
            }
            "DR训练" -> {
                holder.tvRight.text = context.getString(R.string.en_tips_151)
            }
            "REST休息" -> {
                holder.tvRight.text = context.getString(R.string.en_tips_147)
            }
            "BR蛙泳" -> {
                holder.tvRight.text = context.getString(R.string.en_tips_355)
            }
            "BT蝶泳" -> {
                holder.tvRight.text = context.getString(R.string.en_tips_374)
            }
            "泳姿" -> {
                holder.tvRight.text = context.getString(R.string.en_tips_143)
            }
            else -> {
                holder.tvRight.text = ""
            }
        }
        // Non-single rows act as expandable headers: status "close" shows the bottom icon, and any
        // other status shows the top icon. INVISIBLE still takes up layout space in single rows.
        if (list[position]["type"] == "single") {
            holder.ivShow.visibility = View.INVISIBLE
        } else {
            holder.ivShow.visibility = View.VISIBLE
            if (list[position]["status"] == "close") {
                Glide.with(context).load(R.mipmap.bottom_icon).into(holder.ivShow)
            } else {
                Glide.with(context).load(R.mipmap.top_icon).into(holder.ivShow)
            }
        }
        // The listener receives the index captured at bind time.
        holder.itemView.setOnClickListener { onItemClickListener!!.onItemClick(position) }
    }

    /**
     * Finds the four child views once per inflated row, so binding does not repeat findViewById.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvLeft: TextView

        var tvRight: TextView

        var ivShow: ImageView

        var llBg: LinearLayout

        init {
            tvLeft = itemView.findViewById(R.id.tvLeft)
            tvRight = itemView.findViewById(R.id.tvRight)
            ivShow = itemView.findViewById(R.id.ivShow)
            llBg = itemView.findViewById(R.id.llBg)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
