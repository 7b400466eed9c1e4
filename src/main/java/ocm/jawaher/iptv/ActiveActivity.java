/*
 * Activates an IPTV subscription and keeps the app current. A typed or saved code is posted with
 * the device MAC to the server's init endpoint. On success the code and expiry are saved, the
 * global live and VOD category lists are rebuilt, and the installed version name is compared with
 * the server's. A match opens HomeActivity; otherwise InstallTask downloads the server APK into
 * app storage and hands it to the system installer. callInit and callCheckUpdate share objRes and
 * mAsyncTask: each background step fills objRes, and the matching finish step reads it.
 */
package ocm.jawaher.iptv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ocm.jawaher.iptv.adapter.SpinnerCountryAdapter;
import ocm.jawaher.iptv.model.Category;
import ocm.jawaher.iptv.model.Channel;
import ocm.jawaher.iptv.model.Global;
import ocm.jawaher.iptv.netutil.CommonAsyncTask;
import ocm.jawaher.iptv.netutil.WebServiceClient;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every button through the single onClick below, and the spinner through its own listener
 * set in onCreate.
 */
public class ActiveActivity extends Activity implements View.OnClickListener{
    Button activate_enter, activate_reset, settings_btn;
    LinearLayout loading;
    TextView tv_activate;
    EditText edt_input_code;
    Spinner spn_country;
    SpinnerCountryAdapter spn_country_adapter = null;
    Button update_check;
    LinearLayout mainbglayout;

    /**
     * Written inside onTaskExecuting of callInit or callCheckUpdate and read in that task's
     * onTaskFinish, so its shape depends on which endpoint answered last.
     */
    private JSONObject objRes;
    private JSONArray objResArray;
    private CommonAsyncTask mAsyncTask = null;
    private String strRes;

