/*
 * Holds one stock row's descriptive fields and two quantities as strings.
 */
package com.fennelor.sales03

data class StockViewData(var cproduct:String,var cbrand:String,var cmodel:String,
                         var csize:String,var npqty:String,var nqty:String)
