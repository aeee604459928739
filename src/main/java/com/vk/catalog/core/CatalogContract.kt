package com.vk.catalog.core

/** The catalog screens' presenters: a section presenter owns the section, a list presenter shows it. */
interface CatalogContract {
    interface SectionPresenter {
        /** Hands the list presenter that shows the section (null when the screen has no list). */
        fun setListPresenter(listPresenter: ListPresenter?)

        fun getSection(): CatalogSection?
    }

    interface ListPresenter {
        fun bind(section: CatalogSection)

        fun showError(e: Throwable)

        fun release()

        fun onToolbarClick()
    }

    /** A host that makes the presenter of a section by its id. */
    interface SectionPresenterFactory {
        /**
         * Returns null when no presenter is made for that id.
         */
        fun createSectionPresenter(sectionId: String): SectionPresenter?
    }
}
