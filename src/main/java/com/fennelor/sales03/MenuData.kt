/*
 * Holds one menu entry's label, shown on its button.
 */
package com.fennelor.sales03

data class MenuData (
    var cname:String
)
