package com.dalsaza.lite.fragments;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.widget.ArrayAdapter;
import com.dalsaza.lite.AppTest;
import com.dalsaza.lite.data.ApiApplication;
import com.vk.dto.games.GameGenre;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GamesPageAdapterTest extends AppTest {
    private GamesPageAdapter adapter;
    private final List<GameGenre> genres = new ArrayList<>();

    private List<ApiApplication> apps(int... ids) throws Exception {
        // Builds each app from its seeded row, in the order the ids are given.
        List<ApiApplication> out = new ArrayList<>();
        for (int id : ids) out.add(new ApiApplication(api.find("apps", "id", id)));
        return out;
    }

    private SparseArray<List<ApiApplication>> data(List<ApiApplication> all) {
        SparseArray<List<ApiApplication>> data = new SparseArray<>();
        // The whole list goes under key -1; the second test puts a key 1 entry beside it.
        data.put(-1, all);
        return data;
    }

    /** The games screen's part: a pager showing every page of the adapter over seeded data. */
    private GameCatalogManager show(List<ApiApplication> installed, SparseArray<List<ApiApplication>> data) throws Exception {
        // Genres are appended in the order of the seeded rows, and genres.get(0) is the genre
        // whose loader the tests compare.
        for (JSONObject g : api.rows("genres")) genres.add(new GameGenre(g));
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new GamesPageAdapter(a, "html5", installed, genres, data);
        ViewPager pager = new ViewPager(a);
        // With page 0 current, a limit of 3 also builds pages 1 to 3, so page(3) has an adapter to
        // read.
        pager.setOffscreenPageLimit(3);
        a.setContentView(pager);
        pager.setAdapter(adapter);
        // Lets every page's catalogue request answer before any page is read.
        settle();
        return adapter.catalog;
    }

    private String page(int position) {
        ArrayAdapter<ApiApplication> p = adapter.pages.get(position);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < p.getCount(); i++) b.append(i > 0 ? "," : "").append(p.getItem(i).title);
        return b.toString();
    }

    @Test
    public void pagesLoadTheirAppsFromTheCatalogue() throws Exception {
        GameCatalogManager catalog = show(apps(1), data(apps(1, 2)));
        assertEquals("My games", adapter.getPageTitle(0));
        assertEquals("Racing", adapter.getPageTitle(3));
        // Page 0 starts from the one installed app passed in, and its catalogue load brings the
        // total to three titles.
        assertEquals("Word Hunt,Sudoku Daily,Card Tower", page(0));
        assertEquals("Word Hunt,Block Stack,Sudoku Daily,Card Tower", page(1));
        assertEquals("Word Hunt,Block Stack,Sudoku Daily", page(2));
        assertEquals("", page(3)); // a genre with no apps
        assertSame(catalog.getGenreLoader(genres.get(0)), catalog.getGenreLoader(genres.get(0)));

        api.failing.add("apps.getCatalog");
        catalog.getInstalledLoader().load(true);
        settle();
        // A failed reload leaves page 0 as it was.
        assertEquals("Word Hunt,Sudoku Daily,Card Tower", page(0));
        api.failing.clear();
        api.find("apps", "id", 4).remove("installed_by");
        catalog.getInstalledLoader().load(true); // a reload replaces the list
        settle();
        // Once app 4 (Card Tower) is no longer in the answer, it disappears from the page instead
        // of staying alongside the new results.
        assertEquals("Word Hunt,Sudoku Daily", page(0));
        api.db.put("apps", new JSONArray());
        catalog.getInstalledLoader().load(true); // a zero total keeps it
        settle();
        assertEquals("Word Hunt,Sudoku Daily", page(0));
        // An empty catalogue answer keeps the two apps already listed, and getInstalledApps
        // agrees.
        assertEquals(2, catalog.getInstalledApps().size());
    }

    @Test
    public void installedGamesKeptInStep() throws Exception {
        GameCatalogManager catalog = show(apps(1, 3, 4), data(apps(1, 2, 3, 4)));
        catalog.refreshInstalled(apps(5, 3));
        // The given apps move to the front in the given order (5 Star Miner, then 3 Sudoku Daily),
        // and the others follow in their earlier order (1 Word Hunt, then 4 Card Tower).
        assertEquals("Star Miner,Sudoku Daily,Word Hunt,Card Tower", page(0));
        assertFalse(catalog.removeInstalledApp(1));
        assertEquals("Star Miner,Sudoku Daily,Card Tower", page(0));
        // removeInstalledApp answers true for an id that is not listed (99) and for a removal that
        // empties the list. It answers false when listed apps remain.
        assertTrue(catalog.removeInstalledApp(99));
        assertFalse(catalog.removeInstalledApp(5));
        assertFalse(catalog.removeInstalledApp(3));
        assertTrue(catalog.removeInstalledApp(4)); // the last one: nothing left to show
        assertTrue(catalog.getInstalledApps().isEmpty());

        Object puzzles = catalog.getGenreLoader(genres.get(0));
        SparseArray<List<ApiApplication>> data = data(apps(2));
        data.put(1, apps(2));
        List<ApiApplication> installed = apps(4);
        // With the catalogue empty, the rebuilt pages show only what reset gives them.
        api.db.put("apps", new JSONArray()); // the rebuilt pages' loads find nothing more
        catalog.reset(installed, data);
        // The pager builds its pages again from the reset catalog only after this notification.
        adapter.notifyDataSetChanged();
        settle();
        assertNotSame(puzzles, catalog.getGenreLoader(genres.get(0)));
        assertEquals("Card Tower", page(0));
        assertEquals("Block Stack", page(1));
        // Pages 1 and 2 both show app 2, the only app in the new data.
        assertEquals("Block Stack", page(2));
    }
}
