/*
 * A titled group of channels; id -1 marks the favourites group, and pChannels starts as an empty
 * list.
 */
package ocm.jawaher.iptv.model;

import java.util.ArrayList;

public class Category {
    public String id, title, image;
    public ArrayList<Channel> pChannels = new ArrayList<Channel>();
}
