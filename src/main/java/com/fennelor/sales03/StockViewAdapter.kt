/*
 * Shows stock rows in a RecyclerView, each card listing product, brand, model, size and two
 * quantities. onCreateViewHolder inflates card_stockview, and its holder finds the six TextViews
 * once. onBindViewHolder then copies the StockViewData strings at that position into them.
 * getItemCount follows the size of the list passed in, which the adapter keeps and reads at bind
 * time.
 */
package com.fennelor.sales03

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

class StockViewAdapter (private val dataset:ArrayList<StockViewData>): // Pass data as Args
    RecyclerView.Adapter<StockViewAdapter.MyViewHolder>() {

        class MyViewHolder(itemview:View):RecyclerView.ViewHolder(itemview){ // To Cast the card's components to be value assigned later
            var cproduct: TextView = itemView.findViewById(R.id.tvSVProduct)
            var cbrand: TextView = itemView.findViewById(R.id.tvSVBrand)
            var cmodel: TextView = itemView.findViewById(R.id.tvSVModel)
            var csize: TextView = itemView.findViewById(R.id.tvSVSize)
            var npqty: TextView = itemView.findViewById(R.id.tvSVPQty)
            var nqty: TextView = itemView.findViewById(R.id.tvSVQty)
        }

        override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): MyViewHolder{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.card_stockview, parent,false) //Inflate the xml card layout to display in adapter
            return MyViewHolder(view)
        }

        /**
         * Strings are copied as they are, with no formatting. If the list shrinks without a notify
         * call, a position past its end makes dataset[position] throw.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.cproduct.text = dataset[position].cproduct
            holder.cbrand.text = dataset[position].cbrand
            holder.cmodel.text = dataset[position].cmodel
            holder.csize.text = dataset[position].csize
            holder.npqty.text = dataset[position].npqty
            holder.nqty.text = dataset[position].nqty
        }

        override fun getItemCount(): Int {
            return dataset.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
        /**
         * Returning the position gives every row a separate view type, so rows 0 and 1 never share
         * a recycled card. onCreateViewHolder ignores viewType and inflates the same layout for
         * all of them.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

    }
