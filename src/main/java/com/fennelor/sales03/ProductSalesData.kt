/*
 * Holds six mutable String fields as one value with generated equality and copy.
 */
package com.fennelor.sales03

/**
 * nqty and namount are Strings too, so arithmetic requires parsing first.
 */
data class ProductSalesData (var cproduct: String, var cbrand: String, var cmodel: String, var csize: String, var nqty: String, var namount: String)
