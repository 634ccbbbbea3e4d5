/*
 * A plain holder, filled through its setters, for one app shown as a page of AppListAdapter.
 */
package selletor.mydeviceinfo.utility;

/**
 * One app of the remote "ads" list shown on the home page.
 */
public class AppInfo {
    /**
     * logo is an address that AppListAdapter opens with URL, so it must be absolute. The other
     * strings are shown as text as they stand.
     */
    private String id, name, description, about, logo;
    /**
     * Passed straight to setBackgroundColor, so it is a packed ARGB int; the default 0 gives a
     * transparent page.
     */
    private int color;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
