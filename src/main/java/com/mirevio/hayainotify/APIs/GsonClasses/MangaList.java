/*
 * Gson model for a page of manga entries, with paging values kept as strings.
 */
package com.mirevio.hayainotify.APIs.GsonClasses;

import java.util.List;

public class MangaList {
    public List<Manga> manga;
    public String end;
    public String page;
    public String total;
}
