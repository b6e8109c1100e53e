/*
 * Screen for saving, loading, reordering and deleting presets. onCreate loads the preset list,
 * builds the swipe-and-drag helper and then the adapter. The adapter rows must stay index-aligned
 * with presets: a drag swaps the same positions in both lists, a delete removes the same index
 * from both, and every change is written back through save. selectItem loads a preset into the
 * shared state and closes the screen. The menu toggles an edit mode, which is forced off when the
 * list becomes empty.
 */
package com.soldetra.timeguru;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter_extensions.swipe.SimpleSwipeDragCallback;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;
import com.mikepenz.materialize.MaterializeBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.Assert;

public class LoadSaveActivity extends AbstractActivity {

    private static final String TAG = LoadSaveActivity.class.getSimpleName();
    public List<Preset> presets = new ArrayList<>();
    private FastItemAdapter<MyAbstractItem> mFastItemAdapter;
    private RecyclerView mLoadList;
    /**
     * Edit mode flag, read by onPrepareOptionsMenu to choose between showing the edit item and the
     * done item.
     */
    boolean mEditing = false;
    private ItemTouchHelper touchHelper;
    private LoadSaveActivityKt loadSaveActivityKt = new LoadSaveActivityKt(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loadsave);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        new MaterializeBuilder()
                .withActivity(this)
                .build();


        Button savePresetButton = findViewById(R.id.savePresetButton);
        savePresetButton.setOnClickListener(view -> {
            MyCrashlytics.log("LoadSaveActivity.savePresetButton.onClick");
            saveNew();
        });

