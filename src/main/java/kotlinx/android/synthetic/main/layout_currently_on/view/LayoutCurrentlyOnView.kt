// Written by hand in place of the kotlin-android-extensions plugin (which cannot run under the
// Maven build): the views of layout layout_currently_on that CurrentlyOnView uses, looked up in
// a View holding that layout. As with the plugin, the type is a platform type.
package kotlinx.android.synthetic.main.layout_currently_on.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.teltalia.WFMZ.R

val View.currently_on_content_image
    get() = ImageView::class.java.cast(findViewById<View>(R.id.currently_on_content_image))

val View.currently_on_sponsor_image
    get() = ImageView::class.java.cast(findViewById<View>(R.id.currently_on_sponsor_image))

val View.currently_on_program_times
    get() = TextView::class.java.cast(findViewById<View>(R.id.currently_on_program_times))

val View.currently_on_program
    get() = TextView::class.java.cast(findViewById<View>(R.id.currently_on_program))
