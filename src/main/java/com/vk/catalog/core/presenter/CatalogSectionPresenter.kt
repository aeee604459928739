package com.vk.catalog.core.presenter

import com.vk.catalog.core.CatalogContract
import com.vk.catalog.core.CatalogSection

/** The presenter of a loaded section: shows it on the list presenter it is given. */
class CatalogSectionPresenter(private val section: CatalogSection) : CatalogContract.SectionPresenter {
    override fun setListPresenter(listPresenter: CatalogContract.ListPresenter?) {
        // A null list presenter is ignored; each non-null one is bound at once.
        listPresenter?.bind(section)
    }

    override fun getSection() = section
}
