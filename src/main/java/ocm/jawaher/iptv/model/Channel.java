/*
 * One playable entry; LiveChannelFragment hands its url to a video player.
 */
package ocm.jawaher.iptv.model;

public class Channel {
    public String id, title, image, url;
}
