// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter (the
// SectionedRecyclerViewAdapter library, not served here): a RecyclerView adapter that shows each
// section, in the order added, as its header followed by its items, with only the members that
// TabFavorites calls.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    /** A section under its tag; key * 2 + VIEW_TYPE_HEADER or VIEW_TYPE_ITEM is its view type. */
    private static final class Slot {
        final String tag;
        final StatelessSection section;
        final int key;

        Slot(String tag, StatelessSection section, int key) {
            this.tag = tag;
            this.section = section;
            this.key = key;
        }
    }

    private final List<Slot> slots = new ArrayList<>();
    private int nextKey;

    /** Adds the section last; a section already under this tag is replaced. */
    public void addSection(String tag, StatelessSection section) {
        removeSection(tag);
        slots.add(new Slot(tag, section, nextKey++));
    }

    public void removeSection(String tag) {
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).tag.equals(tag)) {
                slots.remove(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Slot slot : slots) {
            count += 1 + slot.section.getContentItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return slots.get(at[0]).key * 2 + (at[1] == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM);
    }

    /** VIEW_TYPE_HEADER for a section's header, another value for an item. */
    public int getSectionItemViewType(int position) {
        return getItemViewType(position) % 2;
    }

    /** The item's position within its section, from 0 (-1 for a header). */
    public int getPositionInSection(int position) {
        return locate(position)[1] - 1;
    }

    /** Notifies the removal of the item that was at position (within the section) of tag. */
    public void notifyItemRemovedFromSection(String tag, int position) {
        int start = 0;
        for (Slot slot : slots) {
            if (slot.tag.equals(tag)) {
                notifyItemRemoved(start + 1 + position);
                return;
            }
            start += 1 + slot.section.getContentItemsTotal();
        }
        throw new IllegalArgumentException("No section " + tag);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        for (Slot slot : slots) {
            if (slot.key == viewType / 2) {
                boolean header = viewType % 2 == VIEW_TYPE_HEADER;
                int layout = header ? slot.section.parameters.headerResourceId
                        : slot.section.parameters.itemResourceId;
                View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                return header ? slot.section.getHeaderViewHolder(view)
                        : slot.section.getItemViewHolder(view);
            }
        }
        throw new IllegalArgumentException("No section for view type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        StatelessSection section = slots.get(at[0]).section;
        if (at[1] == 0) {
            section.onBindHeaderViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, at[1] - 1);
        }
    }

    /** {index of the section in slots, offset in it (0 = header, 1 = first item)}. */
    private int[] locate(int position) {
        int start = 0;
        for (int i = 0; i < slots.size(); i++) {
            int size = 1 + slots.get(i).section.getContentItemsTotal();
            if (position >= start && position < start + size) {
                return new int[] {i, position - start};
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("No item at position " + position);
    }
}
