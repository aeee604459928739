package com.vk.n;

import com.vk.dto.masks.MasksCatalogItem;

import java.util.List;

import io.reactivex.functions.Function;

/** The cached value read back as the catalog it was stored as. */
class CachedCatalogCast implements Function<Object, List<MasksCatalogItem>> {
    CachedCatalogCast(MasksController controller) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<MasksCatalogItem> apply(Object cached) {
        // Unchecked cast: a wrong element type fails later, where an item is read, not here.
        return (List<MasksCatalogItem>) cached;
    }
}
