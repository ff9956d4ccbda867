/*
 * Shows a list of comment entries in rows of the item_comment layout. Each row gets a round avatar
 * loaded by Glide from head_img, the author's nickname and address, the comment text, and a date
 * and time taken from create_time. onCreateViewHolder inflates a row, MyViewHolder finds its six
 * views once, and onBindViewHolder fills them from the entry at that position.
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
import com.dalvonix.guangliyongjing.bean.CommentBean
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Rows are read by index from this list, and getItemCount returns its size, so the adapter shows
 * the list's current contents.
 */
class CommentAdapter(private var list: List<CommentBean.DataBeanX.DataBean>, private var context: Context):
    RecyclerView.Adapter<CommentAdapter.MyViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // into() takes a non-null ImageView, so the nullable holder field is asserted.
        Glide.with(context).load(list[position].head_img).into(holder.ivHead!!)
        // Each text field is set on every bind, so a recycled holder never keeps the previous
        // comment's values.
        holder.tvName!!.text = list[position].user_nickname
        holder.tvAddress!!.text = list[position].address
        // create_time is split on commas. Three parts, such as "a,b,c", give date "a b" and time
        // "c". Two parts give date "a" and time "b"; any other form is shown whole as the date.
        val createTime = list[position].create_time.toString().split(",")
        if (createTime.size == 3) {
            holder.tvDate!!.text = createTime[0] + " " + createTime[1]
            holder.tvTime!!.text = createTime[2]
        } else if (createTime.size == 2) {
            holder.tvDate!!.text = createTime[0]
            holder.tvTime!!.text = createTime[1]
        } else {
            holder.tvDate!!.text = list[position].create_time.toString()
            holder.tvTime!!.text = ""
        }
        holder.tvContent!!.text = list[position].content
    }

    /**
     * The lookups run once per inflated row rather than on each bind. A missing id leaves a field
     * null, which the !! in onBindViewHolder turns into a NullPointerException.
     */
    class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var ivHead: CircleImageView? = itemView.findViewById(R.id.ivHead)
        var tvName: TextView? = itemView.findViewById(R.id.tvName)
        var tvDate: TextView? = itemView.findViewById(R.id.tvDate)
        var tvAddress: TextView? = itemView.findViewById(R.id.tvAddress)
        var tvTime: TextView? = itemView.findViewById(R.id.tvTime)
        var tvContent: TextView? = itemView.findViewById(R.id.tvContent)
    }
}
