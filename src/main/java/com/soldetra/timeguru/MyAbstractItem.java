/*
 * Base list item for the presets screen. It supplies the shared row layout, a single view type and
 * a shared factory that builds a ViewHolder, which looks up the row's name, delete icon, content
 * area, clickable area and drag handle once. Subclasses fill in those views in bindView.
 */
package com.soldetra.timeguru;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import junit.framework.Assert;

class MyAbstractItem
        extends AbstractItem<SwipeableItem, MyAbstractItem.ViewHolder> {
    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemFactory();

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.swipeable_item;
    }

    @Override
    public int getType() {
        return 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView mDeleteIcon;
        final View itemContent;
        final LinearLayout itemClickable;
        final ImageView handle;

        ViewHolder(View view) {
            super(view);
            mDeleteIcon = view.findViewById(R.id.delete_icon);
            // Each lookup is asserted to be non-null, so a layout missing one of these ids fails
            // when the holder is built rather than later when it is bound.
            Assert.assertTrue(mDeleteIcon != null);
            name = view.findViewById(R.id.material_drawer_name);
            Assert.assertTrue(name != null);
            itemContent = view.findViewById(R.id.item_content);
            Assert.assertTrue(itemContent != null);
            itemClickable = view.findViewById(R.id.item_clickable);
            Assert.assertTrue(itemClickable != null);
            handle = view.findViewById(R.id.handle);
            Assert.assertTrue(handle != null);
        }
    }

    private static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }


}
