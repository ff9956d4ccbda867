/*
 * Renders a user's swim history records as RecyclerView rows inflated from item_my_swim. Each bind
 * fills the avatar, nickname, place and time text from the record itself. The swim time, speed,
 * calories and date come from its nested info object, followed by the comment and like counts. The
 * adapter holds the caller's list directly, so changes to it need a notify call to show.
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
import com.dalvonix.guangliyongjing.bean.MySwimBean
import de.hdodenhof.circleimageview.CircleImageView

class MySwimHistoryAdapter(private var list: MutableList<MySwimBean.DataBeanX.DataBean>, private var context: Context) : RecyclerView.Adapter<MySwimHistoryAdapter.MyViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Holds the ten views looked up once when the row is inflated, so binding does not search the
     * layout again. A view id missing from item_my_swim leaves its field null, and the matching !!
     * in onBindViewHolder throws.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        var ivHead : CircleImageView? = itemView.findViewById(R.id.ivHead)
        var  tvName : TextView? =itemView.findViewById(R.id.tvName)
        var tvPlace : TextView? = itemView.findViewById(R.id.tvPlace)
        var tvContent : TextView? = itemView.findViewById(R.id.tvContent)
        var tvTime : TextView? = itemView.findViewById(R.id.tvTime)
        var tvSpeed : TextView? = itemView.findViewById(R.id.tvSpeed)
        var tvConsume : TextView? = itemView.findViewById(R.id.tvConsume)
        var tvDate : TextView? = itemView.findViewById(R.id.tvDate)
        var tvPlNum : TextView? = itemView.findViewById(R.id.tvPlNum)

        var tvScNum : TextView? = itemView.findViewById(R.id.tvScNum)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MySwimHistoryAdapter.MyViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_my_swim, parent, false)
        return MySwimHistoryAdapter.MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MySwimHistoryAdapter.MyViewHolder, position: Int) {

        // If head_img is null, toString() yields "null", which is not empty. An empty string
        // clears the recycled row's avatar instead of loading one.
        val imgUrl = list[position].head_img.toString()
        if (imgUrl.isNotEmpty()){
            Glide.with(context).load(imgUrl).into(holder.ivHead!!)
        } else {
            Glide.with(context).clear(holder.ivHead!!)
        }
        // toString() turns a null nickname or place into the text "null" rather than an empty
        // line.
        holder.tvName!!.text = list[position].user_nickname.toString()
        holder.tvPlace!!.text= list[position].place.toString()
        holder.tvContent!!.text = list[position].time_str
        holder.tvTime!!.text = list[position].info.swim_time_format
        holder.tvSpeed!!.text = "${list[position].info.swim_speed}"
        // Calories get a bare "cal" suffix, so swim_cal 120 shows as "120cal".
        holder.tvConsume!!.text= "${list[position].info.swim_cal}cal"
        holder.tvDate!!.text= list[position].info.create_time

        // tvPlNum shows comments_number and tvScNum shows like_number, each turned into text by
        // the template.
        holder.tvPlNum!!.text = "${list[position].comments_number}"
        holder.tvScNum!!.text= "${list[position].like_number}"


    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
