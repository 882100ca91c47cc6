package com.teltalia.whitelabel.features.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.R.id as ViewIds
import com.teltalia.whitelabel.R.styleable as Styleable

/**
 * View that represents a section of acknowledgements for open source licenses. It includes the project name, copyright
 * and license type.
 */
class AcknowledgementView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        orientation = LinearLayout.VERTICAL
        // Inflating with this view as the root attaches the children here, so it must run before
        // the findViewById calls below.
        View.inflate(context, R.layout.view_acknowledgement, this)

        val array = context.obtainStyledAttributes(attrs, Styleable.AcknowledgementView)
        // Styleable indices: 0 = copyright, 1 = license type, 2 = project name
        val projectName = array.getString(2)
        val copyright = array.getString(0)
        // The attribute is used as an index into values(), and a missing attribute gives 0, the
        // first entry; any value outside the range of entries throws when the view is inflated.
        val licenseType = LicenseType.values()[array.getInt(1, 0)]

        val projectNameView = findViewById<TextView>(ViewIds.project_name)
        projectNameView.text = projectName

        val copyrightView = findViewById<TextView>(ViewIds.copyright)
        copyrightView.text = copyright

        val licenseTextView = findViewById<TextView>(ViewIds.license)
        licenseTextView.text = licenseType.licenseText

        // Recycled only after the last read, since the array must not be read after it is
        // recycled.
        array.recycle()
    }

    /**
     * Represents the type of license text to be included in the generated view.
     */
    enum class LicenseType(val licenseText: String) {
        Apache("Licensed under the Apache License, Version 2.0 (the \"License\");" +
                " you may not use this file except in compliance with the License." +
                " You may obtain a copy of the License at " +
                "\n\nhttp://www.apache.org/licenses/LICENSE-2.0\n\n" +
                "Unless required by applicable law or agreed to in writing, software" +
                " distributed under the License is distributed on an \"AS IS\" BASIS," +
                " WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or" +
                " implied. See the License for the specific language governing" +
                " permissions and limitations under the License.);")
    }
}
