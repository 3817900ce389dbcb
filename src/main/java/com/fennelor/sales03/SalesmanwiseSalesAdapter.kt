/*
 * Shows per-product sales rows in a RecyclerView, one card each with product, quantity and amount
 * text. RecyclerView reads getItemCount, inflates cards in onCreateViewHolder and fills them in
 * onBindViewHolder from the list given to the constructor. That list is read at bind time, so
 * changes to it appear only after the adapter is notified.
 */
package com.fennelor.sales03

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

class SalesmanwiseSalesAdapter (private val dataset:ArrayList<SalesmanwiseSalesData>): // Pass data as Args
    RecyclerView.Adapter<SalesmanwiseSalesAdapter.MyViewHolder>() {

        /**
         * Finds the three TextViews once per inflated card, so later binds reuse them without
         * searching the view tree.
         */
        class MyViewHolder(itemview:View):RecyclerView.ViewHolder(itemview){ // To Cast the card's components to be value assigned later
            var cproduct: TextView = itemView.findViewById(R.id.tvCSMWSProduct)
            var nqty: TextView = itemView.findViewById(R.id.tvCSMWSQty)
            var namount: TextView = itemView.findViewById(R.id.tvCSMWSAmount)

        }

        override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): MyViewHolder{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.card_salesmanwisesales, parent,false) //Inflate the xml card layout to display in adapter
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.cproduct.text = dataset[position].cproduct
            holder.nqty.text = dataset[position].nqty
            holder.namount.text = dataset[position].namount
        }

        override fun getItemCount(): Int {
            return dataset.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
        /**
         * Each position reports its own view type, so a recycled card is reused only for the same
         * position.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

    }
