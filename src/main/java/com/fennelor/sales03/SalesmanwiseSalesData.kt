/*
 * Holds one sales row's product, quantity and amount as display-ready strings.
 */
package com.fennelor.sales03

data class SalesmanwiseSalesData(var cproduct:String,var nqty:String,var namount:String)
