package com.vk.n;

import com.vk.dto.masks.MasksCatalogItem;

import java.util.List;

import io.reactivex.functions.Function;

/** markAsViewed's last step: the mark is cleared, so the answer is true. */
class MasksController$1 implements Function<List<MasksCatalogItem>, Boolean> {
    MasksController$1(MasksController controller) {
    }

    @Override
    public Boolean apply(List<MasksCatalogItem> catalog) {
        return Boolean.TRUE;
    }
}
