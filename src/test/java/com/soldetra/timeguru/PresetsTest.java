/*
 * Robolectric tests for the presets screen opened from the main screen: saving, overwriting,
 * listing, loading, edit-mode deleting, swiping and reordering, and reading an older binary
 * presets file. Each test starts from two stored presets, Waltz and Clave, and a current state
 * loaded from the Start preset. It opens the presets screen by clicking the main screen's
 * save/load button and building the activity from the intent that click started. Changes are
 * checked in Preferences.INSTANCE.getPresets() and in the shared MetronomeState, and backToMain
 * cycles the main activity so it shows what the presets screen changed.
 */
package com.soldetra.timeguru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.soldetra.timeguru.MetronomeState.Entry;
import com.soldetra.timeguru.MetronomeState.Subdivision;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PresetsTest {

    private ActivityController<TimeGuruActivity> mainController;
    private TimeGuruActivity main;
    private LoadSaveActivity screen;

    /**
     * Presets built here take 0, 15, 0, false, false for the values after bpm. The entries are
     * wrapped in an ArrayList so the preset holds a list that can change.
     */
    private static Preset preset(String name, int bpm, Entry... entries) {
        return new Preset(name, bpm, 0, 15, 0, false, false, new ArrayList<>(Arrays.asList(entries)));
    }

    @Before
    public void setUp() {
        Preferences.INSTANCE.setPresets(new ArrayList<>(Arrays.asList(
                preset("Waltz", 90, new Entry(3, false, Subdivision.FOURTH)),
                preset("Clave", 100, new Entry(3, false, Subdivision.EIGHTH_DOTTED), new Entry(2, true, Subdivision.FOURTH)))));
        // The state is loaded before the main activity is built, so the main screen starts on
        // Start at 120 bpm with one group of 4.
        MetronomeState.state.loadStateFromPreset(preset("Start", 120, new Entry(4, false, Subdivision.FOURTH)));
        mainController = Robolectric.buildActivity(TimeGuruActivity.class).setup();
        main = mainController.get();
        screen = open();
    }

    @After
    public void tearDown() {
        // The engine is static, so a test that starts playback must not leave it running into the
        // next one.
        if (MetronomeState.engine.isRunning()) MetronomeState.engine.stop();
        idle(0);
    }

    private LoadSaveActivity open() {
        main.findViewById(R.id.saveLoad).performClick();
        // The save/load button starts the presets screen by intent, which Robolectric records
        // instead of launching; the activity is then built by hand from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        LoadSaveActivity activity = Robolectric.buildActivity(LoadSaveActivity.class, intent).setup().get();
        idle(0);
        return activity;
    }

    /** The main screen comes back when the presets screen closes. */
    private void backToMain() {
        // Taking the still-living main activity through pause, stop, restart and resume runs the
        // lifecycle it sees when the presets screen closes, so its views refresh.
        mainController.pause().stop().restart().resume();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.loadListView);
    }

    private View row(int position) {
        // A second of idling lets the list lay out and finish animating; without it,
        // findViewHolderForAdapterPosition can return null for a row that is not yet bound.
        idle(1000);
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Preset preset : Preferences.INSTANCE.getPresets()) names.add(preset.getName());
        return names;
    }

    private boolean menuShows(int id) {
        // Idling first lets a pending menu refresh run before an item's visibility is read.
        idle(0);
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }

    private void save(String name) {
        ((EditText) screen.findViewById(R.id.saveNameText)).setText(name);
        screen.findViewById(R.id.savePresetButton).performClick();
        // Runs posted work such as showing the overwrite dialog or finishing the screen.
        idle(0);
    }

    private void drag(View view, float dx, float dy) {
        long time = SystemClock.uptimeMillis();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int[] list = new int[2];
        list().getLocationInWindow(list);
        // Events go to the list, so the view's centre is turned from window coordinates into
        // coordinates relative to the list.
        float x = at[0] - list[0] + view.getWidth() / 2f, y = at[1] - list[1] + view.getHeight() / 2f;
        list().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 20 ms apart, each followed by advancing the looper clock, spread the drag
        // over time as a finger would.
        for (int i = 1; i <= 10; i++) {
            list().dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
            idle(20);
        }
        list().dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // A second of idling lets the drop or swipe-out finish before the stored order is read.
        idle(1000);
    }

    @Test
    public void saveStoresNewPresetAsCurrentAndCloses() {
        // The name field starts with the current preset's name.
        assertEquals("Start", ((EditText) screen.findViewById(R.id.saveNameText)).getText().toString());
        save("");
        // An empty name saves nothing and leaves the screen open.
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.saveNameText)).setText("Fast");
        ((EditText) screen.findViewById(R.id.saveNameText)).onEditorAction(EditorInfo.IME_NULL);

        // The editor action also saves, and a new name is added at the end with the current 120
        // bpm and becomes the current preset name.
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("Waltz", "Clave", "Fast"), names());
        assertEquals(120, Preferences.INSTANCE.getPresets().get(2).getBpm());
        assertEquals("Fast", MetronomeState.state.getPresetName());
        backToMain();
        assertEquals("Fast", ((TextView) main.findViewById(R.id.presetName)).getText().toString());
    }

    @Test
    public void existingNameAsksBeforeOverwriting() {
        save("Waltz");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Overwrite?", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // Declining the overwrite keeps the screen open and leaves the stored Waltz at 90 bpm.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(screen.isFinishing());
        assertEquals(90, Preferences.INSTANCE.getPresets().get(0).getBpm());

        save("Waltz");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(screen.isFinishing());
        // Confirming removes the old Waltz and adds the new one at the end, so the order becomes
        // Clave, Waltz.
        assertEquals(Arrays.asList("Clave", "Waltz"), names());
        assertEquals(120, Preferences.INSTANCE.getPresets().get(1).getBpm());
    }

    @Test
    public void listShowsStoredPresetsOrPlaceholder() {
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("Waltz", ((TextView) row(0).findViewById(R.id.material_drawer_name)).getText().toString());
        assertEquals("Clave", ((TextView) row(1).findViewById(R.id.material_drawer_name)).getText().toString());

        // The list is read when the screen opens, so clearing the presets needs a new screen.
        Preferences.INSTANCE.setPresets(new ArrayList<>());
        screen = open();

        // With nothing stored, a single placeholder row appears; it has no delete icon or handle,
        // and the edit menu item is hidden.
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("No presets saved", ((TextView) row(0).findViewById(R.id.material_drawer_name)).getText().toString());
        assertEquals(View.GONE, row(0).findViewById(R.id.delete_icon).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.handle).getVisibility());
        assertFalse(menuShows(R.id.menu_edit));
    }

    @Test
    public void tappingRowLoadsPresetIntoPlayingMetronomeAndCloses() {
        // Playback starts with the Start preset's one group of 4 beats.
        main.findViewById(R.id.playPause).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(4, MetronomeState.engine.getBeats().length);

        row(1).findViewById(R.id.item_clickable).performClick();

        // Tapping a row loads that preset and closes the screen.
        assertTrue(screen.isFinishing());
        backToMain();
        assertEquals(100, MetronomeState.state.getBpm());
        assertEquals("Clave", MetronomeState.state.getPresetName());
        assertTrue(MetronomeState.engine.isRunning());
        // Playback keeps running, rebuilt with Clave's groups 3 + 2 = 5 beats; its last beat comes
        // from the muted second group.
        assertEquals(5, MetronomeState.engine.getBeats().length);
        assertTrue(MetronomeState.engine.getBeats()[4].mute);
        assertEquals("100", ((TextView) main.findViewById(R.id.tempoText)).getText().toString());
    }

    @Test
    public void editModeDeletesSwipesAndDragsRowsAndStoresEachChange() {
        // Four presets make it possible to check a delete, a move and a swipe one after another.
        preferencesWith(preset("A", 60), preset("B", 70), preset("C", 80), preset("D", 90));
        assertTrue(menuShows(R.id.menu_edit));
        assertFalse(menuShows(R.id.menu_done));
        assertEquals(View.GONE, row(0).findViewById(R.id.delete_icon).getVisibility());

        // Edit mode swaps the edit item for done and shows a delete icon on each row.
        shadowOf(screen).clickMenuItem(R.id.menu_edit);
        assertTrue(menuShows(R.id.menu_done));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.delete_icon).getVisibility());
        // Deleting row 1 removes B, and the stored list changes at once.
        row(1).findViewById(R.id.delete_icon).performClick();
        assertEquals(Arrays.asList("A", "C", "D"), names());

        // Dragging A's handle down by 1.6 row heights drops it below C.
        drag(row(0).findViewById(R.id.handle), 0, row(0).getHeight() * 1.6f);
        assertEquals(Arrays.asList("C", "A", "D"), names());

        // Swiping row 2, which is D, left by the list's full width deletes it.
        drag(row(2), -list().getWidth(), 0);
        assertEquals(Arrays.asList("C", "A"), names());

        shadowOf(screen).clickMenuItem(R.id.menu_done);
        assertFalse(menuShows(R.id.menu_done));
        assertEquals(View.GONE, row(0).findViewById(R.id.delete_icon).getVisibility());

        shadowOf(screen).clickMenuItem(R.id.menu_edit);
        // Deleting the two remaining rows, one after the other, empties the list.
        row(0).findViewById(R.id.delete_icon).performClick();
        row(0).findViewById(R.id.delete_icon).performClick();
        assertEquals(Arrays.asList(), names());
        // When the last preset goes, edit mode ends by itself and the done item is hidden.
        assertFalse(screen.mEditing);
        assertFalse(menuShows(R.id.menu_done));
    }

    private void preferencesWith(Preset... presets) {
        Preferences.INSTANCE.setPresets(new ArrayList<>(Arrays.asList(presets)));
        screen = open();
    }

    @Test
    public void loadedPresetKeepsWhatWasSaved() {
        row(1).findViewById(R.id.item_clickable).performClick();
        // Clicks the view tagged "17", the second group's button, which unmutes the muted second
        // group of the loaded Clave.
        main.onAdapterClick(main.findViewById(R.id.subViewPager).findViewWithTag("17")); // unmute group 2

        Entry stored = Preferences.INSTANCE.getPresets().get(1).getEntries().get(1);
        assertTrue(stored.getMuted());
        // The stored entry stays muted and is a different object from the state's entry, so the
        // state holds copies of the loaded entries.
        assertNotSame(stored, MetronomeState.state.getEntry(1));

        screen = open();
        save("Mine");
        // Likewise, a saved preset keeps its own entries, so muting in the state afterwards does
        // not reach the stored "Mine".
        MetronomeState.state.setMuted(0, true);
        assertFalse(Preferences.INSTANCE.getPresets().get(2).getEntries().get(0).getMuted());
    }

    /**
     * Writes one preset in the older binary layout: the name length, the name as UTF-16 chars,
     * four ints, two booleans, and then three arrays, each prefixed with its length.
     */
    private static byte[] oldPreset(String name, int[] lengths, int[] subdivisions, boolean[] accents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(name.length());
        out.writeChars(name);
        for (int value : new int[] {77, 10, 30, 2}) out.writeInt(value); // bpm, randomness, gradual, sound
        // The first of the two booleans comes back as gradIsOn, as the test below checks.
        out.writeBoolean(true);
        out.writeBoolean(false);
        out.writeInt(lengths.length);
        for (int length : lengths) out.writeInt(length);
        out.writeInt(subdivisions.length);
        for (int subdivision : subdivisions) out.writeInt(subdivision);
        out.writeInt(accents.length);
        for (boolean accent : accents) out.writeBoolean(accent);
        return bytes.toByteArray();
    }

    @Test
    public void oldPresetsFileIsReadOnceWhenNoneAreStored() throws IOException {
        // Setting the stored presets to null marks that none are stored, so opening the screen
        // falls back to the old file.
        Preferences.INSTANCE.setPresets(null);
        try (OutputStream file = screen.openFileOutput("Presets_file", 0)) {
            // The file begins with an int count of presets, here 1, before the preset data.
            new DataOutputStream(file).writeInt(1);
            file.write(oldPreset("Old", new int[] {5}, new int[] {2}, new boolean[] {true}));
        }

        screen = open();

        assertEquals("Old", ((TextView) row(0).findViewById(R.id.material_drawer_name)).getText().toString());
        Preset old = Preferences.INSTANCE.getPresets().get(0);
        assertEquals(77, old.getBpm());
        assertTrue(old.getGradIsOn());
        // Subdivision code 2 becomes EIGHTH, and the true value from the boolean array comes back
        // as the entry's muted flag.
        assertEquals(Arrays.asList(new Entry(5, true, Subdivision.EIGHTH)), old.getEntries());
        // With the file deleted, one preset is still there, so the converted preset was kept and
        // the file is not needed again.
        screen.deleteFile("Presets_file");
        assertEquals(1, Presets.INSTANCE.getPresets().size());
    }

    @Test
    public void oldPresetTakesShortestArray() throws IOException {
        // The arrays have 4, 3 and 5 items, so only 3 entries can be built.
        byte[] data = oldPreset("Mixed", new int[] {4, 3, 2, 1}, new int[] {0, 5, 2}, new boolean[] {false, true, false, true, true});

        Preset preset = Preset.Companion.fromDataStream(new DataInputStream(new ByteArrayInputStream(data)));

        assertEquals("Mixed", preset.getName());
        // Entry i combines lengths[i], accents[i] and subdivisions[i]; here the codes 0, 5 and 2
        // read as FOURTH, HALF and EIGHTH.
        assertEquals(Arrays.asList(new Entry(4, false, Subdivision.FOURTH), new Entry(3, true, Subdivision.HALF),
                new Entry(2, false, Subdivision.EIGHTH)), preset.getEntries());
    }
}
