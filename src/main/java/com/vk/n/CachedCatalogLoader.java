package com.vk.n;

import com.vk.common.cache.SerializerCache;
import com.vk.dto.masks.MasksCatalogItem;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/** After the server cleared a mark: the cached catalog, or an empty list when none is cached. */
class CachedCatalogLoader implements Function<Object, ObservableSource<List<MasksCatalogItem>>> {
    CachedCatalogLoader(MasksController controller) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public ObservableSource<List<MasksCatalogItem>> apply(Object answer) {
        // The server's answer is ignored. When the cache has nothing, an empty list is given, so
        // the chain still emits one value.
        return SerializerCache.INSTANCE.get("masks_catalog").map(catalog -> (List<MasksCatalogItem>) catalog).defaultIfEmpty(new ArrayList<>());
    }
}
