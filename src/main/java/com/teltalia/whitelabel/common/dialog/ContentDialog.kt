/*
 * Builds a cancellable web dialog with a Close button. The factory checks the content's prefix to
 * decide whether it is loaded as a URL or shown as inline HTML.
 */
package com.teltalia.whitelabel.common.dialog

import android.content.Context
import android.content.DialogInterface
import com.teltalia.whitelabel.common.util.normalizeScheme

class ContentDialog(context: Context) : BaseWebDialog(context) {
    companion object Factory {
        fun create(ctx: Context, title: String, content: String): ContentDialog {
            return ContentDialog(ctx).apply {
                setTitle(title)
                if (content.startsWith("http") || content.startsWith("file")) setUrl(content.normalizeScheme()) else setHtml(content)
            }
        }
    }

    init {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        setButton(DialogInterface.BUTTON_NEGATIVE, "Close", DialogInterface.OnClickListener { _, _ -> cancel() })
    }
}
