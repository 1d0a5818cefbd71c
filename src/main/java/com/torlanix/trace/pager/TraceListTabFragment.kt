/*
 * A placeholder page whose whole view is one TextView built in code, showing the class name as
 * fixed text, with no layout inflated.
 */
package com.torlanix.trace.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/** A plain page that shows its name. */
class TraceListTabFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = "TraceListTabFragment" }
}
