package com.fennelor.sales03

/**
 * One bill: bill no, customer name and amount, plain strings shown as-is.
 */
data class DailySalesData(var cbillno:String,var cname:String,var namount:String)
