/*
 * Holds a tab's title, icon resource and numeric id.
 */
package ocm.jawaher.iptv.model;

public class TabbarModel {
    public String title;
    public int icon, id;

    public TabbarModel(String title, int icon, int id) {
        this.title = title;
        this.icon = icon;
        this.id = id;
    }
}
