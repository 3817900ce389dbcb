/*
 * Shows a list of bills as RecyclerView cards inflated from card_dailysales, filling each card's
 * three text views with the bill number, name and amount strings of the DailySalesData at that
 * position. The adapter reads the list it was given each time it binds, so the count and the cards
 * follow that list's current contents.
 */
package com.fennelor.sales03

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

class DailySalesAdapter (private val dataset:ArrayList<DailySalesData>):
    RecyclerView.Adapter<DailySalesAdapter.MyViewHolder>() {

        class MyViewHolder(itemview:View):RecyclerView.ViewHolder(itemview){
            var cbillno: TextView = itemView.findViewById(R.id.tvBillNo)
            var cname: TextView = itemView.findViewById(R.id.tvName)
            var namount: TextView = itemView.findViewById(R.id.tvAmount)
        }

        override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): MyViewHolder{
            // Passing the parent with attachToRoot false gives the card the parent's layout
            // params, while RecyclerView attaches the view itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.card_dailysales, parent,false)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.cbillno.text = dataset[position].cbillno
            holder.cname.text = dataset[position].cname
            holder.namount.text = dataset[position].namount
        }

        override fun getItemCount(): Int {
            return dataset.size
        }

        /**
         * An item's id is simply its position, so the same bill gets a different id if the list
         * order changes.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Every position is its own view type, so RecyclerView only reuses a holder for the same
         * position. The cards() test helper also passes this value when it creates a holder.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

    }
