package com.vk.catalog.core.util

import com.vk.catalog.core.CatalogSection

/** A section screen's state kept across recreation (through AppStateCache): the loaded section. */
class CatalogStateCache(val section: CatalogSection)
