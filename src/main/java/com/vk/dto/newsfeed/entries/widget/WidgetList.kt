package com.vk.dto.newsfeed.entries.widget

import android.os.Bundle
import com.vk.dto.common.Image
import com.vk.dto.common.ImageSize
import org.json.JSONObject

class WidgetList {
    /** One row of a list widget, as the feed delivers it; absent fields are empty. */
    class Item(json: JSONObject) {
        val title: String = json.optString("title")
        val subtitle: String = json.optString("subtitle")
        val age: String = json.optString("age")
        val time: String = json.optString("time")
        val text: String = json.optString("text")
        val actionText: String = json.optString("action_text")
        val actionLink: String = json.optString("action_link")
        /** Extras for the screen the link opens. */
        val actionParams = Bundle()
        /**
         * Only the sizes are kept, and the list is empty without "images". getImage picks the
         * nearest either way: with 200 and 600, asking 350 gives 200 (off by 150, not 250).
         */
        private val images = json.optJSONArray("images")?.let { Image(it).sizes } ?: emptyList()

        /**
         * Must stay below actionParams, since initialisers and init blocks run in declaration
         * order.
         */
        init {
            // Every param is put as a string under its own key. Without "action_params" the bundle
            // stays empty.
            json.optJSONObject("action_params")?.let { p -> p.keys().forEach { actionParams.putString(it, p.getString(it)) } }
        }

        /** The image size closest to that width, or null without images. */
        fun getImage(width: Int): ImageSize? = images.minByOrNull { Math.abs(it.width - width) }
    }
}
