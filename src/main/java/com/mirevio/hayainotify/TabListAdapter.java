/*
 * Adapter backing TabList's RecyclerView. It keeps the full loaded list and a filtered view of it,
 * and binds each row's title from the filtered list. The filter narrows the full list by a
 * case-insensitive substring match on the name and publishes the result as the filtered list. Row
 * taps are passed to the listener as positions in the filtered list, which getItem resolves
 * against that same list.
 */
package com.mirevio.hayainotify;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mirevio.hayainotify.data.Animanga;

import java.util.ArrayList;

public class TabListAdapter  extends RecyclerView.Adapter<TabListAdapter.ListItemViewHolder> implements Filterable
{
    private AnimangaFilter mAnimangaFilter;
    private ArrayList<Animanga> mAnimangaList;
    private ArrayList<Animanga> mAnimangaListFiltered;
    private final ListItemClickListener mOnClickListener;

    public interface ListItemClickListener
    {
        void onListItemClick(int itemPosition);
    }

    public TabListAdapter(ListItemClickListener listener)
    {
        mOnClickListener = listener;
        // Creates the filter up front, so later getFilter calls reuse one instance.
        getFilter();
    }

    @Override
    public int getItemCount()
    {
        // Counts the filtered list, so the RecyclerView shows only rows matching the current
        // search. Before any data is set, the count is 0.
        return (mAnimangaListFiltered != null) ? mAnimangaListFiltered.size() : 0;
    }

    @NonNull
    @Override
    public ListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View listItemView = inflater.inflate(R.layout.tab_list_item, parent, false);
        return new ListItemViewHolder(listItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ListItemViewHolder holder, int position)
    {
        String listItemText = mAnimangaListFiltered.get(position).getName();
        holder.bind(listItemText);
    }

    // Filterable---------------------------------------------------------------------------------
    @Override
    public Filter getFilter()
    {
        if (mAnimangaFilter == null) { mAnimangaFilter = new AnimangaFilter(); }
        return mAnimangaFilter;
    }

    private class AnimangaFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults results = new FilterResults();

            // no list loaded yet, nothing to filter
            if (mAnimangaList == null) return results;

            if (constraint != null && constraint.length() > 0) {
                ArrayList<Animanga> filteredList = new ArrayList<>();

                for (Animanga animanga: mAnimangaList) {
                    // The constraint is trimmed and lowercased, so "  one " matches "One Piece".
                    // An empty constraint reuses the full list itself rather than a copy.
                    if (animanga.getName().toLowerCase().contains(constraint.toString().trim().toLowerCase()))
                        filteredList.add(animanga);
                }

                results.count = filteredList.size();
                results.values = filteredList;

            } else {
                results.count = mAnimangaList.size();
                results.values = mAnimangaList;
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering, replacing the filtered list and
            // redrawing all rows.
            mAnimangaListFiltered = (ArrayList<Animanga>) results.values;

            notifyDataSetChanged();
        }
    }

    public void setAnimangaListData(ArrayList<Animanga> animangaListData)
    {
        mAnimangaList = animangaListData;
        // Both fields point to the same list until a filter is applied, so an unfiltered adapter
        // shows the data as given.
        mAnimangaListFiltered = animangaListData;

        notifyDataSetChanged();
    }

    public void clearListData()
    {
        // Clears the lists in place, so the caller's list object is emptied too. When both fields
        // are the same list, the second clear has nothing left to remove.
        if (mAnimangaListFiltered != null) {
            mAnimangaListFiltered.clear();
            mAnimangaList.clear();

            notifyDataSetChanged();
        }
    }

    class ListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        final TextView listItemTextView;

        public ListItemViewHolder(View itemView)
        {
            super(itemView);

            listItemTextView = itemView.findViewById(R.id.list_item_textview);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            int clickedPosition = getAdapterPosition();
            mOnClickListener.onListItemClick(clickedPosition);
        }

        public void bind(String listText)
        {
            listItemTextView.setText(listText);
        }
    }

    public Animanga getItem(int position)
    {
        // Returns null for positions outside the filtered list, which can happen if the list
        // changed between the tap and this lookup.
        if (position >= 0 && getItemCount() > position) {
            return mAnimangaListFiltered.get(position);

        } else {
            return null;
        }
    }
}
