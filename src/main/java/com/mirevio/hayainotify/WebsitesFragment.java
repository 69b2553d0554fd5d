/*
 * Builds a fixed directory of source websites: onCreateView appends an anime header, one card per
 * anime source, a manga header and one card per manga source, in that order. Each section's card
 * contents come from four parallel resource arrays read at the same index. The summaries and links
 * arrays therefore need at least as many entries as the sources array.
 */
package com.mirevio.hayainotify;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WebsitesFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View inflatedView = inflater.inflate(R.layout.fragment_websites, container, false);
        LinearLayout animangaList = inflatedView.findViewById(R.id.websites_layout);

        // create anime header
        TextView animeHeader = (TextView) inflater.inflate(R.layout.anime_manga_header_websites,
                                                           animangaList,
                                                           false);
        animeHeader.setText(R.string.anime);
        // Passing the list as parent with attachToRoot false gives the inflated view the list's
        // layout parameters without attaching it. addView then appends it, so views appear in the
        // order they are added.
        animangaList.addView(animeHeader);

        // get string arrays
        String[] animeSources = getResources().getStringArray(R.array.anime_sources);
        String[] animeSummaries = getResources().getStringArray(R.array.anime_summaries);
        String[] animeLinks = getResources().getStringArray(R.array.anime_links);
        TypedArray animeImages = getResources().obtainTypedArray(R.array.anime_images);

        // add anime sources to the list
        for (int i = 0; i < animeSources.length; i++) {
            CardView card = (CardView) inflater.inflate(R.layout.card_view_websites, animangaList, false);
            // The card layout must hold the ImageView at child 0 and a LinearLayout at child 1
            // whose first three children are TextViews for name, summary and link. A different
            // layout makes these casts throw ClassCastException.
            LinearLayout linear = (LinearLayout) card.getChildAt(1);
            ((TextView) linear.getChildAt(0)).setText(animeSources[i]);
            ((TextView) linear.getChildAt(1)).setText(animeSummaries[i]);
            ((TextView) linear.getChildAt(2)).setText(animeLinks[i]);
            ((ImageView) card.getChildAt(0)).setImageResource(animeImages.getResourceId(i, -1));
            animangaList.addView(card);
        }
        // The TypedArray is recycled only after the loop, because getResourceId reads from it. An
        // entry that is not a resource yields the -1 default.
        animeImages.recycle();

        // create manga header
        TextView mangaHeader = (TextView) inflater.inflate(R.layout.anime_manga_header_websites,
                animangaList,
                false);
        mangaHeader.setText(R.string.manga);
        animangaList.addView(mangaHeader);

        // get string arrays
        String[] mangaSources = getResources().getStringArray(R.array.manga_sources);
        String[] mangaSummaries = getResources().getStringArray(R.array.manga_summaries);
        String[] mangaLinks = getResources().getStringArray(R.array.manga_links);
        TypedArray mangaImages = getResources().obtainTypedArray(R.array.manga_images);

        // add manga sources to the list
        for (int i = 0; i < mangaSources.length; i++) {
            CardView card = (CardView) inflater.inflate(R.layout.card_view_websites, animangaList, false);
            LinearLayout linear = (LinearLayout) card.getChildAt(1);
            ((TextView) linear.getChildAt(0)).setText(mangaSources[i]);
            ((TextView) linear.getChildAt(1)).setText(mangaSummaries[i]);
            ((TextView) linear.getChildAt(2)).setText(mangaLinks[i]);
            ((ImageView) card.getChildAt(0)).setImageResource(mangaImages.getResourceId(i, -1));
            animangaList.addView(card);
        }
        // Recycled after its loop for the same reason as the anime images.
        mangaImages.recycle();

        // The view was inflated without attaching to the container, so the fragment host adds the
        // returned view itself.
        return inflatedView;
    }
}
