/*
 * Runs once at launch. It fills Global's preference handles and MAC string, applies the saved
 * language to the application's resources, then opens ActiveActivity and closes itself.
 */
package ocm.jawaher.iptv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Locale;

import ocm.jawaher.iptv.model.Global;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later screens, such as SettingFragment, write through these statics, so they have to be
        // set here before anything else runs.
        Global.spGlobal = PreferenceManager.getDefaultSharedPreferences(this);
        Global.edGlobal = Global.spGlobal.edit();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Global.mac = wifiManager.getConnectionInfo().getMacAddress();

        // The application's resources are shared by the activities created after this one.
        Locale locale = new Locale(Global.spGlobal.getString("language", "en"));
        Locale.setDefault(locale);
        Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(locale);
        getApplicationContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        startActivity(new Intent(this, ActiveActivity.class));
        // finish() takes the splash off the back stack, so Back from the activation screen does
        // not land here.
        finish();
    }
}
