/*
 * Handles the reply to a form request: on success it tags the form with the requested type, then
 * on the UI thread either warns that there is no form data or opens a FormDialog.
 */
package com.lanleza.androidmobility.activities

import android.widget.Toast

import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.fragments.FormDialog
import com.jetbrains.handson.mpp.mobile.Models.Form
import com.jetbrains.handson.mpp.mobile.http.Models.BaseResult

class FormDataResultHandler(
    private val formType: Form.FormType,
    private val activity: MainActivity,
    private val isStart: Boolean
) : (BaseResult<Form>?) -> Unit {
    override fun invoke(result: BaseResult<Form>?) {
        // A null reply, a code other than 10 or a missing form is ignored, with no message shown.
        if (result != null && result.code == 10 && result.result != null) {
            val form = result.result!!
            // The type id is set before the UI-thread block is queued, so the dialog receives the
            // already tagged form.
            form.formType = formType.id
            activity.runOnUiThread {
                if (form.groups.isEmpty()) {
                    Toast.makeText(
                        activity,
                        R.string.no_form_data,
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    val formDialog: FormDialog
                    // Creating and displaying Form Dialog
                    formDialog =
                        FormDialog.createInstance(
                            activity, form,
                            isStart
                        )
                    activity.showFragment(formDialog)
                }
            }
        }
    }

}
