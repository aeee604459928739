/*
 * Maps the masks to list items, one per mask and in the same order, as an RxJava Function for a
 * stream of mask lists.
 */
package com.vk.n;

import com.vk.dto.masks.Mask;
import com.vk.dto.masks.MasksListItem;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;

/** The video-call masks as list items, with no section headers. */
class VoipMaskItems implements Function<List<Mask>, ArrayList<MasksListItem>> {
    VoipMaskItems(MasksController controller) {
    }

    @Override
    public ArrayList<MasksListItem> apply(List<Mask> masks) {
        ArrayList<MasksListItem> items = new ArrayList<>();
        // An empty mask list gives an empty item list.
        for (Mask mask : masks) items.add(new MasksListItem(mask, null));
        return items;
    }
}
