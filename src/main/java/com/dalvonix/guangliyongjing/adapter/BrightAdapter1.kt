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
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.utils.Arith

class BrightAdapter1(private val list: List<Map<String, String>>, private val context: Context) :
    RecyclerView.Adapter<BrightAdapter1.MyViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Called when RecyclerView needs a new [ViewHolder] of the given type to represent
     * an item.
     *
     *
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     *
     *
     * The new ViewHolder will be used to display items of the adapter using
     * [.onBindViewHolder]. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary [View.findViewById] calls.
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     *
     * @return A new ViewHolder that holds a View of the given view type.
     * @see .getItemViewType
     * @see .onBindViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_bright_1, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n", "UseCompatLoadingForColorStateLists")
    override fun onBindViewHolder(holder: MyViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val layoutParams = holder.itemView.layoutParams
        // Rows are recycled, so both branches must set visibility and size. A hidden "single" row
        // also gets zero size so it leaves no gap.
        if (list[position]["isShow"] == "f" && list[position]["type"] == "single") {
            holder.itemView.visibility = View.GONE
            layoutParams.height = 0
            layoutParams.width = 0
        } else {
            holder.itemView.visibility = View.VISIBLE
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            holder.itemView.visibility = View.VISIBLE
        }
        holder.itemView.layoutParams = layoutParams
        // Set on both branches so a recycled holder never keeps another row's background.
        if (list[position]["isBg"] == "f") {
            holder.llBg.setBackgroundColor(context.getColor(R.color.white))
        } else {
            holder.llBg.setBackgroundColor(context.getColor(R.color.item_bg))
        }
        // A missing "post" becomes the string "null" and falls to the blank label.
        val post = list[position]["post"].toString()
        when (post) {
            "FR自由泳" -> {
                holder.tvTips2.setText(context.getString(R.string.en_tips_148))
            }

            "BK仰泳" -> {
                holder.tvTips2.setText(context.getString(R.string.en_tips_149))
            }

            "DR训练" -> {
                holder.tvTips2.setText(context.getString(R.string.en_tips_151))
            }

            "BT蝶泳" -> {
                holder.tvTips2.setText(context.getString(R.string.en_tips_374))
            }

            "MX混合泳" -> {
                holder.tvTips2.setText(context.getString(R.string.en_tips_150))
            }

            "REST休息" -> {
                holder.tvTips2.setText(context.getString(R.string.en_tips_147))
            }

            "BR蛙泳" -> {
                holder.tvTips2.setText(context.getString(R.string.en_tips_355))
            }

            else -> {
                holder.tvTips2.setText("")
            }
        }

        // Rest rows show no number. Rest and drill rows show "--" for strokes and pace.
        if (post != "REST休息") {
            holder.tvTips1.text = list[position]["number"]
        } else {
            holder.tvTips1.text = ""
        }

        holder.tvTips3.text = list[position]["time"]
        if (post != "REST休息") {
            if (post != "DR训练") {
                holder.tvTips5.text = list[position]["strokeNum"]
            } else {
                holder.tvTips5.text = "--"
            }
        } else {
            holder.tvTips5.text ="--"
        }
        // Pace per 100 length units: per100 is 100 / lengthAll to 4 places, then timeAll is scaled
        // by it. For example, timeAll 90000 ms over lengthAll 50 gives 2.0 and 180000 ms, shown as
        // "03:00.00". A missing key throws at !!, and a non-numeric value throws
        // NumberFormatException.
        var per100: Double = Arith.div(100.0, list[position]["lengthAll"]!!.toInt(), 4)
        var paceMs = Arith.mul(list[position]["timeAll"]!!.toInt(), per100).toInt()
        // Split milliseconds into fields. For example, 3725120 ms gives 1 h, 2 min, 5 s and 120
        // ms, shown as the hundredths "12".
        var timeHour = paceMs / 1000 / 60 / 60
        var afterHours = paceMs - timeHour * 1000 * 60 * 60
        var timeMins = afterHours / 1000 / 60
        var afterMinutes = afterHours - timeMins * 1000 * 60
        var timeSecond = afterMinutes / 1000
        var timeHundredths = (afterMinutes - timeSecond * 1000) / 10
        var timeHourStr = if (timeHour < 10) "0$timeHour" else "$timeHour"
        var timeMinsStr = if (timeMins < 10) "0$timeMins" else "$timeMins"
        var timeSecondStr = if (timeSecond < 10) "0$timeSecond" else "$timeSecond"
        var timeHundredthsStr = if (timeHundredths < 10) "0$timeHundredths" else "$timeHundredths"
        if (post != "REST休息") {
            if (post != "DR训练") {
                // The hour field appears only when the pace is over 60 * 60 * 1000 ms. Otherwise
                // the format is mm:ss.hh.
                if (paceMs > 60 * 60 * 1000) {
                    holder.tvTips4.text = "$timeHourStr:$timeMinsStr:$timeSecondStr.$timeHundredthsStr"
                } else {
                    holder.tvTips4.text = "$timeMinsStr:$timeSecondStr.$timeHundredthsStr"
                }
            } else {
                holder.tvTips4.text = "--"
            }
        } else {
            holder.tvTips4.text = "--"
        }

        // Only "more" rows show the expand icon. "close" shows the bottom icon, and any other
        // status shows the top icon.
        if (list[position]["type"]=="more"){
            holder.ivStatus.visibility = View.VISIBLE
            if (list[position]["status"]=="close"){
                holder.ivStatus.setImageResource(R.mipmap.bottom_icon)
            }else {
                holder.ivStatus.setImageResource(R.mipmap.top_icon)
            }
        }else {
            holder.ivStatus.visibility = View.GONE
        }
        // The position is captured at bind time. setOnItemClickListener must be called before any
        // row is clicked, or !! throws.
        holder.itemView.setOnClickListener {
            onItemClickListener!!.onItemClick(position)
        }
    }

    /**
     * Caches the row's views once per holder. The typed fields throw if item_bright_1 lacks these ids.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTips1: TextView =
            itemView.findViewById(R.id.tvTips1)
        var tvTips2: TextView =
            itemView.findViewById(R.id.tvTips2)
        var tvTips3: TextView =
            itemView.findViewById(R.id.tvTips3)
        var tvTips4: TextView =
            itemView.findViewById(R.id.tvTips4)
        var tvTips5: TextView = itemView.findViewById(R.id.tvTips5)
        var ivStatus: ImageView = itemView.findViewById(R.id.ivStatus)
        var llContent = itemView.findViewById<LinearLayout>(R.id.llContent)
        var llBg = itemView.findViewById<LinearLayout>(R.id.llBg)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Always formats as hh:mm:ss.hh, even below one hour. For example, 3725120 ms gives
     * "01:02:05.12".
     */
    private fun changeTime(num: Long): String {
        var time: String? = null
        var totalSeconds = num / 1000
        var timeHour = totalSeconds / 60 / 60
        var afterHours = num - timeHour * 60 * 60 * 1000
        var timeMins = afterHours / 1000 / 60
        var afterMinutes = afterHours - timeMins * 60 * 1000
        var timeSecond = afterMinutes / 1000
        var timeHundredths = (afterMinutes - timeSecond * 1000) / 10
        var timeHourStr = if (timeHour < 10) "0$timeHour" else "$timeHour"
        var timeMinsStr = if (timeMins < 10) "0$timeMins" else "$timeMins"
        var timeSecondStr = if (timeSecond < 10) "0$timeSecond" else "$timeSecond"
        var timeHundredthsStr = if (timeHundredths < 10) "0$timeHundredths" else "$timeHundredths"
        time = "$timeHourStr:$timeMinsStr:$timeSecondStr.$timeHundredthsStr"
        return time
    }

    /**
     * Formats as mm:ss.hh: the first field holds whole minutes and the second holds seconds. For
     * example, 125340 ms gives "02:05.34".
     */
    private fun changeTime2(num: Long): String {
        var time: String? = null
        var totalSeconds = num / 1000
        var timeMins = totalSeconds / 60
        var afterMinutes = num - timeMins * 60 * 1000
        var timeSecond = afterMinutes / 1000
        var timeHundredths = (afterMinutes - timeSecond * 1000) / 10
        var timeMinsStr = if (timeMins < 10) "0$timeMins" else "$timeMins"
        var timeSecondStr = if (timeSecond < 10) "0$timeSecond" else "$timeSecond"
        var timeHundredthsStr = if (timeHundredths < 10) "0$timeHundredths" else "$timeHundredths"
        time = "$timeMinsStr:$timeSecondStr.$timeHundredthsStr"
        return time
    }
}
