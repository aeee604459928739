package com.vk.n;

import com.vk.dto.masks.MasksListItem;

import java.util.ArrayList;

import io.reactivex.functions.Function;

/** The cached catalog's list goes out as it is. */
class CachedItemsPassThrough implements Function<ArrayList<MasksListItem>, ArrayList<MasksListItem>> {
    CachedItemsPassThrough(MasksController controller) {
    }

    @Override
    public ArrayList<MasksListItem> apply(ArrayList<MasksListItem> items) {
        // The same list object is returned, so changes to it reach whoever holds it.
        return items;
    }
}
