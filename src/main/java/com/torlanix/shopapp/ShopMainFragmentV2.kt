/*
 * A placeholder fragment whose whole view is one TextView showing the class name as fixed text.
 */
package com.torlanix.shopapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/** A plain page that shows its name. */
class ShopMainFragmentV2 : Fragment() {
    /**
     * Container and saved state are ignored.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = "ShopMainFragmentV2" }
}
