/*
 * Drives MainActivity and SearchActivity under Robolectric against files written into a mounted
 * phone volume and rows registered in FakeMediaStore, then checks what the lists and pages show.
 * setUp mounts the volume, gives it block counts through ShadowStatFs, empties and registers the
 * media provider and clears the first-entry flag, so each test opens on the home grid; tearDown
 * resets the tracker of FileOperationsTest. Helpers write files with a chosen size and
 * modification time, start the activity, click category cells and read file names out of a list
 * past its header rows. Each interaction is followed by idle(), because lists fill only after
 * looper work runs.
 */
package com.almetor.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.almetor.filemanager.activity.MainActivity;
import com.almetor.filemanager.model.FileInfo;
import com.almetor.filemanager.util.FirstEnterPrefs;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The home screen and the pages it opens, driven as a user does on files the test makes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStorageVolumes.class)
public class MainScreensTest {
    /**
     * Root of the phone volume from ShadowStorageVolumes.mountPhone; every file a test writes is
     * created under it.
     */
    private File phone;

    @Before
    public void setUp() throws Exception {
        phone = ShadowStorageVolumes.mountPhone();
        // 1 << 20 = 1048576 blocks in all and 1 << 19 = 524288 free and available, so the volume
        // reports half of its space free.
        ShadowStatFs.registerStats(phone, 1 << 20, 1 << 19, 1 << 19);
        // Rows from an earlier test are dropped before the provider is registered under the media
        // authority, so each test sees only the files it adds itself.
        FakeMediaStore.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // With the flag off, MainActivity starts without asking for the privacy notice;
        // firstEntryAsksForThePrivacyNotice turns it back on to test that path.
        FirstEnterPrefs.setFirstEnter(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Runs the main looper 30 times with a 5 ms sleep between, about 150 ms in all, so results
     * that other threads post to the looper during the sleeps are also run before the test looks
     * at the views.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Creates missing parent folders, fills the file with size zero bytes and sets its
     * modification time in milliseconds; the tests pick sizes and times to control the size and
     * recency orderings they assert.
     */
    private File write(String name, int size, long modified) throws Exception {
        File file = new File(phone, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(modified);
        return file;
    }

    private MainActivity start() throws InterruptedException {
        // setup() takes the activity through create, start and resume; idle() then lets the loaded
        // lists arrive.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private void clickCategory(MainActivity a, int position) throws InterruptedException {
        GridView grid = a.findViewById(R.id.category_grid_view);
        // The position doubles as the row id; the tests use 0 for music, 6 for recent, 7 for
        // favorites and 8 for the storage browser.
        grid.performItemClick(null, position, position);
        idle();
    }

    private String[] names(ListView list) {
        // The adapter's count includes header rows, so the array is shortened by them and name i
        // is read at position i + headers; with one header and three files the count is 4 and
        // names come from positions 1 to 3.
        String[] names = new String[list.getAdapter().getCount() - list.getHeaderViewsCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((FileInfo) list.getAdapter().getItem(i + list.getHeaderViewsCount())).fileName;
        }
        return names;
    }

    @After
    public void tearDown() throws Exception {
        FileOperationsTest.resetTracker();
    }

    @Test
    public void homeShowsCategoriesAndStorage() throws Exception {
        MainActivity a = start();
        // Nine category cells, and one capacity row because only the phone volume is mounted.
        assertEquals(9, ((GridView) a.findViewById(R.id.category_grid_view)).getAdapter().getCount());
        assertEquals(1, ((ListView) a.findViewById(R.id.capacity_list_view)).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.category_page).getVisibility());
    }

    @Test
    public void noStorageShowsNotAvailablePage() throws Exception {
        // The storage state must be set before start(), so the category fragment shows its
        // not-available page instead of the category page.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MainActivity a = start();
        View category = a.getFragment(1).getView();
        assertEquals(View.VISIBLE, category.findViewById(R.id.sd_not_available_page).getVisibility());
        assertEquals(View.GONE, category.findViewById(R.id.category_page).getVisibility());
    }

    @Test
    public void musicListsItsFilesSortedByName() throws Exception {
        // Two audio rows and one video row; the music list leaves out c.mp4 and sorts by name,
        // a.mp3 before b.mp3, although b.mp3 was added first.
        FakeMediaStore.add(write("Music/b.mp3", 100, 1000000L), "audio/mpeg", 2);
        FakeMediaStore.add(write("Music/a.mp3", 300, 2000000L), "audio/mpeg", 2);
        FakeMediaStore.add(write("Movies/c.mp4", 200, 3000000L), "video/mp4", 3);
        MainActivity a = start();
        clickCategory(a, 0);
        ListView list = a.getFragment(1).getView().findViewById(R.id.file_path_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        org.junit.Assert.assertArrayEquals(new String[] {"a.mp3", "b.mp3"}, names(list));

        // Sort by size from the option bar's sort menu: the smaller file comes first.
        android.widget.ActionMenuView bar = a.getFragment(1).getView().findViewById(R.id.option_menu_bar);
        // b.mp3 holds 100 bytes and a.mp3 300, so sorting by size reverses the name order.
        bar.getMenu().performIdentifierAction(R.id.sub_menu_sort_size, 0);
        idle();
        org.junit.Assert.assertArrayEquals(new String[] {"b.mp3", "a.mp3"}, names(list));
    }

    @Test
    public void recentListsNewestFirst() throws Exception {
        // new.jpg was modified at 5000000 ms and old.pdf at 1000000 ms, so the newer one is listed
        // first although added second.
        FakeMediaStore.add(write("Download/old.pdf", 10, 1000000L), "application/pdf", 0);
        FakeMediaStore.add(write("Download/new.jpg", 10, 5000000L), "image/jpeg", 1);
        MainActivity a = start();
        clickCategory(a, 6);
        ListView list = a.getFragment(1).getView().findViewById(R.id.file_path_list);
        org.junit.Assert.assertArrayEquals(new String[] {"new.jpg", "old.pdf"}, names(list));
    }

    @Test
    public void favoritesListTheDefaultsAndOpenOne() throws Exception {
        // Two default folders are created empty and Ringtones holds ring.ogg; the loop finds the
        // Ringtones row by its path suffix rather than relying on the order of the three
        // favorites.
        new File(phone, "DCIM/Camera").mkdirs();
        new File(phone, "Pictures/Screenshots").mkdirs();
        write("Ringtones/ring.ogg", 10, 1000000L);
        MainActivity a = start();
        clickCategory(a, 7);
        ListView favorites = a.getFragment(1).getView().findViewById(R.id.favorite_list);
        assertEquals(View.VISIBLE, favorites.getVisibility());
        assertEquals(3, favorites.getAdapter().getCount());
        int ringtones = -1;
        for (int i = 0; i < 3; i++) {
            if (((com.almetor.filemanager.control.FavoriteList.FavoriteItem) favorites.getAdapter().getItem(i)).path.endsWith("/Ringtones")) {
                ringtones = i;
            }
        }
        favorites.performItemClick(null, ringtones, ringtones);
        idle();
        assertTrue(a.getFragment(2).isVisible());
        ListView files = a.getFragment(2).getView().findViewById(R.id.file_path_list);
        org.junit.Assert.assertArrayEquals(new String[] {"ring.ogg"}, names(files));
    }

    @Test
    public void browseStorageFoldersHiddenFilesAndEmptyFolder() throws Exception {
        // A folder, a plain file and a hidden file; the root listing shows Docs then b.txt,
        // leaving out .secret.
        new File(phone, "Docs").mkdirs();
        write("b.txt", 10, 1000000L);
        write(".secret", 10, 1000000L);
        MainActivity a = start();
        clickCategory(a, 8);
        View browser = a.getFragment(2).getView();
        ListView storages = browser.findViewById(R.id.storage_list);
        assertEquals(View.VISIBLE, storages.getVisibility());
        // One storage row, since only the phone volume is mounted.
        assertEquals(1, storages.getAdapter().getCount());

        storages.performItemClick(null, 0, 0);
        idle();
        ListView files = browser.findViewById(R.id.file_path_list);
        org.junit.Assert.assertArrayEquals(new String[] {"Docs", "b.txt"}, names(files));

        // Child 0 is the Docs row; opening it shows an empty list with the empty view, the path
        // tabs and the navigation bar.
        files.performItemClick(files.getChildAt(0), 0, 0);
        idle();
        assertEquals(0, files.getAdapter().getCount());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.empty_view).getVisibility());
        android.widget.LinearLayout tabs = browser.findViewById(R.id.tabs_holder);
        assertTrue(tabs.getChildCount() >= 3);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.navigation_bar).getVisibility());

