/*
 * Binds each MenuData name to a button and reports taps to a MenuArray listener, which
 * MenuActivity implements. onBindViewHolder attaches a click handler to each row, and the holder's
 * initialize forwards the label together with the holder's current adapter position.
 */
package com.fennelor.sales03

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView

class MenuAdapter( private val dataset: ArrayList<MenuData>,var ClickListener: MenuArray ): RecyclerView.Adapter<MenuAdapter.MyViewHolder>() {
    var MenuName = ""
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemview = LayoutInflater.from(parent.context).inflate(R.layout.card_menu, parent, false)
        return MyViewHolder(itemview)
    }

    /**
     * Returning the position gives every row its own view type, so holders are never recycled
     * between rows.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount() = dataset.size
    interface MenuArray {
        fun MenuClick(item: String,position: Int)
    }
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.cname.text = dataset[position].cname
        holder.cname.setOnClickListener {
            // Keeps the last tapped label in MenuName.
            MenuName = dataset[position].cname
            holder.initialize(MenuName, ClickListener)
        }
    }

    class MyViewHolder(itemview: View):RecyclerView.ViewHolder (itemview)  {
        var cname: Button = itemView.findViewById(R.id.btSelect)
        fun initialize(item: String, action: MenuArray){
            action.MenuClick(item, adapterPosition)
        }
    }
}
