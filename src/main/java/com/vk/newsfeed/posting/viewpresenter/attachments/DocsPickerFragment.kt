/*
 * Lists the documents of the owner given in the arguments, requesting docs.get with the offset and
 * count that doLoadData receives and passing the items to onDataLoaded. Each document shows as a
 * padded text row with its title. Tapping a row sets RESULT_OK with the document's JSON under
 * "doc" and finishes the activity, and AttachmentsPostingPresenter parses that JSON back into a
 * DocumentAttachment.
 */
package com.vk.newsfeed.posting.viewpresenter.attachments

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.api.SimpleCallback
import com.dalsaza.lite.fragments.CardRecyclerFragment
import com.vk.api.base.ApiRequest
import com.vk.core.util.Screen
import org.json.JSONObject

/** The documents of owner_id (docs.get), page by page; a tap hands one back as the result ("doc", its JSON). */
class DocsPickerFragment : CardRecyclerFragment<JSONObject>(50) {
    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // Rows are plain TextViews built in code with 16dp side and 12dp vertical padding; no
        // layout is inflated.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context).apply {
            setPadding(Screen.dp(16f), Screen.dp(12f), Screen.dp(16f), Screen.dp(12f))
        }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val doc = data[position]
            (holder.itemView as TextView).text = doc.optString("title")
            holder.itemView.setOnClickListener {
                // The whole JSON object is returned, and the editor rebuilds the attachment from
                // it.
                activity!!.setResult(Activity.RESULT_OK, Intent().putExtra("doc", doc.toString()))
                activity!!.finish()
            }
        }

        override fun getItemCount() = data.size
    }

    override fun getAdapter() = adapter

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        setTitle(R.string.posting_docs)
        // Loading starts as soon as the fragment attaches, before its view exists.
        loadData()
    }

    override fun doLoadData(offset: Int, count: Int) {
        ApiRequest<JSONObject>("docs.get").param("owner_id", arguments!!.getInt("owner_id")).param("offset", offset).param("count", count)
            .setCallback(object : SimpleCallback<JSONObject>(this) {
                override fun onSuccess(result: JSONObject) {
                    val items = result.getJSONArray("items")
                    onDataLoaded(List(items.length()) { items.getJSONObject(it) })
                }
            }).exec()
    }
}
