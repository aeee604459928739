/*
 * Base fragment for a catalog section screen that builds the toolbar and paginated list and
 * connects a section presenter to a list presenter. onCreate picks the section presenter first:
 * the subclass's own, given any cached section state; otherwise one made by the hosting activity
 * from a section id; otherwise a loader keyed by owner id. onCreateView then creates the list
 * presenter from the paginated view and hands it to that section presenter, and onDestroyView
 * releases it. onSaveInstanceState stores a loaded section in AppStateCache, and after recreation
 * that state reaches createPresenter.
 */
package com.vk.catalog.core.ui

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.catalog.core.CatalogContract
import com.vk.catalog.core.R
import com.vk.catalog.core.presenter.CatalogLoadSectionPresenter
import com.vk.catalog.core.util.CatalogStateCache
import com.vk.core.util.AppStateCache
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.NavigatorKeys
import io.reactivex.Observable

abstract class CatalogSectionFragment : CatalogBaseFragment<CatalogContract.SectionPresenter>() {

    companion object {
        /**
         * The key is built from the base class name, so every subclass saves and restores under
         * the same key.
         */
        private val stateKey = CatalogSectionFragment::class.java.name + "_section_state"
    }

    private var listPresenter: CatalogContract.ListPresenter? = null
    private var toolbar: Toolbar? = null

    override fun onDestroyView() {
        listPresenter?.release()
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // The default layout is used both when the argument is absent and when there are no
        // arguments at all.
        val layout = arguments?.getInt(NavigatorKeys.LAYOUT_ID, R.layout.catalog_section_fragment)
                ?: R.layout.catalog_section_fragment

        val view = inflater.inflate(layout, container, false)
        toolbar = view.findViewById<Toolbar>(R.id.toolbar)?.apply {
            setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ic_back_24))
            setNavigationContentDescription(R.string.accessibility_toolbar_back)
            setNavigationOnClickListener({ finish() })
            // Tapping the toolbar itself, not its back icon, is forwarded to the list presenter.
            setOnClickListener({ listPresenter?.onToolbarClick() })
        }
        setPaginatedView(view.findViewById(R.id.paginated_list))
        getPaginatedView()?.apply {
            recyclerView.apply {
                descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
            }
            // The list presenter is created only if getPaginatedView returns a view. Otherwise it
            // stays null, and null is what the section presenter receives.
            listPresenter = createListPresenter(this, getPresenter())
        }
        // This depends on onCreate having set the presenter, which happens because onCreate runs
        // before onCreateView.
        getPresenter()?.let { it.setListPresenter(listPresenter) }
        return view
    }

    abstract fun createPresenter(cache: CatalogStateCache?): CatalogContract.SectionPresenter?

    abstract fun createListPresenter(view: RecyclerPaginatedView,
                                     presenter: CatalogContract.SectionPresenter?): CatalogContract.ListPresenter

    fun getListPresenter(): CatalogContract.ListPresenter? {
        return listPresenter
    }

    protected fun getToolbar(): Toolbar? {
        return toolbar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val cache = if (savedInstanceState == null) {
            null
        } else {
            // A cache exists only when the fragment is being restored. On first creation
            // createPresenter receives null.
            AppStateCache.get(savedInstanceState, stateKey, CatalogStateCache::class.java)
        }
        val createPresenter = createPresenter(cache)
        if (createPresenter == null) {
            arguments?.let {
                val sectionId = it.getString(NavigatorKeys.SECTION_ID)
                if (sectionId != null) {
                    // If the activity does not implement the factory, the presenter is set to
                    // null.
                    setPresenter((activity as? CatalogContract.SectionPresenterFactory)?.createSectionPresenter(sectionId))
                } else {
                    val userId = it.getInt(NavigatorKeys.OWNER_ID)
                    // getInt returns 0 for a missing key, so without an owner id no presenter is
                    // set. Owner 42 requests the key "owner42".
                    if (userId != 0) {
                        setPresenter(CatalogLoadSectionPresenter(requestSection("owner$userId")))
                    }
                }
            }
        } else {
            setPresenter(createPresenter)
        }
    }

    abstract fun requestSection(key: String): Observable<CatalogContract.SectionPresenter>

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        ((getPresenter() as? CatalogLoadSectionPresenter)?.getSectionPresenter()?.getSection())?.let {
            AppStateCache.put(outState, stateKey, CatalogStateCache(it))
        }
    }

}
