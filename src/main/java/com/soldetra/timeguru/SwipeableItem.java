/*
 * Binds one saved Preset to a row of the load/save list and connects its controls to
 * LoadSaveActivity and an ItemTouchHelper. bindView sets the name and shows and wires the delete
 * icon only while the activity is in editing mode. It also sends taps to selectItem and starts a
 * drag when the handle is pressed. unbindView clears the text and all three listeners, so a
 * recycled holder keeps no callbacks from this item.
 */
package com.soldetra.timeguru;

import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

class SwipeableItem extends MyAbstractItem {
    private final LoadSaveActivity mLoadSaveActivity;
    private final ItemTouchHelper mItemTouchHelper;
    private final Preset mPreset;

    SwipeableItem(LoadSaveActivity loadSaveActivity, ItemTouchHelper itemTouchHelper, Preset preset) {
        mLoadSaveActivity = loadSaveActivity;
        mItemTouchHelper = itemTouchHelper;
        mPreset = preset;
    }

    // The ViewHolder for this class is defined in MyAbstractItem

    @Override
    public void bindView(MyAbstractItem.ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);

        holder.name.setText(mPreset.getName());

        if (mLoadSaveActivity.mEditing) {
            holder.mDeleteIcon.setVisibility(View.VISIBLE);
            // The position is read at click time rather than bind time, so a row that has been
            // dragged reports its current index.
            holder.mDeleteIcon.setOnClickListener(view -> mLoadSaveActivity.delete(holder.getAdapterPosition()));
        }
        else {
            holder.mDeleteIcon.setVisibility(View.GONE);
            holder.mDeleteIcon.setOnClickListener(null);
        }

        holder.itemClickable.setOnClickListener(view -> mLoadSaveActivity.selectItem(holder.getAdapterPosition()));

        holder.handle.setVisibility(View.VISIBLE);
        holder.handle.setOnTouchListener((view, motionEvent) -> {
            if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                mItemTouchHelper.startDrag(holder);
            }
            // Returning false leaves the touch unconsumed, so the handle's own touch handling
            // still runs after the drag starts.
            return false;
        });
    }

    @Override
    public void unbindView(MyAbstractItem.ViewHolder holder) {
        super.unbindView(holder);
        holder.name.setText(null);
        holder.mDeleteIcon.setOnClickListener(null);
        holder.itemClickable.setOnClickListener(null);
        holder.handle.setOnTouchListener(null);
    }
}