    List<String> countryArrayList;
    /**
     * Stays true until the first onItemSelected call arrives, so only a later selection restarts
     * the app with a new language.
     */
    boolean isInitSpinner = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active);

        mainbglayout = (LinearLayout)findViewById(R.id.mainbg);
        loading = (LinearLayout)findViewById(R.id.loading);
        spn_country = (Spinner)findViewById(R.id.spn_country);
        tv_activate = (TextView)findViewById(R.id.tv_activate);
        edt_input_code = (EditText)findViewById(R.id.edt_input_code);
        activate_enter = (Button)findViewById(R.id.activate_enter);
        activate_reset = (Button)findViewById(R.id.activate_reset);
        update_check = (Button)findViewById(R.id.update_check);
        settings_btn = (Button)findViewById(R.id.settings_btn);
        update_check.setOnClickListener(this);
        activate_enter.setOnClickListener(this);
        activate_reset.setOnClickListener(this);
        settings_btn.setOnClickListener(this);
        // The stored background name picks one of eight drawables, defaulting to main_bg1; a name
        // matching none of them leaves the layout's own background in place.
        String main_bg = Global.spGlobal.getString("mainbg", "main_bg1");
        if(main_bg.equals("main_bg1")) mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg1));
        else if(main_bg.equals("main_bg2")) mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg2));
        else if(main_bg.equals("main_bg3")) mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg3));
        else if(main_bg.equals("main_bg4")) mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg4));
        else if(main_bg.equals("main_bg5")) mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg5));
        else if(main_bg.equals("main_bg6")) mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg6));
        else if(main_bg.equals("main_bg7")) mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg7));
        else if(main_bg.equals("main_bg8")) mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg8));

        // The countrys and countrys_code arrays are used in parallel: spinner position i shows
        // countries[i] and saves country_codes[i], so the code array needs at least as many
        // entries in the same order.
        String[] countries = getResources().getStringArray(R.array.countrys);
        countryArrayList = Arrays.asList(countries);
        spn_country_adapter = new SpinnerCountryAdapter(this, countryArrayList);
        spn_country.setAdapter(spn_country_adapter);
        // Restores the last saved position, 0 when none is stored; this selection fires the
        // listener call that isInitSpinner swallows.
        spn_country.setSelection(Global.spGlobal.getInt("language_pos", 0));
        spn_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // the first call comes from the initial setup, not from the user
                if(!isInitSpinner) {
                    String[] country_codes = getResources().getStringArray(R.array.countrys_code);
                    Global.edGlobal.putString("language", country_codes[i]);
                    Global.edGlobal.putInt("language_pos", i);
                    // Committing before starting SplashActivity means the new language and
                    // position are already stored when the app starts again; finish drops this
                    // screen from the back stack.
                    Global.edGlobal.commit();
                    Intent intent = new Intent(ActiveActivity.this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                }
                isInitSpinner = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The loading panel stays hidden unless a saved code exists, in which case activation
        // starts without user input.
        loading.setVisibility(View.GONE);
        // The empty-string default means no code was ever accepted. The saved code is copied into
        // the field because callInit reads the code from the field, not from preferences.
        if(Global.spGlobal.getString("active_code", "").length() != 0){
            edt_input_code.setText(Global.spGlobal.getString("active_code", ""));
            loading.setVisibility(View.VISIBLE);
            tv_activate.setText(getResources().getString(R.string.activating));
            // Runs callInit on the main thread after a 1000 ms delay, with the loading text
            // already showing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    callInit();
                }
            }, 1000);
        }
    }

    /**
     * Posts the field's code and Global.mac to init.php through CommonAsyncTask. Any exception in
     * the background step, including a reply that is not JSON, yields false and shows not_online.
     * On a true result, onTaskFinish branches on the reply's status field.
     */
    public void callInit(){
        loading.setVisibility(View.VISIBLE);
        tv_activate.setText(getResources().getString(R.string.activating));
        mAsyncTask = new CommonAsyncTask( ActiveActivity.this, false, new CommonAsyncTask.asyncTaskListener(){

            @Override
            public Boolean onTaskExecuting() {
                try {
                    ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                    postParameters.add(new BasicNameValuePair("code", edt_input_code.getText().toString()));
                    postParameters.add(new BasicNameValuePair("mac", Global.mac));
                    WebServiceClient wsClient = new WebServiceClient(ActiveActivity.this);
                    // The JSONObject constructor throws on malformed text rather than returning
                    // null, so bad replies reach the catch below and become false.
                    objRes = new JSONObject(wsClient.sendDataToServer(Global.SERVER_URL + "init.php", postParameters));
                    if (objRes == null)
                        return false;
                } catch(Exception e){
                    return false;
                }
                return true;
            }

            @Override
            public void onTaskFinish(Boolean result) {
                loading.setVisibility(View.GONE);
                if(result){
                    try {
                        // Status 1 is success. Both global lists are cleared first so a repeated
                        // activation replaces the categories rather than appending duplicates; the
                        // code, expiry and MAC are saved before any parsing.
                        if(objRes.getInt("status") == 1){
                            Global.g_allLives.clear();
                            Global.g_allVods.clear();
                            Global.edGlobal.putString("active_code", edt_input_code.getText().toString());
                            Global.edGlobal.putString("expired_time", objRes.getString("expire_date"));
                            Global.edGlobal.putString("mac", Global.mac);
                            Global.edGlobal.commit();

                            // Each "lives" entry needs id, title, image and a channels array whose
                            // items carry id, title, image and url. A missing key throws a
                            // JSONException, which is only printed, leaving the lists partly
                            // filled while the preferences are already saved.
                            objResArray = objRes.getJSONArray("lives");
                            for(int i = 0; i < objResArray.length(); i++){
                                Category category = new Category();
                                JSONObject objCategory = objResArray.getJSONObject(i);
                                category.id = objCategory.getString("id");
                                category.title = objCategory.getString("title");
                                category.image = objCategory.getString("image");
                                JSONArray channelArray = objCategory.getJSONArray("channels");
                                for(int k = 0; k < channelArray.length(); k++){
                                    Channel channel = new Channel();
                                    JSONObject objChannel = channelArray.getJSONObject(k);
                                    channel.id = objChannel.getString("id");
                                    channel.title = objChannel.getString("title");
                                    channel.image = objChannel.getString("image");
                                    channel.url = objChannel.getString("url");
                                    category.pChannels.add(channel);
                                }
                                Global.g_allLives.add(category);
                            }
                            // A FAVOURITE category with id "-1" and no channels is always appended
                            // after the server's categories. With 3 live categories from the
                            // server, g_allLives holds 4 entries and FAVOURITE sits at index 3.
                            Category category = new Category();
                            category.id = "-1";
                            category.title = "FAVOURITE";
                            category.image = "";
                            Global.g_allLives.add(category);

                            // VOD categories use the same shape as the live ones and also end with
                            // their own FAVOURITE entry.
                            objResArray = objRes.getJSONArray("vods");
                            for(int i = 0; i < objResArray.length(); i++){
                                Category category1 = new Category();
                                JSONObject objCategory = objResArray.getJSONObject(i);
                                category1.id = objCategory.getString("id");
                                category1.title = objCategory.getString("title");
                                category1.image = objCategory.getString("image");
                                JSONArray channelArray = objCategory.getJSONArray("channels");
                                for(int k = 0; k < channelArray.length(); k++){
                                    Channel channel = new Channel();
                                    JSONObject objChannel = channelArray.getJSONObject(k);
                                    channel.id = objChannel.getString("id");
                                    channel.title = objChannel.getString("title");
                                    channel.image = objChannel.getString("image");
                                    channel.url = objChannel.getString("url");
                                    category1.pChannels.add(channel);
                                }
                                Global.g_allVods.add(category1);
                            }
                            Category category1 = new Category();
                            category1.id = "-1";
                            category1.title = "FAVOURITE";
                            category1.image = "";
                            Global.g_allVods.add(category1);
                            // The versions and admovs objects are both required here; the ad text
                            // is stored in Global.pAdmovText before the version decision.
                            JSONObject objVersion = objRes.getJSONObject("versions");
                            Global.pAdmovText = objRes.getJSONObject("admovs").getString("admov");
                            String serverVersion = objVersion.getString("version");
                            String serverAPKName = objVersion.getString("apk");
                            String currentVersion = getVersion();
                            // Plain string equality on versionName: any difference, such as "1.2"
                            // against "1.10" or an older server version, starts the download
                            // instead of opening HomeActivity.
                            if(currentVersion.equals(serverVersion)) {
                                Intent intent = new Intent(ActiveActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                            }else{
                                // The APK is fetched from SERVER_IMAGE_ROOT joined with the file
                                // name the server returned.
                                InstallTask installTask = new InstallTask(ActiveActivity.this, Global.SERVER_IMAGE_ROOT + serverAPKName);
                                installTask.execute();

                            }

                        }
                        else {
                            // Server messages are matched by exact text. "Invalid Code" and the
                            // blocked message share one string, and an unmatched message leaves
                            // the "activating" text on screen.
                            if(objRes.getString("msg").equals("Invalid Code")) tv_activate.setText(getResources().getString(R.string.activate_invalid));
                            else if(objRes.getString("msg").equals("This code is Blocked.")) tv_activate.setText(getResources().getString(R.string.activate_invalid));
                            else if(objRes.getString("msg").equals("This code used by another user")) tv_activate.setText(getResources().getString(R.string.activate_another_user));
                            else if(objRes.getString("msg").equals("This code is expired")) tv_activate.setText(getResources().getString(R.string.activate_expired));
                            else if(objRes.getString("msg").equals("Fail")) tv_activate.setText(getResources().getString(R.string.activate_fail));

                            // Swapping Enter for Reset forces the user through Reset before
                            // another attempt can be made.
                            activate_enter.setVisibility(View.GONE);
                            activate_reset.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A false result means the request or the JSON parse failed, not that the code
                    // was rejected.
                    tv_activate.setText(getResources().getString(R.string.not_online));
                }
            }
        });
        mAsyncTask.execute();
    }

    /**
     * Posts an empty parameter list to check_update.php. This reply carries version and apk at the
     * top level, unlike init.php, where they sit under "versions". The status text is a fixed
     * English string, not a resource.
     */
    public void callCheckUpdate(){
        loading.setVisibility(View.VISIBLE);
        tv_activate.setText("Checking");
        mAsyncTask = new CommonAsyncTask( ActiveActivity.this, false, new CommonAsyncTask.asyncTaskListener(){

            @Override
            public Boolean onTaskExecuting() {
                try {
                    ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                    WebServiceClient wsClient = new WebServiceClient(ActiveActivity.this);
                    objRes = new JSONObject(wsClient.sendDataToServer(Global.SERVER_URL + "check_update.php", postParameters));
                    if (objRes == null)
                        return false;
                } catch(Exception e){
                    return false;
                }
                return true;
            }

            @Override
            public void onTaskFinish(Boolean result) {
                loading.setVisibility(View.GONE);
                if(result){
                    try {
                        String serverVersion = objRes.getString("version");
                        String serverAPKName = objRes.getString("apk");
                        String currentVersion = getVersion();

                        if(currentVersion.equals(serverVersion)) {
                            tv_activate.setText("There is no new version");
                        }else{
                            InstallTask installTask = new InstallTask(ActiveActivity.this, Global.SERVER_IMAGE_ROOT + serverAPKName);
                            installTask.execute();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    tv_activate.setText(getResources().getString(R.string.not_online));
                }
            }
        });
        mAsyncTask.execute();
    }

    /**
     * Returns the installed package's versionName, or null when the lookup throws
     * NameNotFoundException.
     */
    public String getVersion(){
        String version = null;
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Receives the result of the settings screen opened with request code 0 and does nothing with
     * it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by object identity with the fields assigned in onCreate.
        if(view == activate_enter){
            // An empty field is rejected locally, so no request is sent without a code.
            if(edt_input_code.getText().length() == 0){
                tv_activate.setText(getResources().getString(R.string.activate_code_empty));
            } else {
                callInit();
            }
        } else if(view == activate_reset) {
            // Restores the screen to its start state: welcome text, cleared field, Enter shown and
            // Reset hidden.
            tv_activate.setText(getResources().getString(R.string.welcome));
            edt_input_code.setText("");
            activate_enter.setVisibility(View.VISIBLE);
            activate_reset.setVisibility(View.GONE);
        } else if(view == update_check) {
            callCheckUpdate();
        } else if(view == settings_btn){
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * onPreExecute shows a modal dialog on the UI thread, doInBackground downloads, and
     * onPostExecute dismisses the dialog and then installs or reports an error. As an inner class
     * it uses the activity's file methods and buttons directly.
     */
    class InstallTask extends AsyncTask<Void, Void, String> {
        Context context; String url;
        ProgressDialog mProgressDialog;

        public InstallTask(Context context, String url){
            this.context = context;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(context, "Update APK", " Downloading New Version APK from Server");
        }

        /**
         * Returns "done" only when the download completes and the archive parses as this app's
         * package; every other outcome returns "", with IO and URL errors only printed.
         */
        private String downloadapk(){
            String result = "";
            try {
                URL url = new URL(this.url);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);

                // connect
                urlConnection.connect();

                // download the file into the app's own storage, which the installer may read but no other app write
                File file = getFileStreamPath("filename.apk");
                // Try-with-resources closes both streams, and the finally block disconnects even
                // when reading fails. The fixed name filename.apk means each download overwrites
                // the previous one.
                try (FileOutputStream fileOutput = openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);
                     InputStream inputStream = urlConnection.getInputStream()) {
                    // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;

                    while ((bufferLength = inputStream.read(buffer)) > 0 ) {
                        fileOutput.write(buffer, 0, bufferLength);
                    }
                } finally {
                    urlConnection.disconnect();
                }
                // only a package of this app goes to the installer, which updates it only when signed with its key
                PackageInfo apk = getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
                if (apk != null && getPackageName().equals(apk.packageName))
                    result = "done";

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected String doInBackground(Void... params) {
            return downloadapk();
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before branching, so it closes on both success and failure.
            mProgressDialog.dismiss();
            // An empty result shows a toast and swaps Enter for Reset, the same end state as a
            // rejected code.
            if(result.equals("done")) installApk();
            else {
                Toast.makeText(context, "Error while downloading", Toast.LENGTH_LONG).show();
                activate_enter.setVisibility(View.GONE);
                activate_reset.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Points ACTION_VIEW at a file URI for the same filename.apk path with the package-archive
         * MIME type, so the system's installer handles the file.
         */
        private void installApk(){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = getFileStreamPath("filename.apk");
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }
}
