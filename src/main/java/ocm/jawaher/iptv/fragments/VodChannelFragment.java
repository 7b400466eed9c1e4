/*
 * The live-channel browser run over Global.g_allVods, with the same favourite and playback
 * handling.
 */
package ocm.jawaher.iptv.fragments;

import ocm.jawaher.iptv.HomeActivity;
import ocm.jawaher.iptv.model.Global;

public class VodChannelFragment extends LiveChannelFragment {
    public VodChannelFragment(HomeActivity activity) {
        super(activity, Global.g_allVods);
    }
}
