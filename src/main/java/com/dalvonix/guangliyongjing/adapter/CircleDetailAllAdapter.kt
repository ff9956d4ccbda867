/*
 * Adapter that turns each string map in a list into one row of the item_detail_2_right layout,
 * with fourteen text views filled from keys tips1 to tips14. Row keys decide the layout: "type"
 * and "isShow" can collapse a row to zero size, and "status" picks the arrow image on rows that
 * are not "single". The constructor's type value "dr" hides the last three tip containers in every
 * row. Taps go to the listener stored by setOnItemClickListener, and the click handler expects
 * that listener to be set.
 */
package com.dalvonix.guangliyongjing.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalvonix.guangliyongjing.R

/**
 * The list is read by position only and never copied or changed here, so the caller owns its
 * contents and must notify the adapter after editing it.
 */
class CircleDetailAllAdapter(
    private  val list: List<Map<String, String>>,
    private  val context: Context,
    private  val type: String,
    ) : RecyclerView.Adapter<CircleDetailAllAdapter.MyViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called; the click handler asserts it non-null.
     */
    private var onItemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_detail_2_right, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Looks up every child view once per inflated row, so rebinding a recycled row only sets text
     * and visibility.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rlTips12: RelativeLayout
        var rlTips13: RelativeLayout
        var rlTips14: RelativeLayout
        var tvTips1: TextView
        var tvTips2: TextView
        var tvTips3: TextView
        var tvTips4: TextView
        var tvTips5: TextView
        var tvTips6: TextView
        var tvTips7: TextView
        var tvTips8: TextView
        var tvTips9: TextView
        var tvTips10: TextView
        var tvTips11: TextView
        var tvTips12: TextView
        var tvTips13: TextView
        var tvTips14: TextView
        var ivShow: ImageView

        init {
            tvTips1 = itemView.findViewById(R.id.tvTips1)
            tvTips2 = itemView.findViewById(R.id.tvTips2)
            tvTips3 = itemView.findViewById(R.id.tvTips3)
            tvTips4 = itemView.findViewById(R.id.tvTips4)
            tvTips5 = itemView.findViewById(R.id.tvTips5)
            tvTips6 = itemView.findViewById(R.id.tvTips6)
            tvTips7 = itemView.findViewById(R.id.tvTips7)
            tvTips8 = itemView.findViewById(R.id.tvTips8)
            tvTips9 = itemView.findViewById(R.id.tvTips9)
            tvTips10 = itemView.findViewById(R.id.tvTips10)
            tvTips11 = itemView.findViewById(R.id.tvTips11)
            tvTips12 = itemView.findViewById(R.id.tvTips12)
            tvTips13 = itemView.findViewById(R.id.tvTips13)
            tvTips14 = itemView.findViewById(R.id.tvTips14)
            rlTips12 = itemView.findViewById(R.id.rlTips12)
            rlTips13 = itemView.findViewById(R.id.rlTips13)
            rlTips14 = itemView.findViewById(R.id.rlTips14)
            ivShow = itemView.findViewById(R.id.ivShow)
        }
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // The params object is mutated and then assigned back, because setting layoutParams again
        // is what makes the view request a new layout.
        var params = holder.itemView.layoutParams
        // Collapsed single rows take no space at all
        if(list[position]["isShow"] == "f" && list[position]["type"] == "single"){
            holder.itemView.visibility = View.GONE
            params.height = 0
            params.width = 0
        }else{
            // Recycled views may have been collapsed for an earlier row, so full width and wrapped
            // height are restored on every bind.
            holder.itemView.visibility = View.VISIBLE
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            holder.itemView.visibility = View.VISIBLE

        }
        holder.itemView.layoutParams = params

        // A missing key makes the lookup null, and Kotlin's toString on null gives the text
        // "null".
        holder.tvTips1.text = list[position]["tips1"].toString()
        holder.tvTips2.text = list[position]["tips2"].toString()
        holder.tvTips3.text = list[position]["tips3"].toString()

        // A value of "0" is shown blank, so tips4 "0" shows nothing while "3" shows "3".
        if(list[position]["tips4"].toString() == "0"){
            holder.tvTips4.text = ""
        }else{
            holder.tvTips4.text = list[position]["tips4"].toString()
        }

        holder.tvTips5.text = list[position]["tips5"].toString()
        holder.tvTips6.text = list[position]["tips6"].toString()
        holder.tvTips7.text = list[position]["tips7"].toString()
        holder.tvTips8.text = list[position]["tips8"].toString()
        holder.tvTips9.text = list[position]["tips9"].toString()
        holder.tvTips10.text = list[position]["tips10"].toString()
        holder.tvTips11.text = list[position]["tips11"].toString()
        holder.tvTips12.text = list[position]["tips12"].toString()
        holder.tvTips13.text = list[position]["tips13"].toString()
        holder.tvTips14.text = list[position]["tips14"].toString()

        // The type is fixed per adapter, so these containers are hidden for every row and never
        // need restoring.
        if (type == "dr"){
            holder.rlTips12.visibility = View.GONE
            holder.rlTips13.visibility = View.GONE
            holder.rlTips14.visibility = View.GONE
        }

        // INVISIBLE keeps the arrow's space in the layout, unlike GONE.
        if(list[position]["type"] == "single"){
            holder.ivShow.visibility = View.INVISIBLE
        }else{
            holder.ivShow.visibility = View.VISIBLE
            // Only the exact value "close" loads bottom_icon; any other status, or none, loads
            // top_icon.
            if (list[position]["status"] == "close"){
                Glide.with(context).load(R.mipmap.bottom_icon)
                    .into(holder.ivShow)
            }else{
                Glide.with(context).load(R.mipmap.top_icon)
                    .into(holder.ivShow)
            }
        }
        // The lambda captures the position from this bind, so a row that moves without being
        // rebound reports its old index.
        holder.itemView.setOnClickListener { onItemClickListener!!.onItemClick(position)  }
    }

    /**
     * Receives the row index of the tapped item.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }


}