        // Back leaves Docs and lists the volume root again.
        a.onBackPressed();
        idle();
        org.junit.Assert.assertArrayEquals(new String[] {"Docs", "b.txt"}, names(files));
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match of the type, or null when none is found.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The query is set without submitting, and the looper clock is moved 1100 ms so work the query
     * posted with a delay runs; then up to 100 idle rounds wait while the result text still reads
     * the searching string, and one more round follows.
     */
    private void search(com.almetor.filemanager.activity.SearchActivity s, String text) throws Exception {
        transsion.support.v7.widget.SearchView view = find(s.getWindow().getDecorView(),
                transsion.support.v7.widget.SearchView.class);
        view.setQuery(text, false);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        for (int i = 0; i < 100 && ((android.widget.TextView) s.findViewById(R.id.search_result)).getText().toString()
                .equals(s.getString(R.string.progress_searching)); i++) {
            idle();
        }
        idle();
    }

    /**
     * The intent the home screen's search icon starts (what was started before it is passed over),
     * once storage access is granted.
     */
    private static android.content.Intent searchIntent(MainActivity home) {
        // Granting storage access first lets the search icon start SearchActivity;
        // getNextStartedActivity removes each intent it returns, so the loop drains earlier starts
        // and the next one read is the search.
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the storage-permission request
        }
        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.action_search, 0);
        android.content.Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(com.almetor.filemanager.activity.SearchActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void searchOpensResultAndGoesToItsFolder() throws Exception {
        // ring.mp3 and other.mp3 share the Music folder, so the later folder listing shows both.
        File song = write("Music/ring.mp3", 10, 1000000L);
        FakeMediaStore.add(song, "audio/mpeg", 2);
        FakeMediaStore.add(write("Music/other.mp3", 10, 1000000L), "audio/mpeg", 2);
        com.almetor.filemanager.activity.SearchActivity s = Robolectric.buildActivity(
                com.almetor.filemanager.activity.SearchActivity.class, searchIntent(start())).setup().get();
        idle();
        // Searching local files needs no network.
        shadowOf(s.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        // A query matching no file leaves the no-result text.
        search(s, "zzz");
        assertEquals(s.getString(R.string.no_search_result),
                ((android.widget.TextView) s.findViewById(R.id.search_result)).getText().toString());

        // The upper-case query still finds ring.mp3 and only it, since other.mp3 does not contain
        // the text.
        search(s, "RING");

        ListView results = s.findViewById(R.id.list_view);
        // The footer row is excluded from the count of results.
        assertEquals(1, results.getAdapter().getCount() - results.getFooterViewsCount());
        results.performItemClick(null, 0, 0);
        android.content.Intent open = shadowOf(s).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, open.getAction());

        // The row is built straight from the adapter so its file_leap button can be clicked; the
        // leap intent carries the song's path, and a MainActivity built with it opens the browser
        // on the song's folder.
        View row = results.getAdapter().getView(0, null, results);
        row.findViewById(R.id.file_leap).performClick();
        android.content.Intent leap = shadowOf(s).getNextStartedActivity();
        assertEquals(song.getPath(), leap.getStringExtra("leap_path"));
        MainActivity a = Robolectric.buildActivity(MainActivity.class, leap).setup().get();
        idle();
        assertTrue(a.getFragment(2).isVisible());
        ListView files = a.getFragment(2).getView().findViewById(R.id.file_path_list);
        org.junit.Assert.assertArrayEquals(new String[] {"other.mp3", "ring.mp3"}, names(files));
    }

    @Test
    public void pickModeReturnsAFileOrAFolder() throws Exception {
        // ACTION_GET_CONTENT starts in the browser fragment: the storage row opens the volume,
        // child 0 opens Docs, and child 0 there is a.txt, which ends the activity with its file
        // URI.
        File doc = write("Docs/a.txt", 10, 1000000L);
        android.content.Intent get = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, get).setup().get();
        idle();
        View browser = a.getFragment(2).getView();
        ((ListView) browser.findViewById(R.id.storage_list)).performItemClick(null, 0, 0);
        idle();
        ListView files = browser.findViewById(R.id.file_path_list);
        files.performItemClick(files.getChildAt(0), 0, 0);
        idle();
        files.performItemClick(files.getChildAt(0), 0, 0);
        assertTrue(a.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(android.net.Uri.fromFile(doc), shadowOf(a).getResultIntent().getData());

        // With pick_folder set, confirming at the volume root returns the root's path.
        android.content.Intent pickFolder = new android.content.Intent(android.content.Intent.ACTION_PICK)
                .putExtra("pick_folder", true);
        MainActivity b = Robolectric.buildActivity(MainActivity.class, pickFolder).setup().get();
        idle();
        browser = b.getFragment(2).getView();
        ((ListView) browser.findViewById(R.id.storage_list)).performItemClick(null, 0, 0);
        idle();
        browser.findViewById(R.id.button_pick_confirm).performClick();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertEquals(phone.getPath(), shadowOf(b).getResultIntent().getData().getPath());

        // Back at the storage list leaves, answering nothing, instead of showing the home grid.
        MainActivity c = Robolectric.buildActivity(MainActivity.class, get).setup().get();
        idle();
        // c is started with the same GET_CONTENT intent and is still at the storage list.
        c.onBackPressed();
        assertTrue(c.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
    }

    @Test
    public void firstEntryAsksForThePrivacyNotice() throws Exception {
        // The notice is started for a result; a cancel finishes MainActivity, while an OK keeps it
        // running and clears the first-entry flag.
        FirstEnterPrefs.setFirstEnter(RuntimeEnvironment.getApplication(), true);
        MainActivity declined = start();
        android.content.Intent notice = shadowOf(declined).getNextStartedActivityForResult().intent;
        assertEquals(com.almetor.filemanager.activity.PrivacyPolicyNoticeActivity.class.getName(),
                notice.getComponent().getClassName());
        shadowOf(declined).receiveResult(notice, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(declined.isFinishing());

        MainActivity accepted = start();
        notice = shadowOf(accepted).getNextStartedActivityForResult().intent;
        shadowOf(accepted).receiveResult(notice, android.app.Activity.RESULT_OK, null);
        assertTrue(!accepted.isFinishing());
        assertTrue(!FirstEnterPrefs.isFirstEnter(accepted));
    }

    @Test
    public void sdCardAccessGrantIsStoredUnderTheVolumeRoot() throws Exception {
        // Mounting a second volume adds a second capacity row; the tree URI names the volume id
        // with an empty path, its root.
        File sd = ShadowStorageVolumes.mountSdCard("1234-5678");
        MainActivity a = start();
        assertEquals(2, ((ListView) a.findViewById(R.id.capacity_list_view)).getAdapter().getCount());
        android.net.Uri tree = android.provider.DocumentsContract.buildTreeDocumentUri(
                "com.android.externalstorage.documents", "1234-5678:");
        // The system's volume access screen answers request 301 with the granted tree.
        shadowOf(a).callOnActivityResult(MainActivity.REQUEST_VOLUME_ACCESS, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(tree));
        // The granted tree is recorded in the default preferences as true under the SD volume's
        // path.
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(a)
                .getBoolean(sd.getPath(), false));
    }

    @Test
    public void searchShowsAHundredResultsAPage() throws Exception {
        // 150 files all containing "log", more than one page of results.
        for (int i = 0; i < 150; i++) {
            FakeMediaStore.add(write("Logs/log" + i + ".txt", 1, 1000000L), "text/plain", 0);
        }
        com.almetor.filemanager.activity.SearchActivity s = Robolectric.buildActivity(
                com.almetor.filemanager.activity.SearchActivity.class, searchIntent(start())).setup().get();
        idle();
        search(s, "log");
        com.almetor.filemanager.view.PullToLoadListView results = s.findViewById(R.id.list_view);
        // The first page holds 100 of the 150 matches.
        assertEquals(100, results.getAdapter().getCount() - results.getFooterViewsCount());
        // Scrolling down to the footer and stopping there loads the next page.
        results.onScroll(results, 90, 10, 101);
        // The scroll reports rows 90 to 99 visible out of 101, the 100 results plus the footer, so
        // the footer is next; going idle there loads the other 50.
        results.onScrollStateChanged(results, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(150, results.getAdapter().getCount() - results.getFooterViewsCount());
    }
}
