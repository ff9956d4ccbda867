/*
 * Binds a list of string-keyed maps to rows of the item_detail_2_right layout, one map per row,
 * each filling fourteen text fields. onCreateViewHolder inflates a row and MyViewHolder looks up
 * its views once. onBindViewHolder then reads the map for that position to decide three things:
 * whether the row is collapsed, which background colour it gets, and what each field shows. The
 * type given to the constructor applies to the whole list, and the value "dr" hides the last three
 * columns of every row.
 */
package com.dalvonix.guangliyongjing.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvonix.guangliyongjing.R

/**
 * The list is read by position on every bind and getItemCount returns its size, so the rows shown
 * follow its current contents.
 */
class CircleDetailRightAdapter(private var list: List<Map<String, String>>, private var context: Context, private var type: String) :
    RecyclerView.Adapter<CircleDetailRightAdapter.MyViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Each row is inflated from item_detail_2_right with attachToRoot false, because RecyclerView
     * attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_detail_2_right, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The holder's own layout params are changed and assigned back. Holders are recycled, so
        // both branches must set visibility and size, or a row collapsed for one item would stay
        // collapsed when rebound to a visible one.
        val lp = holder.itemView.layoutParams
        // A row is collapsed only when isShow is "f" and type is "single" together. For example,
        // isShow "f" with any other type still shows at full width.
        if (list[position]["isShow"] == "f" && list[position]["type"] == "single") {
            holder.itemView.visibility = View.GONE
            lp.height = 0
            lp.width = 0
        } else {
            holder.itemView.visibility = View.VISIBLE
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT
            holder.itemView.visibility = View.VISIBLE
        }
        holder.itemView.layoutParams = lp

        // Only the exact string "t" selects the item_bg colour; any other value, a missing key
        // included, gives white.
        val isBg = list[position]["isBg"]
        if (isBg == "t") {
            holder.llBg!!.setBackgroundColor(context.getColor(R.color.item_bg))
        } else {
            holder.llBg!!.setBackgroundColor(context.getColor(R.color.white))
        }

        // Kotlin's toString on a null value returns the text "null", so a missing tips key shows
        // that word rather than a blank.
        holder.tvTips1!!.text = list[position]["tips1"].toString()
        holder.tvTips2!!.text = list[position]["tips2"].toString()
        holder.tvTips3!!.text = list[position]["tips3"].toString()
        // Only a tips4 of exactly "0" is shown as empty text; a value such as "0.0" or "00" is
        // shown as given.
        if (list[position]["tips4"].toString() == "0")
            holder.tvTips4!!.text = ""
        else
            holder.tvTips4!!.text = list[position]["tips4"].toString()
        holder.tvTips5!!.text = list[position]["tips5"].toString()
        holder.tvTips6!!.text = list[position]["tips6"].toString()
        holder.tvTips7!!.text = list[position]["tips7"].toString()
        holder.tvTips8!!.text = list[position]["tips8"].toString()
        holder.tvTips9!!.text = list[position]["tips9"].toString()
        holder.tvTips10!!.text = list[position]["tips10"].toString()
        holder.tvTips11!!.text = list[position]["tips11"].toString()
        holder.tvTips12!!.text = list[position]["tips12"].toString()
        holder.tvTips13!!.text = list[position]["tips13"].toString()
        holder.tvTips14!!.text = list[position]["tips14"].toString()

        // For "dr", the containers of columns 12 to 14 are hidden in every row, while their text
        // is still set above.
        if (type == "dr") {
            holder.rlTips12!!.visibility = View.GONE
            holder.rlTips13!!.visibility = View.GONE
            holder.rlTips14!!.visibility = View.GONE
        }
    }

    /**
     * Looks up eighteen views once per inflated row. The fields are nullable and onBindViewHolder
     * asserts each with !!, so a layout lacking one of these ids fails at bind time with a
     * NullPointerException.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTips1: TextView? = itemView.findViewById(R.id.tvTips1)
        var tvTips2: TextView? = itemView.findViewById(R.id.tvTips2)
        var tvTips3: TextView? = itemView.findViewById(R.id.tvTips3)
        var tvTips4: TextView? = itemView.findViewById(R.id.tvTips4)
        var tvTips5: TextView? = itemView.findViewById(R.id.tvTips5)
        var tvTips6: TextView? = itemView.findViewById(R.id.tvTips6)
        var tvTips7: TextView? = itemView.findViewById(R.id.tvTips7)
        var tvTips8: TextView? = itemView.findViewById(R.id.tvTips8)
        var tvTips9: TextView? = itemView.findViewById(R.id.tvTips9)
        var tvTips10: TextView? = itemView.findViewById(R.id.tvTips10)
        var tvTips11: TextView? = itemView.findViewById(R.id.tvTips11)
        var tvTips12: TextView? = itemView.findViewById(R.id.tvTips12)
        var tvTips13: TextView? = itemView.findViewById(R.id.tvTips13)
        var tvTips14: TextView? = itemView.findViewById(R.id.tvTips14)
        var rlTips12: RelativeLayout? = itemView.findViewById(R.id.rlTips12)
        var rlTips13: RelativeLayout? = itemView.findViewById(R.id.rlTips13)
        var rlTips14: RelativeLayout? = itemView.findViewById(R.id.rlTips14)
        var llBg: LinearLayout? = itemView.findViewById(R.id.llBg)
    }
}
