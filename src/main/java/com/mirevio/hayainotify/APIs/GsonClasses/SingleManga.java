/*
 * Gson model for a manga's chapters, each held as a raw string array.
 */
package com.mirevio.hayainotify.APIs.GsonClasses;

import java.util.List;

public class SingleManga {

    public List<String[]> chapters;
}
