package com.vk.catalog.core.api

import com.vk.api.base.ApiRequest
import com.vk.catalog.core.CatalogSection
import org.json.JSONObject

/** Loads a catalog section with its blocks by the section's id (e.g. "owner42"). */
class CatalogGetSection(sectionId: String) : ApiRequest<CatalogSection>("catalog.getSection") {
    init {
        param("section_id", sectionId)
    }

    /**
     * The section sits under the "response" key; a reply without it throws JSONException.
     */
    override fun parse(root: JSONObject) = CatalogSection(root.getJSONObject("response"))
}
