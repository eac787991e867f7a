/*
 * Covers browsing under Robolectric: the home tab's banners and sections, the category tab and its
 * search box, the books list and search screens, and the book details screen with its tabs. A
 * fresh user is signed in before every test. Screens are built either through home() or with
 * Robolectric.buildActivity and an intent carrying the extras each screen reads. Results come from
 * RecyclerView adapters, from intents recorded as started, and from toasts and logs. Failure tests
 * build screens inside withApi with a raw server that answers BROKEN_OFF or SERVER_ERROR, and
 * check that each path ends in a usable screen and its own message.
 */
package com.android.audiobook.screens;

import static com.android.audiobook.TestApp.BROKEN_OFF;
import static com.android.audiobook.TestApp.SERVER_ERROR;
import static com.android.audiobook.TestApp.await;
import static com.android.audiobook.TestApp.click;
import static com.android.audiobook.TestApp.context;
import static com.android.audiobook.TestApp.home;
import static com.android.audiobook.TestApp.newUser;
import static com.android.audiobook.TestApp.rawServer;
import static com.android.audiobook.TestApp.settle;
import static com.android.audiobook.TestApp.signIn;
import static com.android.audiobook.TestApp.text;
import static com.android.audiobook.TestApp.started;
import static com.android.audiobook.TestApp.withApi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.audiobook.R;
import com.android.audiobook.adapters.HomeBannerAdapter;
import com.android.audiobook.adapters.HomeCategoryAdapter;
import com.android.audiobook.apiclasses.CategoriesModelClass;
import com.android.audiobook.apiclasses.HomeBooksModelClass;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * newUser() gives each test a separate account, so its server state is not shared with other
     * tests.
     */
    @Before
    public void signedIn() {
        signIn(newUser());
    }

    /**
     * The preference holds the strings "true" and "false", not a boolean.
     */
    private static void adultContent(String value) {
        context().getSharedPreferences("AudioPref", Context.MODE_PRIVATE).edit().putString("adultContent", value).apply();
    }

    /**
     * Only id, title, about and image vary between books. The description is derived as title + "
     * description", so "The River Path" yields "The River Path description", which the details
     * test expects. PlayerTest reuses this builder.
     */
    static HomeBooksModelClass book(String id, String title, String about, String image) {
        return new HomeBooksModelClass(id, title, "", title + " description", about, image, "", "", true, 0,
                new ArrayList<>(), null, false);
    }

    @Test
    public void homeShowsBannersWithIndicatorAndSectionsWithTheirBooks() {
        HomeActivity home = home();
        RecyclerView banners = home.findViewById(R.id.recyclerviewBanner);
        RecyclerView dots = home.findViewById(R.id.recyclerviewIndicator);
        RecyclerView sections = home.findViewById(R.id.rvCenterCate);
        // Two indicator dots must match the two banners. Both adapters are awaited because they
        // fill in after the network answers arrive.
        await(() -> banners.getAdapter() instanceof HomeBannerAdapter && dots.getChildCount() == 2);
        await(() -> sections.getAdapter() instanceof HomeCategoryAdapter && sections.getChildCount() > 0);

        assertEquals(2, banners.getAdapter().getItemCount());
        CardView first = dots.getChildAt(0).findViewById(R.id.cardIndicator);
        CardView second = dots.getChildAt(1).findViewById(R.id.cardIndicator);
        // The first dot, for the banner on show, is orange; the other dot is grey.
        assertEquals(context().getColor(R.color.orange), first.getCardBackgroundColor().getDefaultColor());
        assertEquals(context().getColor(R.color.customGrey), second.getCardBackgroundColor().getDefaultColor());

        // Position 0 of the sections list is the trending section, and book 1 inside it is the one
        // opened below.
        View trending = sections.getChildAt(0);
        assertEquals("Trending", text(trending, R.id.textView6));
        RecyclerView trendingBooks = trending.findViewById(R.id.rvForYou_Home);
        assertEquals(2, trendingBooks.getAdapter().getItemCount());
        click(trendingBooks, 1);
        Intent details = started(home, BookDetailsActivity.class);
        assertEquals("Empires of Sand", ((HomeBooksModelClass) details.getParcelableExtra("item")).getTitle());
        // "See all" passes the section as a CategoriesModelClass with id "h1" and no "path" extra.
        // The category tab, by contrast, sends "CAT".
        trending.findViewById(R.id.textView7).performClick();
        Intent seeAll = started(home, BooksListActivity.class);
        assertEquals("h1", ((CategoriesModelClass) seeAll.getParcelableExtra("item")).getId());
        assertNull(seeAll.getStringExtra("path"));
    }

    @Test
    public void adultBooksShowOnlyWhenAdultContentIsOn() {
        adultContent("true");
        HomeActivity home = home();
        RecyclerView banners = home.findViewById(R.id.recyclerviewBanner);
        await(() -> banners.getAdapter() instanceof HomeBannerAdapter);
        // The same banner list that holds 2 items with adult content off holds 3 with it on, so
        // one banner appears only for adult content.
        assertEquals(3, banners.getAdapter().getItemCount());
    }

    /**
     * Changes the versionCode Robolectric reports for the app's own package, which the home screen
     * compares with the server's version.
     */
    private static void installedVersion(int versionCode) {
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionCode = versionCode;
    }

    @Test
    public void updateDialogShowsOnlyWhenTheServerVersionIsNewer() {
        // Installed version 2 shows no dialog, and installed 0 shows one, so the server's version
        // must be above 0 and not above 2 for both halves to pass. settle() lets the first check
        // run to completion before absence is asserted.
        installedVersion(2);
        home();
        settle();
        assertNull(ShadowAlertDialog.getLatestDialog());

        installedVersion(0);
        HomeActivity home = home();
        await(() -> ShadowAlertDialog.getLatestDialog() != null);
        // Update opens the download page in a browser and finishes the home activity.
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialogUpdateNowButton).performClick();
        assertEquals("https://audiobook-app.example/download", shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.isFinishing());
    }

    /**
     * True once the banner list has its real adapter while the sections list has none, which is
     * the state the home tab is left in after a failed load.
     */
    private static boolean placeholdersGone(HomeActivity home) {
        RecyclerView banners = home.findViewById(R.id.recyclerviewBanner);
        RecyclerView sections = home.findViewById(R.id.rvCenterCate);
        return banners != null && banners.getAdapter() instanceof HomeBannerAdapter && sections.getAdapter() == null;
    }

    private static void awaitCategoryError(HomeActivity home, String message) {
        // Selecting home and then category again makes the category tab load afresh even if it was
        // already showing, so each call sends a new request. After the error, the grid is left
        // with no adapter.
        home.bottomNavigationView.setSelectedItemId(R.id.navigation_home);
        home.bottomNavigationView.setSelectedItemId(R.id.navigation_category);
        await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((RecyclerView) home.findViewById(R.id.recyclerviewCategories)).getAdapter());
    }

    @Test
    public void homeAndCategoriesHideTheirPlaceholdersWhenTheServerFails() {
        // A selected book is stored so that home also tries to restore the mini player. Under the
        // broken server, that attempt fails and includeSheet stays GONE.
        context().getSharedPreferences("AudioPref", Context.MODE_PRIVATE).edit().putString("SelectedBookID", "b1").apply();
        // withApi returns the block's result, so the activity built against the broken server is
        // reused for the SERVER_ERROR round.
        HomeActivity home = withApi(rawServer(BROKEN_OFF), () -> {
            HomeActivity failed = home();
            await(() -> placeholdersGone(failed));
            awaitCategoryError(failed, "Network error fetching categories.");
            return failed;
        });
        assertEquals(View.GONE, home.includeSheet.getVisibility());
        // The same activity then meets a server error instead of a broken connection, and each
        // case produces its own message.
        withApi(rawServer(SERVER_ERROR), () -> {
            awaitCategoryError(home, "Error fetching categories.");
            return null;
        });
        // Lets pending work from the failed requests finish before the test ends.
        settle();
    }

    @Test
    public void categoryTabListsCategoriesAndSearches() {
        HomeActivity home = home();
        home.bottomNavigationView.setSelectedItemId(R.id.navigation_category);
        await(() -> home.findViewById(R.id.recyclerviewCategories) != null);
        RecyclerView grid = home.findViewById(R.id.recyclerviewCategories);
        // The category tab lists three categories. The first, c1, opens the books list with path
        // "CAT".
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);

        click(grid, 0);
        Intent books = started(home, BooksListActivity.class);
        assertEquals("CAT", books.getStringExtra("path"));
        assertEquals("c1", ((CategoriesModelClass) books.getParcelableExtra("item")).getId());

        // With the field empty, a tap on the search box starts nothing. The text is trimmed before
        // it is sent, so " river " arrives as "river".
        View search = home.findViewById(R.id.constraintLayout);
        search.performClick();
        assertNull(started(home, SearchBookActivity.class));
        ((EditText) home.findViewById(R.id.editTextText)).setText(" river ");
        search.performClick();
        assertEquals("river", started(home, SearchBookActivity.class).getStringExtra("searchText"));
    }

    /**
     * path "CAT" loads a category's books; a null path loads a home section. The tests below use
     * both.
     */
    private BooksListActivity booksList(String id, String title, String path) {
        Intent intent = new Intent(context(), BooksListActivity.class)
                .putExtra("item", new CategoriesModelClass(id, title, "", 0)).putExtra("path", path);
        return Robolectric.buildActivity(BooksListActivity.class, intent).setup().get();
    }

    /**
     * Compares the adapter by simple class name and waits for it. The failure test shows that this
     * adapter is set even after a failed request.
     */
    private static void awaitLoaded(android.app.Activity screen) {
        RecyclerView books = screen.findViewById(R.id.rvBooks);
        await(() -> books.getAdapter() != null && books.getAdapter().getClass().getSimpleName().equals("BooksAdapter"));
    }

    @Test
    public void categoryBooksOpenTheirDetails() {
        // Category c3 holds exactly one book, b3.
        BooksListActivity list = booksList("c3", "History", "CAT");
        awaitLoaded(list);
        assertEquals("History", text(list, R.id.textView16));
        RecyclerView books = list.findViewById(R.id.rvBooks);
        assertEquals(1, books.getAdapter().getItemCount());
        click(books, 0);
        assertEquals("b3", ((HomeBooksModelClass) started(list, BookDetailsActivity.class).getParcelableExtra("item")).getId());
    }

    @Test
    public void homeSectionListsItsBooksOrSaysNoItems() {
        // Section h2 has two books, so the empty label textView48 stays GONE. Section h4 shows
        // that label in this test, which leaves adult content at its default.
        BooksListActivity section = booksList("h2", "Top 20", null);
        awaitLoaded(section);
        assertEquals(2, ((RecyclerView) section.findViewById(R.id.rvBooks)).getAdapter().getItemCount());
        assertEquals(View.GONE, section.findViewById(R.id.textView48).getVisibility());

        BooksListActivity adultOnly = booksList("h4", "Late Night", null);
        awaitLoaded(adultOnly);
        assertEquals(View.VISIBLE, adultOnly.findViewById(R.id.textView48).getVisibility());
    }

    /**
     * Builds the search screen with the query in the "searchText" extra and returns it once its
     * list is set.
     */
    private SearchBookActivity search(String text) {
        SearchBookActivity search = Robolectric.buildActivity(SearchBookActivity.class,
                new Intent(context(), SearchBookActivity.class).putExtra("searchText", text)).setup().get();
        awaitLoaded(search);
        return search;
    }

    @Test
    public void bookListsAndSearchHideTheirPlaceholdersWhenTheServerFails() {
        String broken = rawServer(BROKEN_OFF);
        // The lists built under the broken server still reach BooksAdapter, so a failed load does
        // not leave them waiting.
        awaitLoaded(withApi(broken, () -> booksList("c3", "History", "CAT")));
        awaitLoaded(withApi(broken, () -> booksList("h2", "Top 20", null)));
        // Network failures and server errors produce different toasts.
        withApi(broken, () -> search("river"));
        assertEquals("Network error searching books.", ShadowToast.getTextOfLatestToast());
        withApi(rawServer(SERVER_ERROR), () -> search("river"));
        assertEquals("Error searching books.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFindsTitlesAndAuthorsOrSaysNoItems() {
        adultContent("true");
        // With adult content on, "KABIR" matches two books, and an unmatched query shows the empty
        // label.
        assertEquals(2, ((RecyclerView) search("KABIR").findViewById(R.id.rvBooks)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search("no such book").findViewById(R.id.textView48).getVisibility());
    }

    @Test
    public void bookDetailsShowTheBookItsEpisodesAndAbout() {
        Intent intent = new Intent(context(), BookDetailsActivity.class)
                .putExtra("item", book("b1", "The River Path", "A gentle novel.", "river.png"));
        BookDetailsActivity details = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
        assertEquals("The River Path", text(details, R.id.textView31));
        assertEquals("The River Path description", text(details, R.id.textView32));
        ImageView cover = details.findViewById(R.id.imageView17);
        // Waits until the cover is no longer the logo resource, that is, until the image named in
        // the book has replaced it.
        await(() -> cover.getDrawable() != null && shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.logo);

        RecyclerView episodes = details.findViewById(R.id.rvEpisodes);
        // Book b1 has three episodes. The pager is checked for non-zero height so that its page is
        // actually laid out.
        await(() -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() == 3
                && episodes.getAdapter().getClass().getSimpleName().equals("EpisodesAdapter"));
        ViewPager pager = details.findViewById(R.id.viewPager);
        assertTrue(pager.getHeight() > 0);

        TabLayout tabs = details.findViewById(R.id.tabLayout);
        assertEquals(Arrays.asList("EPISODES", "ABOUT BOOK"),
                Arrays.asList(tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString()));
        // Selecting the second tab creates the about page, whose text is the about argument passed
        // to book().
        tabs.getTabAt(1).select();
        await(() -> details.findViewById(R.id.tvvAbout) != null);
        assertEquals("A gentle novel.", text(details, R.id.tvvAbout));
    }

    @Test
    public void bookDetailsSurviveAFailedEpisodeRequestEvenWhenClosedFirst() {
        Intent intent = new Intent(context(), BookDetailsActivity.class)
                .putExtra("item", book("b1", "The River Path", "A gentle novel.", "river.png"));
        // Under the broken server, the screen writes two entries under the "Error" log tag. The
        // network-error toast appears, and the episodes list still receives its adapter.
        BookDetailsActivity details = withApi(rawServer(BROKEN_OFF),
                () -> Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get());
        RecyclerView episodes = details.findViewById(R.id.rvEpisodes);
        await(() -> ShadowLog.getLogsForTag("Error").size() == 2);
        assertEquals("Network error fetching episodes.", ShadowToast.getTextOfLatestToast());
        assertEquals("EpisodesAdapter", episodes.getAdapter().getClass().getSimpleName());

        // Closed before the answers come, so the episode list has no screen any more.
        CountDownLatch gate = new CountDownLatch(1);
        ActivityController<BookDetailsActivity> closed = withApi(rawServer(BROKEN_OFF, gate),
                () -> Robolectric.buildActivity(BookDetailsActivity.class, intent).setup());
        await(() -> closed.get().findViewById(R.id.rvEpisodes) != null);
        closed.pause().stop().destroy();
        gate.countDown();
        await(() -> ShadowLog.getLogsForTag("Error").size() == 4);
    }
}
