/*
 * Checks that the websites screen, opened from the main activity's menu with no active network,
 * lays out one section per type, anime then manga. Each section is a header TextView with the
 * type's string, followed by one CardView per entry of the type's sources array. A card's second
 * child holds three TextViews that must match the same index in the sources, summaries and links
 * arrays, and its first child is an ImageView that must have a drawable.
 */
package com.mirevio.hayainotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.CardView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebsitesTest {

    /** The list tab's menu opens the websites screen: a header and a card a source. */
    @Test
    public void listsEverySource() {
        Context app = RuntimeEnvironment.getApplication();
        // Clears the active network before the main activity starts, so both activities are set up
        // offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_websites));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WebsitesActivity.class.getName(), started.getComponent().getClassName());
        WebsitesActivity websites = Robolectric.buildActivity(WebsitesActivity.class, started)
                .setup().get();

        ViewGroup list = websites.findViewById(R.id.websites_layout);
        // Each row gives the header string, then the names, summaries and links arrays, which are
        // read by the same index below.
        int[][] arrays = {
                {R.string.anime, R.array.anime_sources, R.array.anime_summaries, R.array.anime_links},
                {R.string.manga, R.array.manga_sources, R.array.manga_summaries, R.array.manga_links}};
        // at walks websites_layout's children in order across both types; for example, 3 anime and
        // 2 manga sources give 1 + 3 + 1 + 2 = 7 children.
        int at = 0;
        for (int[] type : arrays) {
            assertEquals(app.getString(type[0]), ((TextView) list.getChildAt(at++)).getText().toString());
            String[] names = app.getResources().getStringArray(type[1]);
            String[] summaries = app.getResources().getStringArray(type[2]);
            String[] links = app.getResources().getStringArray(type[3]);
            for (int i = 0; i < names.length; i++) {
                CardView card = (CardView) list.getChildAt(at++);
                // The card's text column is child 1 and its image is child 0.
                ViewGroup texts = (ViewGroup) card.getChildAt(1);
                assertEquals(names[i], ((TextView) texts.getChildAt(0)).getText().toString());
                assertEquals(summaries[i], ((TextView) texts.getChildAt(1)).getText().toString());
                assertEquals(links[i], ((TextView) texts.getChildAt(2)).getText().toString());
                assertTrue(((ImageView) card.getChildAt(0)).getDrawable() != null);
            }
        }
        // Equality means nothing follows the last manga card.
        assertEquals(at, list.getChildCount());
    }
}
