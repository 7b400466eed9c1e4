/*
 * Lists the activities on the device that answer the MAIN/LAUNCHER intent, shows each by its
 * label, and starts the one clicked in a new task.
 */
package ocm.jawaher.iptv.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ocm.jawaher.iptv.HomeActivity;

/** The box's launchable apps by label; a click opens the app. */
public class AppLaunchFragment extends Fragment {
    HomeActivity activity;

    public AppLaunchFragment(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PackageManager packageManager = activity.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> apps = packageManager.queryIntentActivities(launcher, 0);
        ArrayList<CharSequence> labels = new ArrayList<CharSequence>();
        // labels is filled from apps in the same order, so the click handler can use a list
        // position directly as an index into apps.
        for (ResolveInfo app : apps) labels.add(app.loadLabel(packageManager));

        // The list is built in code and returned as the fragment's whole view, which is why
        // HomeTest casts getView() to ListView.
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<CharSequence>(activity, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ActivityInfo info = apps.get(i).activityInfo;
                Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                // setClassName targets the exact package and activity that was resolved, so a
                // package with several launcher activities opens the one that was clicked.
                intent.setClassName(info.packageName, info.name);
                // FLAG_ACTIVITY_NEW_TASK starts the chosen app in its own task instead of on this
                // app's stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        return list;
    }
}
