package com.dalsaza.lite.data;

import java.util.ArrayList;

/** A list of items the API gave. */
public class VKList<T> extends ArrayList<T> {
}
