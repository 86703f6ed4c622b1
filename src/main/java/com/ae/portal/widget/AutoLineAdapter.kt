/*
 * Each row shows the line's number and time in seconds, then a grade, then a current marker if it
 * is the line in use, and optionally the host. Rows are built fresh on every call, without reusing
 * convertView. The best URL is worked out once, from the list passed in.
 */
package com.ae.portal.widget

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.ae.portal.R
import com.ae.portal.datamodel.AutoLineData
import com.ae.portal.datamodel.fastest

/**
 * Lists timed lines in the given order, labelled as ConnectionPickerAdapter labels its rows.
 */
class AutoLineAdapter(
    private val context: Context,
    private val lines: List<AutoLineData>,
    private val currentUrl: String
) : BaseAdapter() {
    private var showLineInfo = false
    /**
     * Null when fastest gives no line, and then no row is graded best.
     */
    private val bestUrl = lines.fastest()?.url

    fun setShowLineInfo(showLineInfo: Boolean) {
        this.showLineInfo = showLineInfo
    }

    override fun getCount(): Int = lines.size

    override fun getItem(position: Int): Any = lines[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val text = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
        val line = lines[position]
        // A speed of -1 for a line that did not answer gives -0.001 s, which falls below the poor
        // threshold.
        val seconds = line.speed / 1000.0
        // A display name that is not a number falls back to the row position plus one.
        text.text = context.getString(R.string.route_profile, line.displayName.toIntOrNull() ?: (position + 1), seconds)
        text.setTextColor(Color.DKGRAY)
        text.append("  ")
        text.append(
            context.getString(
                when {
                    // Poor is checked first, so a line taking 1.5 s is graded poor even if it is
                    // the best one; 0.32 s is graded best or good.
                    seconds >= 1.0 -> R.string.route_poor
                    // The URL match ignores case.
                    line.url.equals(bestUrl, ignoreCase = true) -> R.string.route_best
                    else -> R.string.route_good
                }
            )
        )
        // A prefix match either way marks the row, so a URL that differs only by a trailing path
        // still counts as current; an empty currentUrl marks nothing.
        if (currentUrl.isNotEmpty() && (line.url.startsWith(currentUrl) || currentUrl.startsWith(line.url))) {
            text.setTextColor(Color.BLUE)
            text.append("  ")
            text.append(context.getString(R.string.route_current))
        }
        if (showLineInfo) {
            text.append("\n" + line.url.replace("https://", ""))
        }
        return text
    }
}
