/*
 * Shows the list of titles from the source picked in the preferences, and lets the user filter it
 * by name or pick an item to add as a favorite. A single AsyncTaskLoader does the loading: from
 * the local content provider cache when rows exist, otherwise from the network through
 * MangaEdenUtils or the source's API. The flow runs onStartLoading, then loadInBackground, then
 * onLoadFinished, then updateUiAfterLoad. Three fields shared across those threads steer it:
 * isRefreshing picks cache versus network and decides whether the result is written back to the
 * cache, ERROR_MESSAGE carries failures to the UI, and the adapter holds the shown data. A swipe
 * refresh or a change of source restarts the loader.
 */
package com.mirevio.hayainotify;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.mirevio.hayainotify.APIs.API;
import com.mirevio.hayainotify.APIs.MangaEdenUtils;
import com.mirevio.hayainotify.Dialogs.AddFavoriteConfirmationDialog;
import com.mirevio.hayainotify.Dialogs.SourceSelectionDialog;
import com.mirevio.hayainotify.Utilities.AddToFavoritesUtils;
import com.mirevio.hayainotify.Utilities.NetworkUtils;
import com.mirevio.hayainotify.Utilities.PreferenceUtils;
import com.mirevio.hayainotify.data.Animanga;
import com.mirevio.hayainotify.data.AnimangaContract;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.jsoup.select.Selector;

