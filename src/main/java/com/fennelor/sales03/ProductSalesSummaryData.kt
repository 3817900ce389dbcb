/*
 * Holds one summary row, with quantity and amount kept as display strings.
 */
package com.fennelor.sales03

data class ProductSalesSummaryData(
    var cproduct: String,
    var nqty : String,
    var namount : String,

) {
}
