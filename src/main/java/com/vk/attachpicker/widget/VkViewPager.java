/*
 * ViewPager subclass that adds nothing; its only constructor is the one layout inflation uses.
 */
package com.vk.attachpicker.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class VkViewPager extends ViewPager {
    public VkViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
