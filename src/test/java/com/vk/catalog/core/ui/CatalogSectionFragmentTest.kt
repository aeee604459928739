/*
 * Opens ExampleCatalogFragment in activities under Robolectric and reads, as text, the rows its
 * paginated list lays out. intent() puts a single owner id or section id argument into a Navigator
 * intent. list() finds the RecyclerPaginatedView, and rows() reads each visible child of it. The
 * tests count catalog.getSection requests to show when a section is loaded, when it is reused
 * across recreation, and when it is supplied through an activity that implements
 * SectionPresenterFactory.
 */
package com.vk.catalog.core.ui

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.dalsaza.lite.AppTest
import com.dalsaza.lite.VKActivity
import com.vk.catalog.core.CatalogContract
import com.vk.catalog.core.R
import com.vk.catalog.core.api.CatalogGetSection
import com.vk.catalog.core.presenter.CatalogLoadSectionPresenter
import com.vk.catalog.core.presenter.CatalogSectionPresenter
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class CatalogSectionFragmentTest : AppTest() {
    /**
     * An activity that is itself the presenter factory; each call builds a load presenter over a
     * new section request for the given id.
     */
    class Host : VKActivity(), CatalogContract.SectionPresenterFactory {
        override fun createSectionPresenter(sectionId: String) = CatalogLoadSectionPresenter(
                CatalogGetSection(sectionId).toObservable().map<CatalogContract.SectionPresenter> { CatalogSectionPresenter(it) })
    }

    private fun intent(key: String, value: Any) = Navigator(ExampleCatalogFragment::class.java).apply {
        // Any value that is not an Int must be a String, or the cast throws.
        if (value is Int) args.putInt(key, value) else args.putString(key, value as String)
    }.getIntent(RuntimeEnvironment.getApplication())

    private fun list(a: Activity) = a.findViewById<RecyclerPaginatedView>(R.id.paginated_list)!!

    /**
     * Reads only the children currently laid out, and each one must be a TextView.
     */
    private fun rows(a: Activity) = list(a).recyclerView.let { l -> List(l.childCount) { (l.getChildAt(it) as TextView).text.toString() } }

    @Test
    fun ownerSectionLoadsAndShowsWithBackAndToolbarTap() {
        val blocks = api.find("catalog_sections", "id", "owner1").getJSONArray("blocks")
        // The section already has three rows, so 30 more blocks make 33, and position 32 is the
        // last one, Block 29.
        for (i in 0 until 30) blocks.put(JSONObject().put("title", "Block $i"))
        val a = open(intent(NavigatorKeys.OWNER_ID, 1))
        assertEquals(listOf("Anna's playlists", "Anna's videos"), rows(a).take(2))
        list(a).recyclerView.scrollToPosition(32)
        settle()
        assertEquals("Block 29", rows(a).last())
        val toolbar = a.findViewById<ViewGroup>(R.id.toolbar)!!
        // Tapping the toolbar scrolls back to the first row.
        toolbar.performClick()
        settle()
        assertEquals("Anna's playlists", rows(a)[0])
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        // Clicking the toolbar's first ImageButton finished the activity.
        assertTrue(a.isFinishing)

        val missing = open(intent(NavigatorKeys.OWNER_ID, 2))
        // An unknown owner shows the error as a toast and leaves the list empty.
        assertEquals("Section not found", ShadowToast.getTextOfLatestToast())
        assertEquals(0, rows(missing).size)
        open(intent(NavigatorKeys.OWNER_ID, 0))
        // Owners 1 and 2 made the two requests, and opening with owner 0 sent none.
        assertEquals(2, api.received("catalog.getSection").size)
    }

    @Test
    fun recreationKeepsTheSectionWithoutReloading() {
        val controller = launch(intent(NavigatorKeys.OWNER_ID, 1))
        controller.recreate()
        settle()
        controller.recreate()
        settle()
        assertEquals(listOf("Anna's playlists", "Anna's videos", "Anna's games"), rows(controller.get()))
        // Both recreations reuse the loaded section, so there is only one request in total.
        assertEquals(1, api.received("catalog.getSection").size)
    }

    @Test
    fun aHostThatIsTheFactorySuppliesTheSectionPresenter() {
        val a = Robolectric.buildActivity(Host::class.java, intent(NavigatorKeys.SECTION_ID, "popular")).setup().get()
        settle()
        assertEquals(listOf("Top games", "New games"), rows(a))
        open(intent(NavigatorKeys.SECTION_ID, "popular"))
        // The Host launch and the second open together send one request.
        assertEquals(1, api.received("catalog.getSection").size)
    }
}
