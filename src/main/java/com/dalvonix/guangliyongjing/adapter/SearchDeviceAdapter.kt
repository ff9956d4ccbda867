/*
 * Shows BLE scan results as RecyclerView rows, reusing the item_my_device layout but filling only
 * tvDeviceName with each Device's name and address. A row tap passes its index to the listener
 * from setOnItemClickListener, which must be set before rows can be tapped.
 */
package com.dalvonix.guangliyongjing.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.wandersnail.ble.Device
import com.dalvonix.guangliyongjing.R

class SearchDeviceAdapter(private var list: MutableList<Device>, private var context: Context) : RecyclerView.Adapter<SearchDeviceAdapter.MyViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        var tvDeviceName: TextView? = itemView.findViewById(R.id.tvDeviceName)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_my_device, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Concatenation puts no space before the bracket and turns a null name into "null", so a
        // device without a name shows as "null(" plus its address and ")".
        holder.tvDeviceName!!.text = list[position].name + "(" + list[position].address+")"
        holder.itemView.setOnClickListener {
            onItemClickListener!!.onItemClick(position)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
