package com.vk.api.masks

import com.vk.api.base.ApiRequest
import com.vk.dto.masks.Mask
import com.vk.dto.masks.MasksCatalogItem
import com.vk.dto.masks.masksOf
import org.json.JSONObject

/** The masks catalog: its sections, each with its masks. */
class MasksGetCatalog : ApiRequest<ArrayList<MasksCatalogItem>>("masks.getCatalog") {
    override fun parse(root: JSONObject): ArrayList<MasksCatalogItem> =
        root.getJSONArray("response").let { a -> (0 until a.length()).mapTo(ArrayList()) { MasksCatalogItem(a.getJSONObject(it)) } }
}

/** The masks offered in video calls. */
class MasksGetVoipCatalog : ApiRequest<MutableList<Mask>>("masks.getVoipCatalog") {
    override fun parse(root: JSONObject): MutableList<Mask> = masksOf(root.getJSONArray("response"))!!
}

/** Clears the mask's "new" mark for the user. */
class MasksMarkAsViewed(fullId: String) : ApiRequest<Any>("masks.markAsViewed") {
    init {
        param("mask_id", fullId)
    }
}
