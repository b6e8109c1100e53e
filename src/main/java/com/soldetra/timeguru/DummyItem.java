/*
 * Placeholder row shown when there are no presets. It reuses the preset row layout, shows fixed
 * text, and hides the delete icon and drag handle and removes their listeners.
 */
package com.soldetra.timeguru;

import android.view.View;

import java.util.List;

class DummyItem extends MyAbstractItem {
    @Override
    public void bindView(MyAbstractItem.ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
        holder.name.setText("No presets saved");

        holder.mDeleteIcon.setVisibility(View.GONE);
        holder.mDeleteIcon.setOnClickListener(null);

        // All items report view type 0, so this holder may be a recycled preset row, and clearing
        // its listeners stops old handlers from firing.
        holder.itemClickable.setOnClickListener(null);

        holder.handle.setVisibility(View.GONE);
        holder.handle.setOnTouchListener(null);
    }

    @Override
    public void unbindView(MyAbstractItem.ViewHolder holder) {
        super.unbindView(holder);

        holder.name.setText(null);
    }
}
