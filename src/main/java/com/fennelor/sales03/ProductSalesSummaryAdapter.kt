/*
 * Shows product sales summaries in a RecyclerView: onCreateViewHolder inflates one card per row,
 * MyViewHolder looks up its three text views once, and onBindViewHolder copies the product,
 * quantity and amount strings of the item at that position into them. The list is read by index on
 * every bind, so the adapter must be notified when it changes.
 */
package com.fennelor.sales03

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

class ProductSalesSummaryAdapter (private val dataset : ArrayList<ProductSalesSummaryData>) : RecyclerView.Adapter<ProductSalesSummaryAdapter.MyViewHolder>()
{

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.card_productsalessummary, parent, false)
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
     * Each position reports its own view type, so a holder is only reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class MyViewHolder (itemview : View) : RecyclerView.ViewHolder(itemview)
    {
        var cproduct : TextView = itemView.findViewById(R.id.tvCPSSProduct)
        var nqty : TextView = itemView.findViewById(R.id.tvCPSSQty)
        var namount : TextView = itemView.findViewById(R.id.tvCPSSAmount)

    }
}
