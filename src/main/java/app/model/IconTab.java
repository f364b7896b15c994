package app.model;

/**
 * A tab with an icon resource, a heading and a title.
 */
public class IconTab {
    public int iconUrl;
    public String heading;
    public String title;
}
