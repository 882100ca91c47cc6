/*
 * create builds the dialog, titles it and points it at the SDK's URL; the init block has already
 * made it cancelable with a Close button.
 */
package com.teltalia.whitelabel.features.analytics

import android.content.Context
import android.content.DialogInterface
import com.app.pending.NielsenSdk
import com.teltalia.whitelabel.common.dialog.BaseWebDialog

/**
 * Shows the measurement SDK's opt-out page.
 */
class PrivacyPolicyDialog(context: Context) : BaseWebDialog(context) {
    companion object Factory {
        fun create(ctx: Context, analytics: NielsenSdk): PrivacyPolicyDialog {
            return PrivacyPolicyDialog(ctx).apply {
                setTitle("Privacy Policy")
                // The URL is read from the SDK each time a dialog is created.
                setUrl(analytics.userOptOutURLString())
            }
        }
    }

    init {
        setCancelable(true)
        setButton(DialogInterface.BUTTON_NEGATIVE, "Close", DialogInterface.OnClickListener { _, _ -> cancel() })
    }
}
