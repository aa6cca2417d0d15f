/*
 * Builds one list row per VideoEnvironment, with address and username stacked on the left and a
 * delete icon on the right. The adapter and ArrayAdapter share the same environments list, so a
 * delete click changes the data the list view shows and then hands the removed entry to the
 * onDelete callback.
 */
package com.galdetix.android.vatak.presentationlayer.dashboard

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.galdetix.android.vatak.datalayer.models.VideoEnvironment

class EnvironmentAdapter(context: Context, private val environments: ArrayList<VideoEnvironment>, val onDelete: (VideoEnvironment) -> Unit) : ArrayAdapter<VideoEnvironment>(context, 0, environments) {

    /**
     * A new row is built on every call, and convertView is never reused.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createViewFromResource(position)
    }

    private fun createViewFromResource(position: Int): View {
        val environment = environments[position]
        val mainContainer = LinearLayout(context)
        val leftContainer = LinearLayout(context)

        mainContainer.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        mainContainer.orientation = LinearLayout.HORIZONTAL
        // These padding and margin numbers are raw pixels, not dp.
        mainContainer.setPadding(0, 24, 0, 24)

        // A weight of 1 makes the text column take the spare width, which pushes the delete icon
        // to the right edge.
        val leftLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
        leftLayoutParams.marginStart = 24
        leftContainer.layoutParams = leftLayoutParams
        leftContainer.orientation = LinearLayout.VERTICAL

        val address = TextView(context)
        address.textSize = 18f
        address.text = environment.address

        val username = TextView(context)
        username.textSize = 16f
        username.text = environment.username

        val deleteButton = ImageView(context)
        deleteButton.setPadding(16, 16, 16, 16)
        deleteButton.setImageResource(android.R.drawable.ic_menu_delete)
        // The entry is removed first and notifyDataSetChanged follows, so the list redraws without
        // it. onDelete then gets the entry captured when this row was built.
        deleteButton.setOnClickListener {
            environments.removeAt(position)
            notifyDataSetChanged()
            onDelete(environment)
        }

        leftContainer.addView(address)
        leftContainer.addView(username)
        mainContainer.addView(leftContainer)
        mainContainer.addView(deleteButton)
        return mainContainer
    }
}
