/*
 * Drives file operations through MainActivity's browser and category pages and checks the files on
 * disk. A test opens a list with openPhone or selectFirstOnCategoryPage, selects rows with select,
 * and triggers menu items with action or option. It answers dialogs with answer and fill, then
 * calls runService, which builds FileOperationService from the intent the screen started and waits
 * for the controller's task to finish. Each step ends with MainScreensTest.idle so background
 * results reach the views. setUp mounts the phone volume, empties FakeMediaStore and clears the
 * first-enter flag, and the EventTracker singleton is reset after each test.
 */
package com.almetor.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.almetor.filemanager.activity.MainActivity;
import com.almetor.filemanager.app.FileOperationService;
import com.almetor.filemanager.model.FileInfo;
import com.almetor.filemanager.operation.FileOperationController;
import com.almetor.filemanager.operation.FileOperationTask;
import com.almetor.filemanager.util.FirstEnterPrefs;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

/**
 * File operations from the browser's option bar, selection menu and dialogs, checked on disk:
 * the system's part (running the started FileOperationService) is played by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStorageVolumes.class)
public class OperationScreensTest {
    private Application app;
    private File phone;
    /**
     * Set by openPhone or selectFirstOnCategoryPage; browser and files hold the browser fragment's
     * view and its file list, and are reassigned when a test moves to another screen.
     */
    private MainActivity activity;
    private View browser;
    private ListView files;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        phone = ShadowStorageVolumes.mountPhone();
        // Half of the 1 << 20 blocks are free; copyWithoutSpaceShowsTheError registers zero free
        // blocks instead.
        ShadowStatFs.registerStats(phone, 1 << 20, 1 << 19, 1 << 19);
        FirstEnterPrefs.setFirstEnter(app, false);
        // Emptied because the table is static and shared across tests.
        FakeMediaStore.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    private File write(String name, String text) throws Exception {
        File file = new File(phone, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /** Home, All, the phone storage: the browser lists the phone folder. */
    private void openPhone() throws Exception {
        // Grid position 8 opens the browser, fragment 2, on its storage list, and row 0 there is
        // the phone, the only storage mounted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainScreensTest.idle();
        ((android.widget.GridView) activity.findViewById(R.id.category_grid_view)).performItemClick(null, 8, 8);
        MainScreensTest.idle();
        browser = activity.getFragment(2).getView();
        ((ListView) browser.findViewById(R.id.storage_list)).performItemClick(null, 0, 0);
        MainScreensTest.idle();
        files = browser.findViewById(R.id.file_path_list);
    }

    private int position(String name) {
        // Linear scan by file name; the AssertionError doubles as a check that a name is listed,
        // which tests use after an operation.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (name.equals(((FileInfo) files.getAdapter().getItem(i)).fileName)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private void open(String name) throws Exception {
        int i = position(name);
        // The child at the same index is passed as the clicked view, which assumes the list is
        // scrolled to the top.
        files.performItemClick(files.getChildAt(i), i, i);
        MainScreensTest.idle();
    }

    private void select(String name) throws Exception {
        // The list ignores a long press within 800 ms of the previous click or long press.
        Thread.sleep(850);
        int i = position(name);
        // The long-click listener is called directly, so no touch has to be simulated.
        files.getOnItemLongClickListener().onItemLongClick(files, files.getChildAt(i), i, i);
        MainScreensTest.idle();
    }

    /** Home, the category page at that grid position, a long press on its first file. */
    private View selectFirstOnCategoryPage(int position) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainScreensTest.idle();
        ((android.widget.GridView) activity.findViewById(R.id.category_grid_view)).performItemClick(null, position, position);
        MainScreensTest.idle();
        View category = activity.getFragment(1).getView();
        ListView list = category.findViewById(R.id.file_path_list);
        Thread.sleep(850);
        // The header count is the first file row's position, because the headers sit above the
        // files.
        int row = list.getHeaderViewsCount();
        // No row view is passed here, only the position.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        MainScreensTest.idle();
        return category;
    }

    /**
     * Uses the bar shown for a selection; option uses option_menu_bar instead, for items such as
     * new folder that need no selection.
     */
    private void action(int id) throws Exception {
        ((ActionMenuView) browser.findViewById(R.id.action_mode_bar)).getMenu().performIdentifierAction(id, 0);
        MainScreensTest.idle();
    }

    private void option(int id) throws Exception {
        ((ActionMenuView) browser.findViewById(R.id.option_menu_bar)).getMenu().performIdentifierAction(id, 0);
        MainScreensTest.idle();
    }

    private static Button button(View view, String text) {
        // contentEquals compares the label with the button's CharSequence text; the search is
        // depth-first and returns the first match.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Types into the latest dialog's field, if given, and presses its button with that label. */
    private void answer(String input, int buttonText) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails here if no dialog was ever shown, rather than with a NullPointerException later.
        assertNotNull(dialog);
        View root = dialog.getWindow().getDecorView();
        if (input != null) {
            // Only the first EditText found in the dialog gets the text; fill handles dialogs with
            // several fields.
            MainScreensTest.find(root, EditText.class).setText(input);
        }
        // The label is looked up from the string resource so the button is found by its visible
        // text.
        button(root, activity.getString(buttonText)).performClick();
        MainScreensTest.idle();
    }

    /** Runs the service the screen started and lets its task's result reach the screen. */
    private void runService() throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        // Every operation tested here starts the service, so a missing request fails at once.
        assertNotNull("no service request", intent);
        Robolectric.buildService(FileOperationService.class, intent).create().startCommand(0, 1);
        // The task is read from the controller singleton after the service has started.
        FileOperationTask task = FileOperationController.getInstance().getTask();
        // Up to 500 rounds of 10 ms, about five seconds, for the task to reach FINISHED; the loop
        // ends quietly if it does not, and the asserts that follow catch it.
        for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle lets results posted after the task finished reach the screen.
        MainScreensTest.idle();
    }

    @After
    public void tearDown() throws Exception {
        FileOperationsTest.resetTracker();
    }

    @Test
    public void newFolderFromTheOptionBar() throws Exception {
        openPhone();
        option(R.id.action_new_folder);
        // The folder name goes into the dialog's field, and confirm sends the request.
        answer("Projects", R.string.btn_confirm);
        runService();
        assertTrue(new File(phone, "Projects").isDirectory());
        // Throws if the refreshed list lacks the new folder.
        position("Projects");
    }

    @Test
    public void renameAndDeleteFromTheSelection() throws Exception {
        write("a.txt", "a");
        openPhone();
        select("a.txt");
        action(R.id.action_rename);

        answer("b.txt", R.string.btn_confirm);
        runService();
        assertTrue(new File(phone, "b.txt").exists());
        assertFalse(new File(phone, "a.txt").exists());

        select("b.txt");
        action(R.id.action_delete);
        answer(null, R.string.btn_confirm);
        runService();
        assertFalse(new File(phone, "b.txt").exists());
        // The phone folder is empty after the delete, so the list has no rows at all.
        assertEquals(0, files.getAdapter().getCount());

        // On the Music page the deleted song leaves the list too.
        FakeMediaStore.add(write("Music/song.mp3", "m"), "audio/mpeg", 2);
        // Position 0 is the Music page; its first row is the song just added to the media store.
        View category = selectFirstOnCategoryPage(0);
        ListView music = category.findViewById(R.id.file_path_list);
        ((ActionMenuView) category.findViewById(R.id.action_mode_bar)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        MainScreensTest.idle();
        answer(null, R.string.btn_confirm);
        runService();
        assertFalse(new File(phone, "Music/song.mp3").exists());
        // Only header rows remain, so the song's row is gone.
        assertEquals(music.getHeaderViewsCount(), music.getAdapter().getCount());
    }

    @Test
    public void copyAndMoveThenPaste() throws Exception {
        write("a.txt", "a");
        write("m.txt", "m");
        new File(phone, "Dest").mkdirs();
        openPhone();
        select("a.txt");
        // Copy then asks for a destination; the storage row is clicked again to browse to Dest.
        action(R.id.action_copy);
        ((ListView) browser.findViewById(R.id.storage_list)).performItemClick(null, 0, 0);
        MainScreensTest.idle();
        open("Dest");
        // The paste button confirms the folder being shown as the destination and starts the
        // service.
        browser.findViewById(R.id.button_paste_confirm).performClick();
        runService();
        assertTrue(new File(phone, "Dest/a.txt").exists());
        // A copy leaves the source in place.
        assertTrue(new File(phone, "a.txt").exists());

        // Back from Dest to the phone folder, where m.txt is listed.
        activity.onBackPressed();
        MainScreensTest.idle();
        select("m.txt");
        action(R.id.action_move);
        ((ListView) browser.findViewById(R.id.storage_list)).performItemClick(null, 0, 0);
        MainScreensTest.idle();
        open("Dest");
        browser.findViewById(R.id.button_paste_confirm).performClick();
        runService();
        assertTrue(new File(phone, "Dest/m.txt").exists());
        // A move removes the source.
        assertFalse(new File(phone, "m.txt").exists());
    }

    /**
     * Fills the latest dialog's EditTexts in the order collect finds them, the first text going to
     * the first field. Passing more texts than there are fields throws IndexOutOfBoundsException.
     */
    private void fill(String... texts) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.List<EditText> fields = new java.util.ArrayList<>();
        collect(root, fields);
        for (int i = 0; i < texts.length; i++) {
            fields.get(i).setText(texts[i]);
        }
    }

    /**
     * Pre-order depth-first walk that adds every EditText in child order.
     */
    private static void collect(View view, java.util.List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void zipWithPasswordUnzipAfterWrongPassword() throws Exception {
        write("a.txt", "alpha");
        write("b.txt", "beta");
        openPhone();
        select("a.txt");
        action(R.id.action_more);
        action(R.id.action_compress);
        // Two fields, the archive name and its password: secret.zip is locked with pw.
        fill("secret", "pw");
        answer(null, R.string.btn_confirm);
        runService();
        assertTrue(new File(phone, "secret.zip").length() > 0);

        select("b.txt");
        action(R.id.action_more);
        action(R.id.action_compress);
        // No fill, so the dialog's defaults give b.zip with no password, as the steps below show.
        answer(null, R.string.btn_confirm);
        runService();
        // The sources are removed so that only unzipping can bring them back.
        new File(phone, "a.txt").delete();
        new File(phone, "b.txt").delete();
        // The media scanner has seen the new archives.
        FakeMediaStore.add(new File(phone, "secret.zip"), "application/zip", 0);
        FakeMediaStore.add(new File(phone, "b.zip"), "application/zip", 0);
        MainScreensTest.idle();

        // b.zip has no password, so a single service run unpacks it with no dialog.
        select("b.zip");
        action(R.id.action_more);
        action(R.id.action_uncompress);
        runService();
        assertEquals("beta", new String(java.nio.file.Files.readAllBytes(new File(phone, "b.txt").toPath()), "UTF-8"));
        // The list is read again: what is on disk now, the deleted a.txt gone.
        assertEquals(3, files.getAdapter().getCount());
        // b.txt is one of the three rows, beside secret.zip and b.zip.
        position("b.txt");

        select("secret.zip");
        action(R.id.action_more);
        action(R.id.action_uncompress);
        // This run ends in the password dialog that fill then answers.
        runService();
        // With a wrong password, the second run writes no a.txt.
        fill("wrong");
        answer(null, R.string.btn_confirm);
        runService();
        assertFalse(new File(phone, "a.txt").exists());
        // Dismisses the dialog the failed attempt shows.
        answer(null, R.string.btn_confirm);

        select("secret.zip");
        action(R.id.action_more);
        action(R.id.action_uncompress);
        runService();
        fill("pw");
        answer(null, R.string.btn_confirm);
        // With pw, the run restores a.txt with its original text.
        runService();
        assertEquals("alpha", new String(java.nio.file.Files.readAllBytes(new File(phone, "a.txt").toPath()), "UTF-8"));
    }

    @Test
    public void favoriteAddThenRemoveFromTheFavoritesPage() throws Exception {
        new File(phone, "Fav").mkdirs();
        openPhone();
        select("Fav");
        // Marking a favorite also goes through the service, which ends in the added toast.
        action(R.id.action_favorite);
        runService();
        assertEquals(activity.getString(R.string.tip_added_favorite), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Two back presses leave the browser; the grid's position 7 then opens the favorites page
        // in fragment 1.
        activity.onBackPressed();
        MainScreensTest.idle();
        activity.onBackPressed();
        MainScreensTest.idle();
        ((android.widget.GridView) activity.findViewById(R.id.category_grid_view)).performItemClick(null, 7, 7);
        MainScreensTest.idle();
        ListView favorites = activity.getFragment(1).getView().findViewById(R.id.favorite_list);
        assertEquals(1, favorites.getAdapter().getCount());
        // Waits past the 800 ms gap before a long press is honored, as in select.
        Thread.sleep(850);
        favorites.getOnItemLongClickListener().onItemLongClick(favorites, favorites.getChildAt(0), 0, 0);
        MainScreensTest.idle();
        // The long press shows a popup, not the action bar; the popup's menu_bar holds the remove
        // item.
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((ActionMenuView) popup.getContentView().findViewById(R.id.menu_bar)).getMenu()
                .performIdentifierAction(R.id.action_remove_favorite, 0);
        runService();
        assertEquals(activity.getString(R.string.tip_removed_favorite), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, favorites.getAdapter().getCount());
    }

    @Test
    public void detailsOfAFolderCountItsSize() throws Exception {
        // Box holds 5 bytes in a.bin and 3 in in/b.bin, so the folder's size counts files in
        // subfolders too: 5 + 3 = 8 B.
        write("Box/a.bin", "12345");
        write("Box/in/b.bin", "123");
        openPhone();
        select("Box");
        action(R.id.action_more);
        action(R.id.action_info);
        // Gives the size count time to finish before the dialog is read.
        Thread.sleep(200);
        MainScreensTest.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.TextView size = dialog.findViewById(R.id.info_size);
        // The size line is the label resource followed directly by the formatted size.
        assertEquals(activity.getString(R.string.file_info_size) + "8 B", size.getText().toString());
    }

    @Test
    public void sendRefusesFoldersAndSharesFiles() throws Exception {
        new File(phone, "Dir").mkdirs();
        write("a.txt", "a");
        openPhone();
        select("Dir");
        // Sending a folder shows an error dialog instead of starting anything.
        action(R.id.action_send);
        assertEquals(activity.getString(R.string.error_cannot_send_folder),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        // Closes that dialog before the file is selected.
        answer(null, R.string.btn_confirm);

        select("a.txt");
        action(R.id.action_send);
        // A file goes out through a chooser wrapping an ACTION_SEND intent with the file as
        // EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void copyPathAndGoToLocation() throws Exception {
        File song = write("Music/song.mp3", "m");
        FakeMediaStore.add(song, "audio/mpeg", 2);
        openPhone();
        // Inside Music, so the song's row is in the list being selected from.
        open("Music");
        select("song.mp3");
        action(R.id.action_copy_path);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The clipboard holds the file's absolute path.
        assertEquals(song.getPath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // From the Music page, "go to location" opens the file's folder in the browser.
        View category = selectFirstOnCategoryPage(0);
        ((ActionMenuView) category.findViewById(R.id.action_mode_bar)).getMenu().performIdentifierAction(R.id.action_location, 0);
        MainScreensTest.idle();
        // Go to location switches to the browser fragment on the song's folder.
        assertTrue(activity.getFragment(2).isVisible());
        files = activity.getFragment(2).getView().findViewById(R.id.file_path_list);
        position("song.mp3");
    }

    /**
     * Reads the title view of the latest dialog, where the error dialogs show their message.
     */
    private String latestDialogTitle() {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void newFolderErrorsNameTakenAndEmpty() throws Exception {
        new File(phone, "Taken").mkdirs();
        openPhone();
        option(R.id.action_new_folder);
        answer("Taken", R.string.btn_confirm);
        // The service is started even for a name already taken; the failure comes back as an error
        // dialog.
        runService();
        assertEquals(activity.getString(R.string.error_fail_to_create_folder), latestDialogTitle());
        // Closes the error dialog so the next new-folder dialog is the latest one.
        answer(null, R.string.btn_confirm);

        option(R.id.action_new_folder);
        // A blank name also reaches the service, since runService asserts a request was made, and
        // is answered with the empty-name error.
        answer(" ", R.string.btn_confirm);
        runService();
        assertEquals(activity.getString(R.string.error_file_name_empty), latestDialogTitle());
    }

    @Test
    public void copyWithoutSpaceShowsTheError() throws Exception {
        write("big.bin", "0123456789");
        new File(phone, "Dest").mkdirs();
        // 100 blocks with none free or available, so the copy cannot fit.
        ShadowStatFs.registerStats(phone, 100, 0, 0);
        openPhone();
        select("big.bin");
        action(R.id.action_copy);
        ((ListView) browser.findViewById(R.id.storage_list)).performItemClick(null, 0, 0);
        MainScreensTest.idle();
        open("Dest");
        browser.findViewById(R.id.button_paste_confirm).performClick();
        runService();
        assertEquals(activity.getString(R.string.error_copy_less_storage_space), latestDialogTitle());
        assertFalse(new File(phone, "Dest/big.bin").exists());
    }

    @Test
    public void openFileByItsType() throws Exception {
        write("note.txt", "n");
        write("pack.zip", "z");
        openPhone();
        open("note.txt");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());

        // A zip has no viewer: the browser says so instead of starting one.
        Thread.sleep(850);
        open("pack.zip");
        assertEquals(activity.getString(R.string.error_no_app_to_open), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // A large APK on a small device asks before the installer opens.
        try (java.io.RandomAccessFile apk = new java.io.RandomAccessFile(new File(phone, "big.apk"), "rw")) {
            // Sets the length to 60,000,000 bytes without writing the data.
            apk.setLength(60_000_000L);
        }
        MainScreensTest.idle();
        // Back and a click on the storage row list the phone folder again, so big.apk, made after
        // the listing, appears.
        activity.onBackPressed();
        MainScreensTest.idle();
        ((ListView) browser.findViewById(R.id.storage_list)).performItemClick(null, 0, 0);
        MainScreensTest.idle();
        Thread.sleep(850);
        open("big.apk");
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.apk_intall_tips), shadowOf(ask).getMessage().toString());
        // The positive button accepts the warning and goes on to open the APK.
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreensTest.idle();
        // Other activities may be started before the installer, so started intents are read until
        // an ACTION_VIEW one appears; if none does, view becomes null and the loop throws.
        do {
            view = shadowOf(activity).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(view.getAction()));
        assertEquals("application/vnd.android.package-archive", view.getType());
    }

    @Test
    public void setAnAudioFileAsRingtone() throws Exception {
        File song = write("Music/song.mp3", "m");
        // Added as the first row of the table that clear emptied, so SQLite gives it _id 1.
        FakeMediaStore.add(song, "audio/mpeg", 2);
        openPhone();
        open("Music");
        select("song.mp3");
        action(R.id.action_more);
        // Setting the ringtone gives its toast at once, with no service run.
        action(R.id.action_ringtone);
        assertEquals(activity.getString(R.string.tip_added_ringtone), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        android.net.Uri ringtone = android.media.RingtoneManager.getActualDefaultRingtoneUri(activity,
                android.media.RingtoneManager.TYPE_RINGTONE);
        // The default ringtone is the song's audio URI, ending in the _id 1 it got in the media
        // store.
        assertEquals(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1", ringtone.toString());
    }

    @Test
    public void cancelOnTheProgressDialogStopsTheCopy() throws Exception {
        write("a.txt", "a");
        new File(phone, "Dest").mkdirs();
        openPhone();
        select("a.txt");
        action(R.id.action_copy);
        ((ListView) browser.findViewById(R.id.storage_list)).performItemClick(null, 0, 0);
        MainScreensTest.idle();
        open("Dest");
        browser.findViewById(R.id.button_paste_confirm).performClick();
        // The copy is started but its background work waits, as on a busy device.
        java.util.List<Runnable> waiting = new java.util.ArrayList<>();
        // From here on, every AsyncTask's work is put in the list instead of running.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        // The service is built directly, because runService would wait for a task that cannot
        // finish yet.
        Robolectric.buildService(FileOperationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        MainScreensTest.idle();
        android.app.ProgressDialog progress = (android.app.ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog's negative button cancels the copy.
        progress.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        MainScreensTest.idle();
        assertEquals(FileOperationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The queued work runs only after the cancel; the task then reports isCancelled and no
        // file is copied.
        for (Runnable r : waiting) {
            r.run();
        }
        MainScreensTest.idle();
        assertTrue(FileOperationController.getInstance().getTask().isCancelled());
        assertFalse(new File(phone, "Dest/a.txt").exists());
    }

    @Test
    public void shareKeyLongPressSendsToTheVendorShareApp() throws Exception {
        write("a.txt", "a");
        openPhone();
        // With a.txt selected, the share key's long press is handed to the browser fragment
        // directly.
        select("a.txt");
        ((MainActivity.OnShareKeyListener) activity.getFragment(2)).onShareKeyLongPress();
        Intent send = shadowOf(activity).getNextStartedActivity();
        // The intent goes to the fixed share activity named here, wrapping an ACTION_SEND intent.
        assertEquals("com.sagereal.sharekey/.wft.DeviceListActivity", send.getComponent().flattenToShortString());
        assertEquals(Intent.ACTION_SEND, ((Intent) send.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void uncompressToAnotherFolderFromTheZipPage() throws Exception {
        File zip = new File(phone, "pack.zip");
        // zip4j writes pack.zip holding inner.txt; the loose copy is then deleted so only
        // unpacking can make Out/inner.txt.
        new net.lingala.zip4j.ZipFile(zip).addFile(write("inner.txt", "inside"));
        new File(phone, "inner.txt").delete();
        new File(phone, "Out").mkdirs();
        // The media store row lets category page 5 list the zip, and its first row is then
        // long-pressed.
        FakeMediaStore.add(zip, "application/zip", 0);
        View category = selectFirstOnCategoryPage(5);
        ActionMenuView bar = category.findViewById(R.id.action_mode_bar);
        bar.getMenu().performIdentifierAction(R.id.action_more, 0);
        // Uncompress-to switches to the browser, fragment 2, to pick where to unpack.
        bar.getMenu().performIdentifierAction(R.id.action_uncompressto, 0);
        MainScreensTest.idle();

        browser = activity.getFragment(2).getView();
        ((ListView) browser.findViewById(R.id.storage_list)).performItemClick(null, 0, 0);
        MainScreensTest.idle();
        files = browser.findViewById(R.id.file_path_list);
        open("Out");
        // The paste button confirms Out as the destination.
        browser.findViewById(R.id.button_paste_confirm).performClick();
        runService();
        assertEquals("inside", new String(java.nio.file.Files.readAllBytes(new File(phone, "Out/inner.txt").toPath()), "UTF-8"));
    }
}
