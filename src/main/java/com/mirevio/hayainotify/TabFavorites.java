/*
 * Shows the user's saved anime and manga favorites in a grid, grouped under one header per source
 * website, and lets each entry be opened in a browser or deleted. A CursorLoader started in
 * onActivityCreated queries the favorites content provider. onLoadFinished then regroups the rows
 * by website through createSections into a freshly built SectionedRecyclerViewAdapter, sizes the
 * grid from the screen width and swaps out the progress bar. Each AnimangaSection shares its item
 * list with mSourceFavorites and uses the fragment's adapter and context. Deleting from a
 * section's popup menu updates the provider, the adapter and the empty view together.
 */
package com.mirevio.hayainotify;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirevio.hayainotify.Utilities.AddToFavoritesUtils;
import com.mirevio.hayainotify.data.Animanga;
import com.mirevio.hayainotify.data.AnimangaContract;
import com.squareup.picasso.Picasso;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class TabFavorites extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Identifies the favorites query within this fragment's LoaderManager; initLoader reuses an
     * existing loader with this id instead of calling onCreateLoader again.
     */
    private static final int ANIMANGA_FAVORITES_LOADER = 2;
    private SectionedRecyclerViewAdapter mAdapter;
    /**
     * Stays null when the host is not a MainActivity; loading, popups, intents and resource
     * lookups all read it.
     */
    private MainActivity mContext;
    /**
     * The last cursor delivered, kept so a repeat delivery of the same object can be skipped.
     */
    private Cursor mCursor;
    private ImageView mEmptyImageView;
    private TextView mEmptyText;
    /**
     * One list per entry of the websites array, empty lists included, so index x always lines up
     * with websites[x] during createSections.
     */
    private List<ArrayList<Animanga>> mSourceFavorites;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressbar;
    /**
     * Also read by the span lookup so a header can fill a whole row.
     */
    private int mNumberOfColumns;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mContext = (MainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment holds no reference to the activity once detached.
        mContext = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favorites_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.tab_favorites_recyclerview);
        mProgressbar = view.findViewById(R.id.tab_favorites_progressbar);
        mEmptyText = view.findViewById(R.id.empty);
        mEmptyImageView = view.findViewById(R.id.empty_image);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mRecyclerView.setHasFixedSize(true);

        // Runs here rather than in onCreate because onCreateLoader and onLoadFinished use the
        // progress bar and RecyclerView, which onViewCreated has already found by this point.
        getLoaderManager().initLoader(ANIMANGA_FAVORITES_LOADER, null, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework does not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_tab_favorites, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                Intent intent = new Intent(mContext, SettingsActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays visible until onLoadFinished hides it on either the empty path or the populated
        // path.
        mProgressbar.setVisibility(View.VISIBLE);
        // Null projection, selection, arguments and sort order request every column of every
        // favorite row in the provider's default order.
        return new CursorLoader(mContext,
                AnimangaContract.AnimangaEntry.CONTENT_URI,
                null,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {

        // A loader can hand back the same cursor again; rebuilding the sections would then only
        // repeat identical work.
        if (mCursor != null && mCursor == data) {
            return;
        }
        mCursor = data;

        // With no rows, the method returns before any adapter or layout manager is built.
        if (mCursor.getCount() == 0) {
            showEmptyView();
            mProgressbar.setVisibility(View.GONE);
            return;
        }

        mSourceFavorites = new ArrayList<>();

        String[] websitesAnime = mContext.getResources().getStringArray(R.array.anime_sources);
        String[] websitesManga = mContext.getResources().getStringArray(R.array.manga_sources);

        // Anime sources come first, then manga sources; this order sets both the on-screen section
        // order and the indices into mSourceFavorites.
        String[] websites = ArrayUtils.addAll(websitesAnime, websitesManga);

        // A new adapter on each load discards the sections built from any earlier cursor.
        mAdapter = new SectionedRecyclerViewAdapter();

        createSections(data, websites);

        mNumberOfColumns = calculateNumberOfColumns();

        // Setup the RecyclerView
        GridLayoutManager gridLayoutManager =
                new GridLayoutManager(mContext, mNumberOfColumns);

        // Headers span all mNumberOfColumns cells so each website title sits on its own row, while
        // every favorite takes one cell.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (mAdapter.getSectionItemViewType(position)) {
                    case SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER:
                        return mNumberOfColumns;
                    default:
                        return 1;
                }
            }
        });

        hideEmptyView();

        mProgressbar.setVisibility(View.GONE);

        mRecyclerView.setLayoutManager(gridLayoutManager);

        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * For each website, scans the whole cursor and collects the matching rows into Animanga
     * objects, so work grows with websites times rows. Rows whose website matches no entry in the
     * array are never shown.
     */
    private void createSections(Cursor cursor, String[] websites) {

        for (int x = 0; x < websites.length; x++) {
            ArrayList<Animanga> animangaFavoritesList = new ArrayList<>();

            for (int c = 0; c < cursor.getCount(); c++) {
                cursor.moveToPosition(c);
                String website = cursor.getString(cursor.getColumnIndex("website"));

                if (website.equals(websites[x])) {

                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    int number = cursor.getInt(cursor.getColumnIndex("number"));
                    String image = cursor.getString(cursor.getColumnIndex("image"));
                    String url = cursor.getString(cursor.getColumnIndex("url"));
                    String imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
                    // The row id is kept in the Animanga so deleteFavorite can build the item's
                    // content URI later.
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String additionUrl = cursor.getString(cursor.getColumnIndex("additionUrl"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));

                    Animanga animangaFavoriteItem = new Animanga(name, website, url, number, image, imageUrl, additionUrl, type, id);

                    animangaFavoritesList.add(animangaFavoriteItem);
                }

            }
            // Added even when empty so mSourceFavorites.get(x) below refers to this same website's
            // list.
            mSourceFavorites.add(animangaFavoritesList);

            // Only websites with at least one favorite get a section; the website name is the
            // section tag that deleteFavorite later uses to notify and remove it.
            if (animangaFavoritesList.size() > 0) {
                mAdapter.addSection(websites[x], new AnimangaSection(websites[x],
                        mSourceFavorites.get(x)));
            }
        }


    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Only the cursor reference is dropped; the sections already hold their own Animanga
        // copies of the row data.
        mCursor = null;
    }

    /**
     * One website's block in the grid: a header with the website name and one card per favorite,
     * each with an overflow menu. As an inner class it uses the fragment's adapter, context,
     * getString and startActivity.
     */
    public class AnimangaSection extends StatelessSection {

        private final String websiteName;
        private final ArrayList<Animanga> mAnimangaList;

        public AnimangaSection(String title, ArrayList<Animanga> list) {
            super(SectionParameters.builder()
                    .itemResourceId(R.layout.favorites_section_item)
                    .headerResourceId(R.layout.favorites_section_header)
                    .build());

            this.websiteName = title;
            // The same list object stored in mSourceFavorites, so removals here change that list
            // too.
            this.mAnimangaList = list;
        }

        @Override
        public int getContentItemsTotal() {
            return mAnimangaList.size();
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            // The position passed in is relative to this section, not to the whole adapter.
            final Animanga animangaItem = mAnimangaList.get(position);

            final String image = animangaItem.getImage();
            final String itemName = animangaItem.getName();

            String itemNumber = String.valueOf(animangaItem.getNumber());

            // Items without a stored image show the empty image, not a recycled holder's picture.
            if (image != null) {
                // The stored image is a URI string, parsed before Picasso loads it.
                Picasso.with(mContext).load(Uri.parse(image)).
                        into(itemViewHolder.image);
                itemViewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                Picasso.with(mContext).cancelRequest(itemViewHolder.image);
                itemViewHolder.image.setImageDrawable(null);
            }

            String numberOfType;

            // Only a type equal to the localized anime string is labelled with episodes; any other
            // type gets chapters. For example, type anime with number 12 yields the episodes
            // label, a space, then 12.
            if (animangaItem.getType().equals(mContext.getString(R.string.anime))) {
                numberOfType = getString(R.string.episodes) + " " + itemNumber;
            } else {
                numberOfType = getString(R.string.chapters) + " " + itemNumber;
            }

            itemViewHolder.name.setText(itemName);
            itemViewHolder.number.setText(numberOfType);

            itemViewHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not bind time, because earlier deletions
                    // can shift the holder. It is converted from an adapter-wide index to an index
                    // within this section, and it stays -1 when the holder has no position.
                    int itemPositionInAdapter = itemViewHolder.getAdapterPosition();
                    int position = -1;
                    if (itemPositionInAdapter != RecyclerView.NO_POSITION) {
                        position = mAdapter.getPositionInSection(itemPositionInAdapter);
                    }
                    showPopupMenu(itemViewHolder.button, position);
                }
            });


        }

        /**
         * The section position is captured when the overflow button is clicked and handed to the
         * menu listener.
         */
        private void showPopupMenu(View view, int position) {
            PopupMenu popup = new PopupMenu(mContext, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_favorites_section_item, popup.getMenu());
            popup.setOnMenuItemClickListener(new MenuItemClickListener(position));
            popup.show();
        }

        /**
         * Opens the item's additionUrl with ACTION_VIEW, and only starts it when some installed
         * activity can handle the intent.
         */
        private void goToWebsite(int position) {
            Uri websiteUri = Uri.parse(mAnimangaList.get(position).getAdditionUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, websiteUri);
            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                startActivity(intent);
            }
        }

        /**
         * Deletes the provider row by id, then the cached image file if one exists. The entry
         * leaves the list and adapter only when both succeed; otherwise a snackbar shows an error
         * and the list is unchanged.
         */
        private void deleteFavorite(int position) {

            int itemDeleted;
            // Stays true for items without an image, so for them only the row deletion decides
            // success.
            Boolean imageDeleted = true;

            String errorMessage = getString(R.string.error_message_unknown_try_again);

            final int id = mAnimangaList.get(position).getId();
            Uri uri = ContentUris.withAppendedId(AnimangaContract.AnimangaEntry.CONTENT_URI, id);
            itemDeleted = mContext.getContentResolver().delete(uri, null, null);

            String image = mAnimangaList.get(position).getImage();

            if (image != null) {
                Uri imageUri = Uri.parse(image);
                // Treats the stored image URI's path as a local file path.
                File fdelete = new File(imageUri.getPath());
                imageDeleted = fdelete.delete();
            }

            if ((itemDeleted > 0) && (imageDeleted)) {
                // remove the current entry
                mAnimangaList.remove(position);
                // tells the adapter what has been removed
                mAdapter.notifyItemRemovedFromSection(websiteName, position);

                // When the last favorite of a website goes, its header goes too, and the whole
                // adapter is refreshed.
                if (mAnimangaList.size() == 0) {
                    mAdapter.removeSection(websiteName);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                AddToFavoritesUtils.showSnackbar(mContext, errorMessage);
            }

            // The item count covers headers as well, so it only reaches zero once every section
            // has been removed.
            if (mAdapter.getItemCount() == 0) {
                showEmptyView();
            }

        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            headerHolder.websiteName.setText(websiteName);
        }

        /**
         * Holds the TextView that shows the website name in a section header.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {
            final TextView websiteName;

            public HeaderViewHolder(View itemView) {
                super(itemView);

                websiteName = itemView.findViewById(R.id.header_website_name);
            }
        }

        /**
         * Caches the views of one favorite card so binding does not search the layout again.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView name;
            final TextView number;
            final ImageButton button;

            public ItemViewHolder(View itemView) {
                super(itemView);

                image = itemView.findViewById(R.id.favorites_item_image);
                name = itemView.findViewById(R.id.favorites_item_name);
                number = itemView.findViewById(R.id.favorites_item_number);
                button = itemView.findViewById(R.id.favorites_item_overflow);
            }
        }

        /**
         * Carries the section position captured at click time. For -1 both actions are skipped but
         * the click still counts as handled.
         */
        class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
            final int positionInSection;

            public MenuItemClickListener(int positionInSection) {
                this.positionInSection = positionInSection;
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.go_to_website:
                        if (positionInSection != -1) {
                            goToWebsite(positionInSection);
                        }
                        return true;
                    case R.id.delete_favorite:
                        if (positionInSection != -1) {
                            deleteFavorite(positionInSection);
                        }
                        return true;
                    default:
                        return false;
                }
            }
        }
    }

    /**
     * Converts the screen width to dp and fits as many 120 dp columns as whole numbers allow. For
     * example, 1080 px at density 3.0 gives 360 dp, and 360 / 120 yields 3 columns.
     */
    private int calculateNumberOfColumns() {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();

        int screenWidthPixels = displayMetrics.widthPixels;
        float screenDensity = displayMetrics.density;
        float screenWidthDp = screenWidthPixels / screenDensity;

        int desiredColumnWidthDp = 120;

        return (int) (screenWidthDp / desiredColumnWidthDp);
    }

    /**
     * Shown when the query returns no rows or after the last favorite is deleted.
     */
    private void showEmptyView() {
        mEmptyText.setVisibility(View.VISIBLE);
        mEmptyImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Called once a non-empty cursor has produced sections, so a previously empty screen switches
     * to the grid.
     */
    private void hideEmptyView() {
        mEmptyText.setVisibility(View.GONE);
        mEmptyImageView.setVisibility(View.GONE);
    }
}
