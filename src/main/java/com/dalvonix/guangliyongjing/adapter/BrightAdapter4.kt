/*
 * Binds swim-segment records into rows showing a stroke label, a number, a computed total and a
 * read-only seek bar. All the work happens per position in onBindViewHolder. It maps the post
 * value to a localized label and collapses rest rows to zero size. It then derives a total from
 * the time string and stroke count and draws it against the max passed to the constructor.
 */
package com.dalvonix.guangliyongjing.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.bean.SwimDetailBean

/**
 * max is the seek bar ceiling shared by every row, so a total above it shows a full bar.
 */
class BrightAdapter4(private var list: List<SwimDetailBean.DataBean.InfoBean.DataArrsBean>, private var context: Context, private var max: Int) : RecyclerView.Adapter<BrightAdapter4.MyViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_bright_4, parent, false)
        return MyViewHolder(view)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTips1: TextView = itemView.findViewById(R.id.tvTips1)
        var tvTips2: TextView = itemView.findViewById(R.id.tvTips2)
        var seekBar: SeekBar = itemView.findViewById(R.id.seekBar)
        var tvNum: TextView = itemView.findViewById(R.id.tvNum)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The bar only displays a value; disabling it stops the user dragging it off the computed
        // total.
        holder.seekBar.isEnabled = false
        //post 动作
        when (list[position].post) {
            "DR训练" -> {
                holder.tvTips2.text = context.getString(R.string.en_tips_151)
            }
            "FR自由泳" -> {
                holder.tvTips2.text = context.getString(R.string.en_tips_148)
            }
            "BK仰泳" -> {
                holder.tvTips2.text = context.getString(R.string.en_tips_149)
            }
            "BR蛙泳" -> {
                holder.tvTips2.text = context.getString(R.string.en_tips_355)
            }
            "BT蝶泳" -> {
                holder.tvTips2.text = context.getString(R.string.en_tips_374)
            }
            "MX混合泳" -> {
                holder.tvTips2.text = context.getString(R.string.en_tips_150)
            }
            "REST休息" -> {
                holder.tvTips2.text = context.getString(R.string.en_tips_147)
            }
        }
        val lp = holder.itemView.layoutParams

//        数据过滤,把滑行类型是REST休息的隐藏掉
        if (list[position].post == "REST休息") {
            lp.height = 0
            lp.width = 0
            holder.itemView.visibility = View.GONE
        } else {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            holder.itemView.visibility = View.VISIBLE
        }
        if (list[position].post != "REST休息") {
            holder.tvTips1.text = list[position].number
        } else {
            holder.tvTips1.text = ""
        }

        // A stroke count that doesn't parse as an integer counts as 0.
        val strokes = list[position].strokeNum.toIntOrNull() ?: 0
//        游泳时间
        val timeS: Int
        val timeM: Int
        val timeH: Int
        var time = 0
        val timeFields = list[position].time.toString().split(":")
        // Only a three-part H:M:S time on a row that is neither rest nor DR yields a total; other
        // rows show an empty number, and time stays 0. toInt throws if a field isn't numeric.
        if (timeFields.size == 3 && list[position].post != "REST休息" && list[position].post != "DR训练") {
            timeH = timeFields[0].toInt()
            timeM = timeFields[1].toInt()
            timeS = timeFields[2].toInt()
            // Hours become minutes and strokes are added, e.g. "01:20:30" with 10 strokes gives 60
            // + 20 + 10 = 90; the seconds field plays no part.
            time = timeH * 60 + timeM + strokes
            holder.tvNum.text = time.toString()
        } else {
            holder.tvNum.text = ""
        }

        holder.seekBar.max = max
        holder.seekBar.progress = time
        // In the example above the secondary bar reaches 80 while the primary reaches 90, so the
        // gap shows the stroke share.
        holder.seekBar.secondaryProgress = time - strokes
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

}
