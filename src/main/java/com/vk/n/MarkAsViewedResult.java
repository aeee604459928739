package com.vk.n;

import com.vk.dto.masks.MasksCatalogItem;

import java.util.List;

import io.reactivex.functions.Function;

/** markAsViewed's last step: the mark is cleared, so the answer is true. */
class MarkAsViewedResult implements Function<List<MasksCatalogItem>, Boolean> {
    MarkAsViewedResult(MasksController controller) {
    }

    @Override
    public Boolean apply(List<MasksCatalogItem> catalog) {
        // Reached only after the catalog step emits; a failure before it skips this.
        return Boolean.TRUE;
    }
}
