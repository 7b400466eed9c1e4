/*
 * Builds the IPTV home screen: four tab models become radio buttons in the tab bar, and each
 * button swaps its own fragment into the container, with Live shown at start. A handler-driven
 * runnable polls the server every 30 seconds for a marquee text, stores it in Global and shows it
 * in txtAdmov. onResume and onPause flip bRunning, so a poll that falls due while paused only
 * reschedules itself, and onDestroy drops any pending post. The background image comes from the
 * "mainbg" shared preference.
 */
package ocm.jawaher.iptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ocm.jawaher.iptv.fragments.AppLaunchFragment;
import ocm.jawaher.iptv.fragments.LiveChannelFragment;
import ocm.jawaher.iptv.fragments.SettingFragment;
import ocm.jawaher.iptv.fragments.VodChannelFragment;
import ocm.jawaher.iptv.model.Global;
import ocm.jawaher.iptv.model.TabbarModel;
import ocm.jawaher.iptv.netutil.CommonAsyncTask;
import ocm.jawaher.iptv.netutil.WebServiceClient;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity {

	RadioGroup tabbar;
	FrameLayout container;
	RelativeLayout mainbglayout;
	TextView txtAdmov;

	/**
	 * Each model's id becomes the button's view id, and the click listener dispatches on 10 to 13,
	 * so new ids must be added to both places.
	 */
	ArrayList<TabbarModel> pTabs = new ArrayList<TabbarModel>();
	private String strRes;
	private JSONObject objRes;
	private JSONArray objResArray;
	private CommonAsyncTask mAsyncTask = null;

	/**
	 * Read only by the runnable, so pausing skips network calls without stopping the schedule.
	 */
	boolean bRunning = true;
	/**
	 * Delay in milliseconds: 30000 is 30 seconds between the end of one poll and the next run.
	 */
	int nTimeInterval = 30000;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		mainbglayout = (RelativeLayout) findViewById(R.id.gudie_bg);
		tabbar = (RadioGroup) findViewById(R.id.tabbar);
		container = (FrameLayout) findViewById(R.id.container);
		txtAdmov  = (TextView) findViewById(R.id.txtAdmov);
		// Shows the last cached text at once, because the first poll does not run until a full
		// interval has passed.
		txtAdmov.setText(Global.pAdmovText);
		
		handler.postDelayed(runnable, nTimeInterval);
		// Add order sets on-screen order, so Setting (id 12) sits after Apps (id 13).
		pTabs.add(new TabbarModel("Lives", R.drawable.style1_live, 10));
		pTabs.add(new TabbarModel("Vods", R.drawable.style1_vod, 11));
		pTabs.add(new TabbarModel("Apps", R.drawable.style1_app, 13));
		pTabs.add(new TabbarModel("Setting", R.drawable.style1_set, 12));

		for (int i = 0; i < pTabs.size(); i++) {
			TabbarModel model = pTabs.get(i);
			// Not attached to the tab bar yet, so the layout params built below take effect in
			// addView.
			final RadioButton tabButton = (RadioButton) LayoutInflater
					.from(this).inflate(R.layout.tab_item,
							tabbar, false);
			tabButton.setText(model.title);
			tabButton.setCompoundDrawablesWithIntrinsicBounds(0,
					model.icon, 0, 0);

			// Replaces the drawables set just above with a copy whose bounds come from the
			// top_bar_img_width and top_bar_img_height integers, converted by Global.dip2px.
			Drawable icon = getResources().getDrawable(model.icon);
			icon.setBounds(0, 0,
					Global.dip2px(
							this,
							getResources().getInteger(
									R.integer.top_bar_img_width)),
					Global.dip2px(
							this,
							getResources().getInteger(
									R.integer.top_bar_img_height)));
			tabButton.setCompoundDrawables(null, icon, null,
					null);

			// The view id lets the startup check and the click listener branch on the model id.
			tabButton.setId(model.id);
			tabButton.setPadding(Global.dip2px(this, getResources()
					.getInteger(R.integer.top_bar_img_padding_hor)), Global
					.dip2px(this,
							getResources().getInteger(
									R.integer.top_bar_img_padding_ver)), Global
					.dip2px(this, getResources().getInteger(
							R.integer.top_bar_img_padding_hor)), Global
					.dip2px(this,
							getResources().getInteger(
									R.integer.top_bar_img_padding_ver)));

			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			// Only a left margin is set, so tabs are spaced apart but not from the bar's right
			// edge.
			layoutParams.setMargins(
					Global.dip2px(
							this,
							getResources().getInteger(
									R.integer.top_bar_rg_margin)), 0, 0, 0);

			tabbar.addView(tabButton, layoutParams);

			// Only the Live tab (id 10) starts checked, and its fragment is committed during
			// creation.
			if (tabButton.getId() == 10) {
				tabButton.setChecked(true);
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager
						.beginTransaction()
						.replace(R.id.container,
								new LiveChannelFragment(HomeActivity.this))
						.commit();
			}

			tabButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each click builds a new fragment, even when the current tab is clicked
					// again.
					if (tabButton.getId() == 10) {
						FragmentManager fragmentManager = getFragmentManager();
						fragmentManager
								.beginTransaction()
								.replace(
										R.id.container,
										new LiveChannelFragment(
												HomeActivity.this)).commit();
					} else if (tabButton.getId() == 11) {
						FragmentManager fragmentManager = getFragmentManager();
						fragmentManager
								.beginTransaction()
								.replace(
										R.id.container,
										new VodChannelFragment(
												HomeActivity.this)).commit();
					} else if (tabButton.getId() == 12) {
						FragmentManager fragmentManager = getFragmentManager();
						fragmentManager
								.beginTransaction()
								.replace(
										R.id.container,
										new SettingFragment(HomeActivity.this))
								.commit();
					} else if (tabButton.getId() == 13) {
						FragmentManager fragmentManager = getFragmentManager();
						fragmentManager
								.beginTransaction()
								.replace(
										R.id.container,
										new AppLaunchFragment(HomeActivity.this))
								.commit();
					}
				}
			});
		}

		changeBackground();
	}

	/**
	 * Maps the stored name to a drawable; for example "main_bg3" sets R.drawable.main_bg3. A value
	 * outside main_bg1 to main_bg8 leaves the background as it was.
	 */
	public void changeBackground() {

		String main_bg = Global.spGlobal.getString("mainbg", "main_bg1");

		if (main_bg.equals("main_bg1")) {
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.main_bg1));
		} else if (main_bg.equals("main_bg2")) {
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.main_bg2));
		} else if (main_bg.equals("main_bg3")) {
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.main_bg3));
		} else if (main_bg.equals("main_bg4")) {
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.main_bg4));
		} else if (main_bg.equals("main_bg5")) {
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.main_bg5));
		} else if (main_bg.equals("main_bg6")) {
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.main_bg6));
		} else if (main_bg.equals("main_bg7")) {
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.main_bg7));
		} else if (main_bg.equals("main_bg8")) {
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.main_bg8));
		}
	}

	public void onResume() {
		super.onResume();
		bRunning = true;
	}
	
	public void onPause() {
		super.onPause();
		bRunning = false;
	}

	public void onDestroy() {
		super.onDestroy();
		// Stops future polls; a request already running still finishes, and its callback checks
		// isDestroyed before posting again.
		handler.removeCallbacks(runnable);
	}
	
	public void onBackPressed() {
	    // Asks before leaving: "Yes" (the neutral button) finishes the activity, while "No" and a
	    // cancel only close the dialog.
	    AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);
	    alert.setCancelable(true);
	    alert.setTitle("Alert!");
	    alert.setNeutralButton("Yes", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.dismiss();
	        	finish();
	        }
	    });
	    alert.setPositiveButton("No", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.dismiss();
	        }
	    });
	    alert.setMessage("Are you sure to go out");
	    alert.show();
	}
	
	 /**
	  * While running it starts a poll, and the poll re-posts this runnable when it finishes. While
	  * paused it only re-posts itself. Either way at most one post is pending.
	  */
	 private Runnable runnable = new Runnable() {
		    public void run() {
		    	if(bRunning)
		    		callAdmov();
		    	else 
		    		handler.postDelayed(runnable, nTimeInterval);
		    }
		 };

	// //////////call admov//////////////
	public void callAdmov() {
		// onTaskExecuting fetches and parses the response, then onTaskFinish updates the text
		// based on the Boolean result.
		mAsyncTask = new CommonAsyncTask(this, false,
				new CommonAsyncTask.asyncTaskListener() {
					@Override
					public Boolean onTaskExecuting() {

						try {
							// The request sends no parameters and goes to SERVER_URL plus
							// check_admov.php.
							ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
							WebServiceClient wsClient = new WebServiceClient(
									HomeActivity.this);
							// A response that is not valid JSON makes the constructor throw, which
							// is caught and reported as false.
							objRes = new JSONObject(wsClient.sendDataToServer(Global.SERVER_URL
									+ "check_admov.php", postParameters));

							if (objRes == null)
								return false;
						} catch (Exception exception) {
							return false;
						}
						return true;
					}

					@Override
					public void onTaskFinish(Boolean bRet) {
						if (bRet) {
							try {

								// A missing "admov" key throws JSONException, which is logged, and
								// both Global.pAdmovText and the shown text keep their old values.
								Global.pAdmovText = objRes
										.getString("admov");
								txtAdmov.setText(Global.pAdmovText);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} 
						// Re-posted on success and on failure alike, so one bad response does not
						// end polling; a destroyed Home polls no more.
						if (!isDestroyed())
							handler.postDelayed(runnable, nTimeInterval);
					}
				});
		// Starts the request; the next poll is scheduled only from onTaskFinish.
		mAsyncTask.execute();
	}
}