public class TabList extends Fragment implements
        TabListAdapter.ListItemClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        LoaderManager.LoaderCallbacks<ArrayList<Animanga>> {

    private TabListAdapter mAdapter;
    private MainActivity mContext;

    private LinearLayoutManager mLinearLayoutManager;

    private Toolbar mSearchToolbar;
    private MenuItem mSearchItem;
    private SearchView mSearchView;

    private RecyclerView mRecyclerView;
    private ImageView mErrorImage;
    private TextView mErrorMessage;
    private TextView mSourceAndNumberInfo;
    private TabLayout mTabLayout;

    private ProgressBar mProgressBar;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FloatingActionButton mSelectionSourceFabButton;

    /**
     * True when the next load must come from the network instead of the cache. It is set by swipe
     * refresh, or inside the loader when the cache is empty. It is read in updateUiAfterLoad to
     * decide whether to write the result to the cache, and always reset there.
     */
    private boolean isRefreshing = false;

    private static final String FAVORITE_CONFIRMATION_DIALOG_KEY = "favorite_confirmation_dialog";
    private static final String SOURCE_SELECTION_DIALOG_KEY = "source_selection_dialog";

    /**
     * Either the sentinel "no_error" or a user-facing message. Loader code sets it on failure, and
     * showErrorMessage reads it to choose between showing the list and showing the error views.
     */
    private String ERROR_MESSAGE = "no_error";

    private static final int ANIMANGA_LIST_LOADER_ID = 1;

    /**
     * The code below dereferences mContext freely, so it works only when the fragment is hosted by
     * MainActivity.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof MainActivity)
        {
            mContext = (MainActivity) context;
        }
    }

    @Override
    public void onDetach()
    {
        // Cleared so the loader's onStartLoading can see the fragment is detached and skip UI
        // work.
        mContext = null;
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mAdapter = new TabListAdapter(this);

        mLinearLayoutManager = new LinearLayoutManager(mContext);

        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.list_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = view.findViewById(R.id.tab_list_swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.tab_list_recyclerview);
        mErrorMessage = view.findViewById(R.id.tab_list_error_message);
        mErrorImage = view.findViewById(R.id.tab_list_error_image);
        mSourceAndNumberInfo = view.findViewById(R.id.source_and_number_info);
        mProgressBar = view.findViewById(R.id.tab_list_progressbar);

        // These views belong to the host activity's layout, not to this fragment's view, so they
        // are looked up through mContext.
        mTabLayout = mContext.findViewById(R.id.tabs);
        mSearchToolbar = mContext.findViewById(R.id.searchtoolbar);
        mSelectionSourceFabButton = mContext.findViewById(R.id.selection_source_fab);

        View searchShadow = mContext.findViewById(R.id.search_shadow);
        // Below API 21 a separate shadow view is shown. From 21 on, a LayoutTransition animates
        // the app bar when the tabs and search toolbar change visibility.
        if (Build.VERSION.SDK_INT < 21) {
            searchShadow.setVisibility(View.VISIBLE);

        } else {
            AppBarLayout appBarLayout = mContext.findViewById(R.id.app_bar_layout);
            LayoutTransition layoutTransition = new LayoutTransition();
            appBarLayout.setLayoutTransition(layoutTransition);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The view setup and initLoader run here, after both the fragment view and the activity
        // views exist.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // Add item separators
        DividerItemDecoration divider = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.divider, null);
        if (drawable != null) divider.setDrawable(drawable);
        mRecyclerView.addItemDecoration(divider);

        //setup swipeToRefresh
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                restartLoader();
            }
        });

        mSelectionSourceFabButton.setOnClickListener(mSelectionSourceFabListener);

        // initLoader reuses an existing loader after a configuration change, so its cached result
        // is delivered again instead of reloading.
        getLoaderManager().initLoader(ANIMANGA_LIST_LOADER_ID, null, this);

        initializeSearchToolbar();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The listener is registered only while the fragment is started, so source changes made in
        // another screen are picked up when this one becomes visible.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Only a change of the selected source triggers a reload; other preference keys are
        // ignored.
        if (key.equals(getString(R.string.selected_source_key)))
        {
            //avoid new loading command if it was a solicited restart (onRefresh)
            if (isRefreshing) isRefreshing = false;

            getLoaderManager().restartLoader(ANIMANGA_LIST_LOADER_ID, null, this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_tab_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.action_websites:
                Intent settingsIntent = new Intent(mContext, WebsitesActivity.class);
                startActivity(settingsIntent);
                return true;

            case R.id.action_search:
                // Opening search shows the search toolbar (animated from API 21), expands its
                // SearchView, and hides the tabs; the collapse and navigation handlers below undo
                // all three.
                if (Build.VERSION.SDK_INT >= 21) {
                    circleReveal(true);

                } else {
                    mSearchToolbar.setVisibility(View.VISIBLE);
                }

                mSearchItem.expandActionView();
                mTabLayout.setVisibility(View.GONE);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // SearchView-------------------------------------------------------------------------------
    private void initializeSearchToolbar()
    {
        // Search only works when the activity layout has a search toolbar; otherwise mSearchItem
        // stays null, and updateUiForNewLoad checks for that.
        if  (mSearchToolbar != null) {
            mSearchToolbar.inflateMenu(R.menu.menu_search);
            Menu menu = mSearchToolbar.getMenu();

            // The back arrow restores the tabs and hides the toolbar, mirroring the action_search
            // branch of onOptionsItemSelected.
            mSearchToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mTabLayout.setVisibility(View.VISIBLE);

                    if (Build.VERSION.SDK_INT >= 21) {
                        circleReveal(false);

                    } else {
                        mSearchToolbar.setVisibility(View.GONE);
                    }
                }
            });

            mSearchItem = menu.findItem(R.id.action_filter_search);
            // Collapsing happens on back press and also programmatically in updateUiForNewLoad, so
            // every new load also restores the tabs and hides the search bar.
            mSearchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {

                    mTabLayout.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= 21) {
                        circleReveal(false);

                    } else {
                        mSearchToolbar.setVisibility(View.GONE);
                    }

                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }
            });

            mSearchView = (SearchView) mSearchItem.getActionView();
            mSearchView.setQueryHint(getString(R.string.search_hint));
            // Lets the SearchView take the full width of the toolbar.
            mSearchView.setMaxWidth(Integer.MAX_VALUE);
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    mSearchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each keystroke re-filters the adapter. With empty text the full loaded list
                    // is shown again.
                    mAdapter.getFilter().filter(newText);
                    return true;
                }
            });

            ImageView closeButton = mSearchView.findViewById(R.id.search_close_btn);
            closeButton.setImageResource(R.drawable.ic_close_24dp);

            EditText searchTextView = mSearchView.findViewById(R.id.search_src_text);
            searchTextView.setHint(getString(R.string.search_hint));
            searchTextView.setHintTextColor(ContextCompat.getColor(mContext, R.color.colorGrey));
            searchTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreyLight));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void circleReveal(final boolean isShow)
    {
        // Posted so the view has been measured when its width and height are read.
        final View myView = mContext.findViewById(R.id.searchtoolbar);

        myView.post(new Runnable() {
            @Override
            public void run()
            {
                // get the center for the clipping circle
                int cx = myView.getWidth() - (getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) -
                        getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2) -
                        getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);

                int cy = myView.getHeight() / 2;

                // get the final radius for the clipping circle
                int finalRadius = cx;

                // create the animator for this view
                Animator anim;
                if (isShow)
                    anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);
                else
                    anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, finalRadius, 0);

                anim.setDuration(220);

                // set anim listener
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // On hide the view must become invisible only after the shrink finishes,
                        // or the animation would not be seen. On show it is made visible before
                        // start.
                        if (!isShow) {
                            super.onAnimationEnd(animation);
                            // set the view to invisible
                            myView.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                // start the animation
                if (isShow) myView.setVisibility(View.VISIBLE);
                anim.start();
            }
        });
    }

    @Override
    public void onListItemClick(int itemPosition)
    {
        // The position is in the filtered list, and getItem reads that same list, so the chosen
        // item matches the row the user tapped even while a search filter is active.
        Animanga animanga = mAdapter.getItem(itemPosition);

        AddFavoriteConfirmationDialog dialog = AddFavoriteConfirmationDialog.newInstance(animanga);
        dialog.show(mContext.getSupportFragmentManager(), FAVORITE_CONFIRMATION_DIALOG_KEY);
    }

    // FAB Click Listener
    private final View.OnClickListener mSelectionSourceFabListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            SourceSelectionDialog dialog = new SourceSelectionDialog();
            dialog.show(mContext.getSupportFragmentManager(), SOURCE_SELECTION_DIALOG_KEY);
        }
    };

    // ListLoader--------------------------------------------------------------------------------
    @SuppressLint("StaticFieldLeak")
    @NonNull
    @Override
    public Loader<ArrayList<Animanga>> onCreateLoader(int id, Bundle args)
    {
        // The loader keeps its last result in cache, so a restart of the same loader (such as
        // returning to the screen) redelivers it without loading again. restartLoader builds a new
        // loader, whose cache starts empty.
        return new AsyncTaskLoader<ArrayList<Animanga>>(mContext)
        {
            ArrayList<Animanga> cache = null;

            @Override
            protected void onStartLoading()
            {
                // The loader can be started after the fragment has detached; the UI calls below
                // would then fail on null views and context.
                if (mContext == null) return;

                if (cache != null) {
                    deliverResult(cache);

                } else {
                    mErrorImage.setVisibility(View.GONE);
                    mErrorMessage.setVisibility(View.GONE);
                    // Reset before each load, so a stale error from a previous attempt is not
                    // shown over new data.
                    ERROR_MESSAGE = "no_error";

                    updateUiForNewLoad();
                    // With no network the fetch is skipped, and the error is shown at once through
                    // updateUiAfterLoad with null data, which showErrorMessage intercepts before
                    // the list is touched.
                    if (NetworkUtils.isNetworkNotAvailable(mContext)) {
                        ERROR_MESSAGE = mContext.getString(R.string.error_message_no_network);
                        updateUiAfterLoad(null);
                        return;
                    }

                    forceLoad();
                }
            }

            @Override
            public ArrayList<Animanga> loadInBackground()
            {
                try {
                    String website = PreferenceUtils.getSelectedSource(mContext);
                    ArrayList<Animanga> animangaData;

                    // MangaEden goes through MangaEdenUtils. Every other source goes through the
                    // API object from PreferenceUtils; fetchAnimangaList applies the same
                    // cache-then-network rule there.
                    if (website.equals(mContext.getString(R.string.source_mangaeden)))
                    {
                        Crashlytics.log(website);

                        if (isRefreshing) {
                            animangaData = MangaEdenUtils.fetchList(website);

                        } else {
                            Cursor cachedListCursor = getCachedList(PreferenceUtils.getSelectedSource(mContext));
                            int cachedListCount = cachedListCursor.getCount();

                            //attempt to load from cache before refreshing
                            if (cachedListCount > 0) {
                                animangaData = cursorToList(cachedListCursor);
                            } else {
                                // An empty cache forces a network fetch and marks the load as a
                                // refresh, so updateUiAfterLoad will write the fetched list to the
                                // cache if saving is enabled for this source.
                                isRefreshing = true;
                                animangaData = MangaEdenUtils.fetchList(website);
                            }
                            cachedListCursor.close();
                        }

                    } else {
                        API api = PreferenceUtils.getApi(mContext, website);
                        animangaData = fetchAnimangaList(website, api);
                    }

                    return animangaData;

                } catch (IOException e) {
                    Crashlytics.log("fetchList IOEx");
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    // Network failures and parse failures map to different messages. Both return
                    // null, and onLoadFinished leaves the message set here unchanged.
                    ERROR_MESSAGE = mContext.getString(R.string.error_message_server_down);

                } catch (JsonIOException | JsonSyntaxException | Selector.SelectorParseException e) {
                    Crashlytics.log("fetchList ParseEx");
                    Crashlytics.logException(e);
                    ERROR_MESSAGE = mContext.getString(R.string.error_message_invalid_data);
                }

                return null;
            }

            @Override
            public void deliverResult(ArrayList<Animanga> animangaData)
            {
                // Remembering the result here is what lets onStartLoading skip reloading on the
                // next start.
                cache = animangaData;
                super.deliverResult(animangaData);
            }
        };
    }

    /**
     * Writes a freshly fetched list into the content provider off the UI thread, then shows a
     * snackbar naming the website. It holds the activity weakly, so a finished activity is neither
     * kept alive nor written to.
     */
    private static class cacheListAsyncTask extends AsyncTask<ArrayList<Animanga>, Void, String>
    {
        private final WeakReference<MainActivity> context;

        cacheListAsyncTask(MainActivity context)
        {
            this.context = new WeakReference<>(context);
        }

        @SafeVarargs
        @Override
        protected final String doInBackground(ArrayList<Animanga>... params)
        {
            MainActivity activity = context.get();

            if (activity != null) {
                cacheList(params[0], activity);
            }

            // Only called with a non-empty list, because updateUiAfterLoad starts caching only
            // when no error is set, and onLoadFinished sets an error for empty data.
            return params[0].get(0).getWebsite();
        }

        @Override
        protected void onPostExecute(String website)
        {
            MainActivity activity = context.get();

            if  (activity != null) {
                AddToFavoritesUtils.showSnackbar(activity, website + " " + activity.getString(R.string.website_cached));
            }
        }

        private void cacheList(ArrayList<Animanga> listToCache, MainActivity context)
        {
            if (listToCache.size() == 0) return;

            String website = listToCache.get(0).getWebsite();
            // Existing rows for this website are deleted first, so the cache holds just the latest
            // list and never duplicates. Rows are tagged with the first item's website, assuming
            // all items share it.
            context.getContentResolver().delete(AnimangaContract.AnimangaList.CONTENT_URI, "website=?", new String[] {website});

            ContentValues[] listContentValues = new ContentValues[listToCache.size()];

            for (int i=0; i < listToCache.size(); ++i) {
                Animanga animanga = listToCache.get(i);
                ContentValues cv = new ContentValues();
                cv.put("name", animanga.getName());
                cv.put("website", animanga.getWebsite());
                cv.put("url", animanga.getUrl());
                cv.put("additionUrl", animanga.getAdditionUrl());

                String imageUrl = animanga.getImageUrl();
                // When the image URL is null the column is left out and stays null, which
                // cursorToList checks with isNull.
                if (imageUrl != null) cv.put("imageUrl", imageUrl);

                listContentValues[i] = cv;
            }
            context.getContentResolver().bulkInsert(AnimangaContract.AnimangaList.CONTENT_URI, listContentValues);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ArrayList<Animanga>> loader, ArrayList<Animanga> animangaData)
    {
        // A failed load (null) keeps the message set in loadInBackground; an empty list counts
        // as an unknown error.
        if (animangaData != null && animangaData.size() == 0)
            ERROR_MESSAGE = mContext.getString(R.string.error_message_unknown);

        updateUiAfterLoad(animangaData);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ArrayList<Animanga>> loader)
    {
        // Unused Override
    }

    private void restartLoader()
    {
        // Marks the next load as a forced network fetch, bypassing the cache.
        isRefreshing = true;
        getLoaderManager().restartLoader(ANIMANGA_LIST_LOADER_ID, null, this);
    }

    private void updateUiForNewLoad()
    {
        // Collapsing search clears the filter and, through the collapse listener, restores the
        // tabs before the list is replaced.
        if (mSearchItem != null) mSearchItem.collapseActionView();
        // The adapter clears its lists in place, which is why updateUiAfterLoad copies the list
        // before handing it to the background cache task.
        mAdapter.clearListData();
        mSourceAndNumberInfo.setVisibility(View.GONE);
        // The progress bar is shown only when the swipe spinner is not already visible, so the
        // user never sees two indicators.
        if (!mSwipeRefreshLayout.isRefreshing()) mProgressBar.setVisibility(View.VISIBLE);
    }

    private void updateUiAfterLoad(ArrayList<Animanga> animangaData)
    {
        mProgressBar.setVisibility(View.GONE);
        if (mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);

        // animangaData is non-null from here on: a null or empty result always leaves
        // ERROR_MESSAGE set, so this branch is skipped.
        if (!showErrorMessage())
        {
            mAdapter.setAnimangaListData(animangaData);

            String sourceAndNumberText = PreferenceUtils.getSelectedSource(mContext);
            // Builds text like "source - 42 ongoing type" from the selected source, the list size
            // and two more preference values.
            sourceAndNumberText += " - " + animangaData.size() + " " + PreferenceUtils.getOngoing(mContext);
            sourceAndNumberText += " " + PreferenceUtils.getSourceType(mContext);

            mSourceAndNumberInfo.setText(sourceAndNumberText);
            mSourceAndNumberInfo.setVisibility(View.VISIBLE);

            String website = PreferenceUtils.getSelectedSource(mContext);

            // Only network results are cached, and only when saving is enabled for the source;
            // lists read from the cache are not written back.
            if (isRefreshing && PreferenceUtils.isSaveListEnabled(mContext,website)) {
                ArrayList<Animanga> listToCache = new ArrayList<>(animangaData);
                new cacheListAsyncTask(mContext).execute(listToCache);
            }
        }

        isRefreshing = false;
    }

    private boolean showErrorMessage()
    {
        // Any value other than the "no_error" sentinel is treated as a message to display.
        switch (ERROR_MESSAGE) {
            case "no_error":
                return false;

           default:
                mErrorMessage.setText(ERROR_MESSAGE);

                mErrorImage.setVisibility(View.VISIBLE);
                mErrorMessage.setVisibility(View.VISIBLE);
                return true;
        }
    }

    private ArrayList<Animanga> fetchAnimangaList(String website, API api) throws IOException
    {
        //tap into firebase crashlytics
        Crashlytics.log(website);
        ArrayList<Animanga> animangaData;

        // Same cache-then-network rule as the MangaEden branch in loadInBackground, but fetching
        // through the given API.
        if (isRefreshing) {
            animangaData = api.fetchList(website);

        } else {

            //avoid reloading from website if list is cached;
            Cursor cachedListCursor = getCachedList(PreferenceUtils.getSelectedSource(mContext));
            int cachedListCount = cachedListCursor.getCount();

            //attempt to load from cache before refreshing
            if (cachedListCount > 0) {
                animangaData = cursorToList(cachedListCursor);

            } else {
                // Marked as a refresh so the fetched list gets cached if saving is enabled.
                isRefreshing = true;
                animangaData = api.fetchList(website);
            }
            cachedListCursor.close();
        }
        return animangaData;
    }

    private Cursor getCachedList(String website)
    {
        // Selects only the rows cached for this website; the projection and sort order are null,
        // so all columns come back in provider order.
        String selectionClause = "website=?";
        String[] selectionArgs = new String[] {website};

        return mContext.getContentResolver().query(AnimangaContract.AnimangaList.CONTENT_URI,
                                                    null,
                                                    selectionClause,
                                                    selectionArgs,
                                                    null);
    }

    private ArrayList<Animanga> cursorToList(Cursor cursor)
    {
        ArrayList<Animanga> animangaList = new ArrayList<>();
        // Reads every row by column name, mirroring the keys written in cacheList. The website is
        // set separately because the Animanga constructor used here takes only the name and the two
        // URLs.
        for (int i = 0; i < cursor.getCount(); ++i)
        {
            cursor.moveToPosition(i);
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String website = cursor.getString(cursor.getColumnIndex("website"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String additionalUrl = cursor.getString(cursor.getColumnIndex("additionUrl"));

            Animanga animanga = new Animanga(name, url, additionalUrl);

            int indexImageUrl = cursor.getColumnIndex("imageUrl");
            if (!cursor.isNull(indexImageUrl))  animanga.setImageUrl(cursor.getString(indexImageUrl));

            animanga.setWebsite(website);

            animangaList.add(animanga);
        }

        return animangaList;
    }
}
