/*
 * A two-pane browser over a shared list of Category objects. showCategory records the shown
 * category and fills the channel pane. The channel click handlers index into that category's
 * pChannels, so a category has to be shown before a channel click. The list is held by reference,
 * so favourite changes go straight into Global's lists.
 */
package ocm.jawaher.iptv.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import ocm.jawaher.iptv.HomeActivity;
import ocm.jawaher.iptv.R;
import ocm.jawaher.iptv.model.Category;
import ocm.jawaher.iptv.model.Channel;
import ocm.jawaher.iptv.model.Global;

/**
 * Categories on the left, the channels of the chosen one on the right. A click plays a channel; a
 * long click adds it to FAVOURITE (the category with id -1), or takes it out when FAVOURITE is shown.
 */
public class LiveChannelFragment extends Fragment {
    HomeActivity activity;
    ArrayList<Category> categories;
    Category category;
    ArrayAdapter<String> channelAdapter;

    /**
     * Live channels come from Global.g_allLives; VodChannelFragment reuses this screen over
     * g_allVods through the package-private constructor.
     */
    public LiveChannelFragment(HomeActivity activity) {
        this(activity, Global.g_allLives);
    }

    LiveChannelFragment(HomeActivity activity, ArrayList<Category> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel, container, false);
        ListView categoryList = (ListView) view.findViewById(R.id.category_list);
        ListView channelList = (ListView) view.findViewById(R.id.channel_list);

        ArrayList<String> titles = new ArrayList<String>();
        for (Category c : categories) titles.add(c.title);
        categoryList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, titles));
        channelAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        channelList.setAdapter(channelAdapter);
        // With no categories, category stays null and the channel pane stays empty.
        if (!categories.isEmpty()) showCategory(categories.get(0));

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                showCategory(categories.get(i));
            }
        });
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(category.pChannels.get(i).url), "video/*");
                startActivity(intent);
            }
        });
        channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                Channel channel = category.pChannels.get(i);
                // Each category with id -1 is visited. If it is the one shown, the channel is
                // removed; otherwise the channel is added unless it is already there. Example: two
                // long clicks on s2 in Sport leave one s2 in FAVOURITE, and a long click on it
                // inside FAVOURITE removes it.
                for (Category favourite : categories) {
                    if (!favourite.id.equals("-1")) continue;
                    if (favourite == category) favourite.pChannels.remove(channel);
                    else if (!favourite.pChannels.contains(channel)) favourite.pChannels.add(channel);
                }
                // Refilling the pane makes a removal from FAVOURITE disappear at once.
                showCategory(category);
                return true;
            }
        });
        return view;
    }

    void showCategory(Category category) {
        this.category = category;
        // Clearing and re-adding keeps the adapter's rows in pChannels order.
        channelAdapter.clear();
        for (Channel channel : category.pChannels) channelAdapter.add(channel.title);
    }
}
