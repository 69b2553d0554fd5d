/*
 * Four constructors chain, each setting more fields. The shortest, for a list row, sets only the
 * name, the URL and the addition URL. The longest, for a stored row, also sets the id. Fields a
 * constructor does not reach stay null, or 0 for number and id. Only the website and the image URL
 * can change after construction.
 */
package com.mirevio.hayainotify.data;

/**
 * One anime or manga title: a row of a source's list, or a stored favorite with its latest
 * number, its locally stored image and its type.
 */
public class Animanga {

    /**
     * Name, URL and addition URL are final and set by every constructor.
     */
    private final String name;
    private String website;
    private final String url;
    /**
     * 0 unless one of the two full constructors set it.
     */
    private int number;
    private String image;
    private String imageUrl;
    private final String additionUrl;
    private String type;
    /**
     * 0 unless the last constructor set it.
     */
    private int id;

    public Animanga(String name, String url, String additionUrl) {
        this.name = name;
        this.url = url;
        this.additionUrl = additionUrl;
    }

    /**
     * Used for rows that already know their image URL; the website stays null until setWebsite.
     */
    public Animanga(String name, String url, String imageUrl, String additionUrl) {
        this(name, url, additionUrl);
        this.imageUrl = imageUrl;
    }

    public Animanga(String name, String website, String url, int number, String image,
                    String imageUrl, String additionUrl, String type) {
        this(name, url, imageUrl, additionUrl);
        this.website = website;
        this.number = number;
        this.image = image;
        this.type = type;
    }

    public Animanga(String name, String website, String url, int number, String image,
                    String imageUrl, String additionUrl, String type, int id) {
        // Delegates to the eight-argument form, so a change there reaches both.
        this(name, website, url, number, image, imageUrl, additionUrl, type);
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getWebsite() {
        return website;
    }

    public String getUrl() {
        return url;
    }

    public int getNumber() {
        return number;
    }

    public String getImage() {
        return image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAdditionUrl() {
        return additionUrl;
    }

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    /**
     * ScrapersTest expects every row from fetchList to carry the website it was asked for, set
     * here after construction.
     */
    public void setWebsite(String website) {
        this.website = website;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
