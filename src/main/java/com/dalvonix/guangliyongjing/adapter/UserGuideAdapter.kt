/*
 * Renders a guide list of titles with HTML content from string maps, showing the content only for
 * entries whose "status" is "t". Tapping a title reports its position to the listener. This
 * adapter never changes "status" itself, so showing or hiding content depends on the caller
 * updating the map and rebinding.
 */
package com.dalvonix.guangliyongjing.adapter

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvonix.guangliyongjing.R
import com.zzhoujay.richtext.RichText

class UserGuideAdapter(private val list: MutableList<MutableMap<String, String>>, private val context: Context) :
    RecyclerView.Adapter<UserGuideAdapter.MyViewHolder>() {
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_user_guide, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvTitle!!.text = list[position]["title"]


        val content = list[position]["content"]
        // Lets links inside the rendered HTML respond to taps in the TextView.
        holder.tvContent!!.movementMethod = LinkMovementMethod.getInstance()
        // The RichText cache directory is initialised on every bind, always before fromHtml
        // renders into tvContent.
        RichText.initCacheDir(context)
        RichText.fromHtml(content).into(holder.tvContent)

        // Only the exact string "t" shows the content. Any other value, including a missing key,
        // hides it, although the HTML has already been rendered.
        if (list[position]["status"] == "t") {
            holder.tvContent!!.visibility = View.VISIBLE
        } else {
            holder.tvContent!!.visibility = View.GONE
        }

        // Only the title row takes clicks, so taps on the shown content do not reach the listener.
        holder.llTitle!!.setOnClickListener {
            onItemClickListener!!.onItemClick(position)
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llTitle: LinearLayout? = itemView.findViewById(R.id.llTitle)
        var tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        var ivStatus: ImageView? = itemView.findViewById(R.id.ivStatus)
        var tvContent: TextView? = itemView.findViewById(R.id.tvContent)
    }
}
