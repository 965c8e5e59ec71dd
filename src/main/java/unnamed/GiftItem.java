/*
 * Holds one gift read from the feed: package name, title, the "info" text stored as iconPath, the
 * full image URL used as the image key, and a numeric id. imageKey starts non-null, so the
 * loader's key lookups and the views' tags have a value before setImageKey runs.
 */
package unnamed;

public class GiftItem {
    private String packageName;
    private String imageKey = "";
    private String title;
    private String iconPath;
    @SuppressWarnings("unused")
    private int id;

    public String getPackageName() {
        return packageName;
    }

    public void setId(int id) { this.id = id; }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String key) {
        imageKey = key;
    }

}