        EditText saveNameText = findViewById(R.id.saveNameText);
        // Fills the name field with the state's current preset name.
        saveNameText.setText(MetronomeState.state.getMPresetName());
        // Saves only for IME_NULL, the enter key, but returns true for every action, so all editor
        // actions are consumed.
        saveNameText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_NULL) {
                MyCrashlytics.log("LoadSaveActivity.saveNameText.onEditorAction");
                saveNew();
            }
            return true;
        });

        // Presets must be loaded and the list view found before setAdapter runs, because it builds
        // rows from presets and attaches the touch helper to mLoadList.
        loadPresets();
        mLoadList = findViewById(R.id.loadListView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mLoadList.setLayoutManager(layoutManager);
        Log.i(TAG, "on start called");

        // Trash icon shown over a dark red background while a row is swiped in either direction.
        IconicsDrawable back = new IconicsDrawable(this)
                .icon(MaterialDesignIconic.Icon.gmi_delete)
                .color(Color.WHITE)
                .sizeDp(24);
        int backgroundColor = ContextCompat.getColor(this, R.color.md_red_900);
        final SimpleSwipeDragCallback itemTouchCallback = new SimpleSwipeDragCallback(
                (oldPosition, newPosition) -> { //drag listener
                    MyCrashlytics.log("LoadSaveActivity.itemTouchOnMove oldPosition: " + oldPosition + ", newPosition: " + newPosition);
                    // Both lists are swapped at the same indices so presets stays aligned with the
                    // adapter rows, and the new order is saved after every move.
                    Collections.swap(presets, oldPosition, newPosition);
                    Collections.swap(mFastItemAdapter.getAdapterItems(), oldPosition, newPosition);
                    mFastItemAdapter.notifyAdapterItemMoved(oldPosition, newPosition);
                    save();
                    return true;
                },
                (position, direction) -> { //swipe listener
                    MyCrashlytics.log("LoadSaveActivity.itemSwiped position: " + position);
                    delete(position);
                },
                back,
                ItemTouchHelper.LEFT,
                backgroundColor
        ).withLeaveBehindSwipeRight(back)
                .withBackgroundSwipeRight(backgroundColor);
        // Created before setAdapter because each SwipeableItem receives this helper and setAdapter
        // attaches or detaches it.
        touchHelper = new ItemTouchHelper(itemTouchCallback);

        setAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.presets, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MyCrashlytics.log("LoadSaveActivity.onPrepareOptionsMenu, editing? " + mEditing);
        // With presets, exactly one of edit and done shows, depending on the mode. With none, both
        // are hidden and edit mode must already be off, which delete ensures.
        if (!presets.isEmpty()) {
            menu.findItem(R.id.menu_edit).setVisible(!mEditing);
            MyCrashlytics.log("LoadSaveActivity.onPrepareOptionsMenu, menu_done visible? " + mEditing);
            menu.findItem(R.id.menu_done).setVisible(mEditing);
        } else {
            Assert.assertTrue(!mEditing);
            menu.findItem(R.id.menu_edit).setVisible(false);
            MyCrashlytics.log("LoadSaveActivity.onPrepareOptionsMenu, menu_done visible? false");
            menu.findItem(R.id.menu_done).setVisible(false);
        }
        return true;
    }

    private void refreshEdit() {
        invalidateOptionsMenu();
        // After a mode change, the menu is rebuilt through onPrepareOptionsMenu and all rows are
        // rebound.
        mLoadList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_done:
                MyCrashlytics.log("LoadSaveActivity.onOptionsItemSelected menu_done");
                // A press that repeats the current mode is ignored, so refreshEdit runs only when
                // the mode actually changes.
                if (mEditing == false) {
                    break;
                }
                mEditing = false;
                refreshEdit();

                break;
            case R.id.menu_edit:
                MyCrashlytics.log("LoadSaveActivity.onOptionsItemSelected menu_edit");
                if (mEditing == true) {
                    break;
                }
                mEditing = true;
                refreshEdit();
                break;
            default:
                // Any menu id other than edit and done throws.
                throw new UnsupportedOperationException();
        }
        return true;
    }

    private void setAdapter() {

        List<MyAbstractItem> items;
        // An empty list shows one placeholder row and detaches the touch helper so that row cannot
        // be swiped or dragged. Otherwise each preset becomes a swipeable row.
        if (!presets.isEmpty()) {
            items = Stream.of(presets)
                    .map(preset -> new SwipeableItem(this, touchHelper, preset))
                    .collect(Collectors.toList());
            touchHelper.attachToRecyclerView(mLoadList);
        } else {
            items = Collections.singletonList(new DummyItem());
            touchHelper.attachToRecyclerView(null);
        }


        // A new adapter is built on each call and replaces the previous one on the list.
        mFastItemAdapter = new FastItemAdapter<>();
        mFastItemAdapter.add(items);

        mLoadList.setAdapter(mFastItemAdapter);
    }

    private void saveNew() {
        loadSaveActivityKt.saveNew();
    }

    private void loadPresets() {
        // Takes the list from Presets, and save writes this same list back through Preferences.
        presets = Presets.INSTANCE.getPresets();
    }

    public void save() {
        Preferences.INSTANCE.setPresets(presets);
    }

    public void selectItem(int position) {
        // -1 matches RecyclerView.NO_POSITION and is ignored, which leaves the screen open.
        if (position == -1) {
            return;
        }
        Preset preset = presets.get(position);
        if (preset != null) {
            MetronomeState.state.loadStateFromPreset(preset);
        }
        finish();
    }

    void delete(int position) {
        MyCrashlytics.log("LoadSaveActivity.onOptionsItemSelected delete " + position);
        // Negative positions are ignored. Otherwise the same index is removed from presets and
        // from the adapter to keep them aligned.
        if (position < 0) {
            return;
        }
        presets.remove(position);
        mFastItemAdapter.remove(position);
        // When the last preset is deleted, edit mode is turned off before the menu is rebuilt,
        // because onPrepareOptionsMenu asserts it is off for an empty list.
        if (presets.isEmpty()) {
            if(mEditing) {
                MyCrashlytics.log("LoadSaveActivity.onOptionsItemSelected delete exiting edit mode");
                mEditing = false;
                refreshEdit();
            } else {
                invalidateOptionsMenu();
            }
        }
        save();
    }


}
