// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection (the
// SectionedRecyclerViewAdapter library, not served here): a section of a header and its items,
// with only the members that TabFavorites overrides and SectionedRecyclerViewAdapter needs.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class StatelessSection {

    final SectionParameters parameters;

    public StatelessSection(SectionParameters sectionParameters) {
        parameters = sectionParameters;
    }

    /** The number of items, not counting the header. */
    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /** position: the item's position within the section, from 0. */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View view);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);
}
