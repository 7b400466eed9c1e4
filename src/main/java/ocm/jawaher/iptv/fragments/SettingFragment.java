/*
 * Shows the eight background drawables in one horizontal row. Clicking one stores its name under
 * the mainbg preference and asks HomeActivity to repaint.
 */
package ocm.jawaher.iptv.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ocm.jawaher.iptv.HomeActivity;
import ocm.jawaher.iptv.R;
import ocm.jawaher.iptv.model.Global;

/** The eight backgrounds; a pick is saved as mainbg and Home repaints at once. */
public class SettingFragment extends Fragment {
    /**
     * The order must match the names built in onCreateView: index i is saved as main_bg(i+1), so
     * index 2 becomes main_bg3.
     */
    static final int[] BACKGROUNDS = {R.drawable.main_bg1, R.drawable.main_bg2, R.drawable.main_bg3,
            R.drawable.main_bg4, R.drawable.main_bg5, R.drawable.main_bg6, R.drawable.main_bg7, R.drawable.main_bg8};
    HomeActivity activity;

    public SettingFragment(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(activity);
        for (int i = 0; i < BACKGROUNDS.length; i++) {
            final String name = "main_bg" + (i + 1);
            ImageButton button = new ImageButton(activity);
            button.setImageResource(BACKGROUNDS[i]);
            button.setScaleType(ImageView.ScaleType.FIT_XY);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Global.edGlobal.putString("mainbg", name);
                    // commit writes synchronously, so the value is stored before changeBackground
                    // runs and before any later screen reads mainbg.
                    Global.edGlobal.commit();
                    activity.changeBackground();
                }
            });
            // A width of 0 with weight 1 gives each button an equal share of the row; the height
            // is 90 dp, converted to pixels by Global.dip2px.
            layout.addView(button, new LinearLayout.LayoutParams(0, Global.dip2px(activity, 90), 1));
        }
        return layout;
    }
}
