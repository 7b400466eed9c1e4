package ocm.jawaher.iptv;

import static ocm.jawaher.iptv.Panel.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.widget.ListView;

import ocm.jawaher.iptv.model.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    static ListView list(Fragment fragment, int id) {
        return (ListView) fragment.getView().findViewById(id);
    }

    static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) titles.append(list.getItemAtPosition(i)).append(' ');
        return titles.toString().trim();
    }

    static void play(HomeActivity home, ListView channels, int i, String url) {
        // performItemClick runs the listener with position i; the started intent is then read from
        // the activity's shadow.
        channels.performItemClick(null, i, i);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        assertEquals(url, player.getDataString());
    }

    @Test
    public void livesBrowsePlayAndFavourite() throws Exception {
        HomeActivity home = home().get();
        Fragment lives = home.getFragmentManager().findFragmentById(R.id.container);
        ListView categories = list(lives, R.id.category_list), channels = list(lives, R.id.channel_list);
        // The first category is shown at creation, so News's channels are listed before any click.
        assertEquals("News Sport FAVOURITE", titles(categories));
        assertEquals("n1 n2", titles(channels));
        categories.performItemClick(null, 1, 1);
        assertEquals("s1 s2", titles(channels));
        play(home, channels, 1, "http://panel/live/s2.ts");

        // Two long clicks on s2 in Sport must still leave a single entry in FAVOURITE, which is
        // index 2 of g_allLives.
        channels.getOnItemLongClickListener().onItemLongClick(channels, null, 1, 1);
        channels.getOnItemLongClickListener().onItemLongClick(channels, null, 1, 1);
        assertEquals(1, Global.g_allLives.get(2).pChannels.size());
        categories.performItemClick(null, 2, 2);
        assertEquals("s2", titles(channels));
        play(home, channels, 0, "http://panel/live/s2.ts");
        // Inside FAVOURITE the same long click removes s2, emptying both the pane and the shared
        // list.
        channels.getOnItemLongClickListener().onItemLongClick(channels, null, 0, 0);
        assertEquals("", titles(channels));
        assertTrue(Global.g_allLives.get(2).pChannels.isEmpty());
    }

    @Test
    public void vodsBrowseAndPlay() throws Exception {
        HomeActivity home = home().get();
        // Tab id 11 is the Vods tab, whose pane lists g_allVods.
        Fragment vods = HomeTest.tab(home, 11, "Vods");
        assertEquals("Films FAVOURITE", titles(list(vods, R.id.category_list)));
        play(home, list(vods, R.id.channel_list), 0, "http://panel/live/f1.ts");
    }
}
