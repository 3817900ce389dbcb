/*
 * Displays one card per ProductSalesData entry, copying its product, brand, model, size, quantity
 * and amount into six text views of card_productsales. The holder looks up the views once when it
 * is created, and binding only assigns text.
 */
package com.fennelor.sales03

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ProductSalesAdapter( private val dataset: ArrayList<ProductSalesData>): RecyclerView.Adapter<ProductSalesAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemview = LayoutInflater.from(parent.context).inflate(R.layout.card_productsales, parent, false)
        return MyViewHolder(itemview)
    }

    /**
     * Each position is its own view type, so a fresh holder is inflated for every row rather than
     * reused.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * IDs equal positions; they only take effect if stable IDs are enabled, which this adapter
     * does not do.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount() = dataset.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.cproduct.text = dataset[position].cproduct
        holder.cbrand.text = dataset[position].cbrand
        holder.cmodel.text = dataset[position].cmodel
        holder.csize.text = dataset[position].csize
        // Quantity and amount are shown exactly as stored, with no number formatting.
        holder.nqty.text = dataset[position].nqty
        holder.namount.text = dataset[position].namount

    }
    class MyViewHolder(itemview: View):RecyclerView.ViewHolder(itemview)  {
        var cproduct: TextView = itemView.findViewById(R.id.tvProduct)
        var cbrand: TextView = itemView.findViewById(R.id.tvBrand)
        var cmodel: TextView = itemView.findViewById(R.id.tvModel)
        var csize: TextView = itemView.findViewById(R.id.tvSize)
        var nqty: TextView = itemView.findViewById(R.id.tvQty)
        var namount: TextView = itemView.findViewById(R.id.tvAmount)

    }

}
