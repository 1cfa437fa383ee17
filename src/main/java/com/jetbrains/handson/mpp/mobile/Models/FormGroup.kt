/*
 * Serializable container of form fields: `info` holds header fields and `items` holds lists of
 * fields. The getters pick entries by form type id, and `setValue` writes values into the stored
 * fields.
 */
package com.jetbrains.handson.mpp.mobile.Models

import kotlinx.serialization.Serializable

@Serializable
class FormGroup {

    var info : ArrayList<FormField> = arrayListOf<FormField>()
    var items : ArrayList<ArrayList<FormField>> = arrayListOf<ArrayList<FormField>>()

    /**
     * DEFAULT and PUMP both return the first inner list itself; any other type id, or an empty
     * `items`, gives a new empty list.
     */
    fun getItemsForForm(frmType : Int): ArrayList<FormField> {
        if (items.size < 1){
            return arrayListOf()
        }
        return if (frmType == Form.FormType.DEFAULT.id) {
            items[0]
        } else if (frmType == Form.FormType.PUMP.id) {
            items[0]
        } else {
            arrayListOf()
        }

    }


    fun getInfoForForm(frmType : Int): FormField? {
        if (info.size < 1){
            return null
        }
        return if (frmType == Form.FormType.DEFAULT.id) {
            info[0]
        } else if (frmType == Form.FormType.PUMP.id) {
            info[0]
        } else {
            null
        }
    }

    /**
     * Each field whose id matches, in every inner list, gets the same ValueObject; if no id
     * matches, nothing changes.
     */
    fun setValue(id: Int, value : ValueObject){
        items.forEach { list ->
            list.forEach { formField ->
                if (formField.id == id) {
                    formField.values = value
                }
            }
        }
    }
}
