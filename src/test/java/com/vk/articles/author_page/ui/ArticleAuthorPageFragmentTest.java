/*
 * Opens the author page fragment in a test activity, keyed by either a domain or an owner id, and
 * checks it against the test API. It covers the header name, subscriber count and end-side icon,
 * article paging and the app-bar collapse fade. It also covers the subscribe, unsubscribe and join
 * flows, sorting and how sorting reorders the web-cache preloader, opening the profile and copying
 * the link. Finally it covers a missing key, a deleted author, one's own page and a server error.
 * The helpers read only what a user would see: visible text, article titles from the adapter, and
 * the empty view's message.
 */
package com.vk.articles.author_page.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dalsaza.lite.AppTest;
import com.dalsaza.lite.R;
import com.dalsaza.lite.VKActivity;
import com.vk.articles.author_page.adapter.ArticleAuthorPageAdapter;
import com.vk.articles.author_page.items.ArticleAuthorPageItem;
import com.vk.articles.preload.WebCacheRecyclerViewHelper;
import com.vk.common.data.RecyclerItem;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class ArticleAuthorPageFragmentTest extends AppTest {
    /**
     * An Integer goes in as an int extra and anything else as a String extra, so a null value
     * becomes a null String extra.
     */
    private VKActivity page(String key, Object value) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VKActivity.class).putExtra("fragment", ArticleAuthorPageFragment.class.getName());
        if (value instanceof Integer) i.putExtra(key, (int) value);
        else i.putExtra(key, (String) value);
        return open(i);
    }

    /**
     * Returns null for any view that is not VISIBLE, so assertions on hidden text compare against
     * null rather than stale text.
     */
    private static String text(View v) {
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    private static ArticleAuthorPageRecyclerPaginatedView list(VKActivity a) {
        return a.findViewById(R.id.paginated_view);
    }

    /**
     * Collects article titles in adapter order; items of other types are skipped.
     */
    private static List<String> titles(VKActivity a) {
        List<String> out = new ArrayList<>();
        for (RecyclerItem i : ((ArticleAuthorPageAdapter) list(a).getRecyclerView().getAdapter()).getList())
            if (i instanceof ArticleAuthorPageItem) out.add(((ArticleAuthorPageItem) i).getArticle().getTitle());
        return out;
    }

    /**
     * Returns null unless the empty view is shown; otherwise returns the text of its first child.
     */
    private static String empty(VKActivity a) {
        return list(a).getEmptyView().isShown() ? text(list(a).getEmptyView().getChildAt(0)) : null;
    }

    /**
     * Picks the menu item with id 0 in the most recent popup, then lets pending work finish.
     */
    private static void pick() {
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(0, 0);
        settle();
    }

    @Test
    public void showsAuthorAndPagesArticles() throws Exception {
        // Seeds twenty more articles. The first load shows 20 titles; scrolling to the end sends a
        // second articles.get with offset 20, bringing the total to 23.
        for (int i = 0; i < 20; i++) api.table("articles").put(new JSONObject().put("id", 10 + i).put("owner_id", -1).put("title", "Note").put("views", i));
        VKActivity a = page("domain", "garden");
        TextView name = a.findViewById(R.id.name);
        assertEquals("Garden club", text(name));
        assertEquals("6 subscribers", text(a.findViewById(R.id.subtitle)));
        // The name's end-side compound drawable is present for this author and absent for owner 2.
        assertNotNull(name.getCompoundDrawablesRelative()[2]);
        assertEquals(List.of("Compost basics", "Planting potatoes", "Winter greenhouse"), titles(a).subList(0, 3));
        assertEquals(20, titles(a).size());
        list(a).getRecyclerView().scrollToPosition(20);
        settle();
        assertEquals(23, titles(a).size());
        assertEquals("20", api.received("articles.get").get(1).optString("offset"));
        ((AppBarLayout) a.findViewById(R.id.appbar)).setExpanded(false, false);
        settle();
        // Fully collapsed, the header name is faded out and the toolbar title is fully opaque.
        assertEquals(0f, name.getAlpha(), 0);
        assertEquals(1f, a.findViewById(R.id.vk_dialog_title).getAlpha(), 0);
        VKActivity b = page("owner_id", 2);
        assertEquals("3 subscribers", text(b.findViewById(R.id.subtitle)));
        assertNull(((TextView) b.findViewById(R.id.name)).getCompoundDrawablesRelative()[2]);
        assertEquals("Subscribed", text(b.findViewById(R.id.subscribe_button)));
        assertEquals("This user has no articles yet", empty(b));
    }

    @Test
    public void subscribesAndUnsubscribes() throws Exception {
        VKActivity a = page("owner_id", -6);
        View button = a.findViewById(R.id.subscribe_button);
        assertEquals("Subscribe", text(button));
        button.performClick();
        settle();
        assertEquals("Subscribed", text(button));
        // Tapping while subscribed opens a popup instead of leaving at once; picking its item
        // sends exactly one groups.leave.
        button.performClick();
        pick();
        assertEquals("Subscribe", text(button));
        assertEquals(1, api.received("groups.leave").size());
        // Group 5's relation is set to 1 before its page opens; after the join request below it
        // must be 3.
        api.find("groups", "id", 5).put("relation", 1);
        VKActivity c = page("owner_id", -5);
        assertEquals(List.of("Moon walks"), titles(c));
        c.findViewById(R.id.subscribe_button).performClick();
        pick();
        // Leaving this group needs a confirmation dialog. Afterwards the subscribe button is
        // hidden and the empty view offers to join.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(View.INVISIBLE, c.findViewById(R.id.subscribe_button).getVisibility());
        assertEquals("This community is closed: join it to read its articles", empty(c));
        View join = list(c).getEmptyView().getChildAt(1);
        join.performClick();
        settle();
        assertEquals("Your request has been sent", empty(c));
        assertEquals("Cancel request", text(join));
        assertEquals(3, api.find("groups", "id", 5).getInt("relation"));
    }

    @Test
    public void sortReordersListAndPreloader() throws Exception {
        VKActivity a = page("domain", "garden");
        // The helper is a private field, so it is read through reflection to inspect the
        // preloader's page order.
        Field f = ArticleAuthorPageFragment.class.getDeclaredField("webCacheHelper");
        f.setAccessible(true);
        WebCacheRecyclerViewHelper helper = (WebCacheRecyclerViewHelper) f.get(a.getFragment());
        String u = api.url() + "article/";
        // Preloaded page URLs follow the list order, ending in 2, 1 and 3.
        assertEquals(List.of(u + 2, u + 1, u + 3), new ArrayList<>(helper.getPreloader().getPages().keySet()));
        ((ViewGroup) list(a).getRecyclerView().getChildAt(0)).getChildAt(1).performClick();
        settle();
        assertEquals(List.of("Winter greenhouse", "Planting potatoes", "Compost basics"), titles(a));
        assertEquals(List.of(u + 3, u + 1, u + 2), new ArrayList<>(helper.getPreloader().getPages().keySet()));
        assertEquals("date", api.received("articles.get").get(1).optString("sort"));
    }

    @Test
    public void opensProfileAndCopiesLink() {
        VKActivity a = page("owner_id", 2);
        a.findViewById(R.id.name).performClick();
        // The name click starts an activity, which is opened here to check its title text.
        VKActivity profile = open(shadowOf(a).getNextStartedActivity());
        assertEquals("Boris Ivanov", text(profile.findViewById(R.id.community_name_title)));
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().getItem(0).isVisible());
        // Toolbar item 0 opens a popup; picking its item copies the page URL to the clipboard and
        // shows a toast.
        toolbar.getMenu().performIdentifierAction(0, 0);
        pick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(api.url() + "boris", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyAndErrorStates() {
        // With a null domain the activity finishes with an error toast and never asks the server
        // for the author.
        VKActivity none = page("domain", null);
        assertTrue(none.isFinishing());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(api.received("articles.getAuthor").isEmpty());
        VKActivity deleted = page("owner_id", -3);
        // For owner -3 the footer is shown and the list's error view stays gone.
        assertEquals(View.VISIBLE, deleted.findViewById(R.id.footer_view).getVisibility());
        assertEquals(View.GONE, list(deleted).getErrorView().getVisibility());
        VKActivity own = page("domain", "anna");
        assertEquals(View.INVISIBLE, own.findViewById(R.id.subscribe_button).getVisibility());
        assertEquals("You have no articles yet", empty(own));
        // With the author request failing, the error view shows the server message, the footer
        // text is hidden and the toolbar menu item is hidden.
        api.failing.add("articles.getAuthor");
        VKActivity failed = page("domain", "garden");
        assertEquals("Internal server error", text(list(failed).getErrorView()));
        assertNull(text(failed.findViewById(R.id.footer_view)));
        assertFalse(((Toolbar) failed.findViewById(R.id.toolbar)).getMenu().getItem(0).isVisible());
    }
}
