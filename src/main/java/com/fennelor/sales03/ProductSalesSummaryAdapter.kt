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


        val cproduct = holder.cproduct
        val npqty = holder.nqty
        // This holds the amount view, while npqty holds the quantity view.
        val nqty = holder.namount

        cproduct.text = dataset[position].cproduct
        npqty.text = dataset[position].nqty
        nqty.text = dataset[position].namount

    }

    override fun getItemCount(): Int {
         return dataset.size
    }

    override fun getItemId(position: Int): Long {
       return position.toLong()
    }

    /**
     * Each position gets its own view type, so a holder is only reused for that same row;
     * onCreateViewHolder still inflates one layout for every type.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class MyViewHolder (itemview : View) : RecyclerView.ViewHolder(itemview)
    {
        /**
         * These casts throw if the layout lacks these ids or they are not TextViews.
         */
        var cproduct : TextView = itemView.findViewById<View>(R.id.tvCPSSProduct) as TextView
        var nqty : TextView = itemView.findViewById<View>(R.id.tvCPSSQty) as TextView
        var namount : TextView = itemView.findViewById<View>(R.id.tvCPSSAmount) as TextView

    }
}
