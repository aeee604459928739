package com.vk.dto.masks

import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

/** The masks of a JSON array of the API. */
fun masksOf(a: JSONArray?): ArrayList<Mask>? = a?.let { (0 until it.length()).mapTo(ArrayList()) { i -> Mask(it.getJSONObject(i)) } }

/** A camera mask (an effect of the camera's engine) as the API gives it; one mask is one owner's id. */
class Mask(o: JSONObject) : Serializable {
    /**
     * id and owner_id are required; one entry without them throws and fails all of masksOf.
     */
    val id = o.getInt("id")
    val ownerId = o.getInt("owner_id")
    val version = o.optInt("version")
    /** The effects engine version the mask needs. */
    val requiredVersion = o.optInt("engine_version")
    val isRestricted = o.optBoolean("is_restricted")
    var isNew = o.optBoolean("is_new")
    /**
     * This is "" when absent, never null.
     */
    val downloadUrl: String = o.optString("url")
    /**
     * E.g. owner -5 and id 12 give "-5_12".
     */
    val fullId get() = "${ownerId}_$id"

    /**
     * Equality and hash use fullId only, so the same mask with another version or isNew is one
     * element of a set or map.
     */
    override fun equals(other: Any?) = other is Mask && other.fullId == fullId

    override fun hashCode() = fullId.hashCode()

    /** The newest mask format this app reads. */
    object MaskLimit {
        // Lets Java call Mask.MaskLimit.getMaxVersion() without INSTANCE.
        @JvmStatic
        fun getMaxVersion() = 3
    }
}

/** A group of the masks catalog; the local one lists the masks on this device. */
class MasksSection(o: JSONObject) : Serializable {
    val title: String = o.optString("title")
    val isLocal = o.optBoolean("is_local")
    var count = o.optInt("count")
}

class MasksCatalogItem(o: JSONObject) : Serializable {
    /**
     * section is null without "section", and masks is null without "masks", not empty.
     */
    val section = o.optJSONObject("section")?.let { MasksSection(it) }
    var masks = masksOf(o.optJSONArray("masks"))
}

/** A row of the masks list: the mask, and the section whose header it carries (null but on a section's first). */
class MasksListItem(val mask: Mask, val section: MasksSection?)
