/*
 * Lists saved devices as RecyclerView rows from a list of string maps, reading the keys type,
 * deviceName, deviceMac and status for each row. Taps on the row or on its rlDelete area go to the
 * two methods of the listener set through setOnItemClickListener. That listener must be set before
 * any tap, since both handlers use !!.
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
import com.dalvonix.guangliyongjing.R

class MyDeviceAdapter(private var list: MutableList<Map<String, String>>, private var context: Context) : RecyclerView.Adapter<MyDeviceAdapter.MyViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        var tvDeviceName: TextView? = itemView.findViewById(R.id.tvDeviceName)
        var ivStatus: ImageView? = itemView.findViewById(R.id.ivStatus)
        var rlDelete: RelativeLayout? = itemView.findViewById(R.id.rlDelete)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_my_device, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Type "1" puts the en_tips_362 string in the brackets instead of the MAC, so deviceName
        // "Pool" becomes "Pool  (" plus that string plus ")". Any other type, or no type key,
        // shows deviceMac in the brackets.
        if (list.get(position).get("type") == "1"){
            holder.tvDeviceName!!.text = "${list.get(position).get("deviceName")}  (${context.getString(R.string.en_tips_362)})"
        }else{
            holder.tvDeviceName!!.text = "${list.get(position).get("deviceName")}  (${list.get(position).get("deviceMac")})"
        }


        // A missing status key renders as "null" in the template, so only the exact value "t"
        // picks the jian icon and anything else shows add.
        if ("${list.get(position).get("status")}" == "t"){
            holder.ivStatus!!.setImageResource(R.mipmap.jian)
        }else{
            holder.ivStatus!!.setImageResource(R.mipmap.add)
        }

        holder.itemView.setOnClickListener {
            onItemClickListener!!.onItemClick(position)
        }
        holder.rlDelete!!.setOnClickListener {
            onItemClickListener!!.deleteClick(position)
        }

    }

    interface OnItemClickListener {
        fun deleteClick(position: Int)
        fun onItemClick(position: Int)
    }
}
