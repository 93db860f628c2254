/*
 * Home screen showing the user's name, a sign-in/out toggle, a list of feature rows (balance, call
 * history, SMS, call forwarding) and an ad banner. When SunnoFactory is not on, onCreate finishes
 * and starts registration; otherwise it calls setup to build the row arrays and wires the views.
 * onResume adds this activity as a user listener and calls setView, and onPause removes it.
 * onOnline records isRegister, which setView and the adapter read to enable rows and the toggle,
 * show details and show or hide the banner. onSettingsChange rebuilds the rows through setup and
 * notifies the adapter.
 */
package com.alvavan.rdialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alvavan.sip.CallIntercept;
import com.alvavan.sip.User;
import com.alvavan.sip.activity.CallForward;
import com.alvavan.sip.activity.CallHistory;
import com.alvavan.sip.activity.SMS;
import com.alvavan.sip.activity.Settings;
import com.alvavan.sip.ua.CallState;
import com.alvavan.sip.ua.IUserListener;
import com.alvavan.util.Http;
import com.alvavan.util.HttpService;

public class HomeActivity extends Activity implements IUserListener, SettingsServer.SettingsListener {
	private final HomeActivity homeActivity = this;
	private TextView displayNameTextView;
	private ToggleButton signInOutButton;
	private ListView listView;
	private String[] itemString;
	private int[] itemImage;
	/**
	 * Maps each visible list position to a feature index: 0 balance, 1 call history, 2 SMS, 3 call
	 * forwarding.
	 */
	private int [] mapping;
	/**
	 * Per visible row; a row can be shown but disabled when its feature is not enabled.
	 */
	private boolean[] enables;
	private HomeItemAdapter homeItemAdapter;
	private User user;
	private WebView browser;
	private ProgressDialog pd;
	private static final int MSG_FINISH = 100;
	private SettingsServer settingsServer;
	/**
	 * Read once when the field is initialised and refreshed in onSettingsChange.
	 */
	private boolean enableIM = SunnoFactory.getUser().getEnableIM();
	private boolean isAdsHide = false;
	/**
	 * Stays false until onOnline reports a registration result.
	 */
	private boolean isRegister;
	/**
	 * On MSG_FINISH it halts SunnoFactory and closes the activity; other messages are ignored.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_FINISH:
				SunnoFactory.halt();
				finish();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		
		user = SunnoFactory.getUser();
		settingsServer = SettingsServer.getInstance();
		Log.v("mediaring", "HomeActivity onCreate() ");
		// In this branch no views are set up; the activity closes and registration is started with
		// auto login.
		if (!SunnoFactory.isOn())
		{
			finish();
			boolean autoLogin = true;
			signin(autoLogin);
		}
		else
		{
			setup();
			// Listens only once the views that onSettingsChange updates are wired.
			settingsServer.addSettingsListener(this);
			
		    listView = findViewById(R.id.homeListView);
			homeItemAdapter = new HomeItemAdapter(this);
			listView.setAdapter(homeItemAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					// Positions shift when rows are hidden, so the feature is looked up through
					// mapping. For example, with SMS hidden, position 2 maps to 3 and opens call
					// forwarding.
					switch (mapping[position]) {
					case 1: {
						startActivity(new Intent(homeActivity, CallHistory.class));
						break;
					}
					case 2: {
						// Defaults from the sms_check_mobile config value (1 means check); an
						// sms/checkmobile settings attribute, when present, overrides it and
						// counts only when it equals "enable".
						boolean checkMobile = SunnoFactory.getConfigurationInt("sms_check_mobile", 1) == 1;
						String checkMobileStr = SunnoSettings.getInstance().getAttributeValue("sms", "checkmobile");
						if (checkMobileStr != null) {
							checkMobile = checkMobileStr.equals("enable");
						}
						if (checkMobile) {
							String hp_number = SunnoFactory.getUser().getHandphone();
							// With no handphone number a dialog is shown instead, and break skips
							// opening SMS. Verify runs HttpService.autoLogin on a new thread so
							// the network call stays off the UI thread.
							if (hp_number == null || hp_number.equals("")) {
								new AlertDialog.Builder(HomeActivity.this)
								.setMessage(R.string.title_sms_require_phone_no) 
								.setTitle(R.string.app_name).setIcon(
										R.drawable.icon).setPositiveButton(R.string.verify,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
												new Thread() {
													public void run() {
														HttpService.autoLogin(HomeActivity.this, "sign-in-wap");
													}
												}.start();
											}
										}).setNegativeButton(android.R.string.cancel,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
															int whichButton) {
													}
												}).show();
								break;
							}
						}
						startActivity(new Intent(homeActivity, SMS.class));
						break;
					}
					case 3:
						startActivity(new Intent(homeActivity,CallForward.class));
						break;
					// The balance row has no click action.
					case 0:
					default:
						break;
					}
				}
			});

			displayNameTextView = findViewById(R.id.myDisplayName);
			displayNameTextView.setText(SunnoFactory.getUser().getUsername());
			
			signInOutButton = findViewById(R.id.signInOutButton);
			signInOutButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
					// isChecked already holds the new state when the click arrives. Signing out
					// clears nothing when there is no call manager, but updateTab still runs.
					boolean signIn = signInOutButton.isChecked();
					if (signIn) 
					{
						boolean autoLogin = true;
						signin(autoLogin);
						SunnoFactory.setUserSignedOut(false);
						
					} 
					else if (SunnoFactory.getCallMgr() != null) 
					{
						SunnoFactory.setUserSignedOut(true);
						SunnoFactory.getCallMgr().unregister();
					}
					SunnoFactory.updateTab();
				}
			});
			
			setPresence();

			// Unlike the toggle, tapping the first row opens registration without auto login.
			RelativeLayout rowOne = findViewById(R.id.homeRowOne);
			rowOne.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					boolean autoLogin = false;
					signin(autoLogin);
				}
			});
			
			browser = findViewById(R.id.webkit);
		}
	}
	protected void onDestroy() 
	{
		super.onDestroy();
		Log.v("mediaring", "HomeActivity onDestroy()");
	}
	/**
	 * Falls back to "Not Signed In" when SunnoFactory has no user.
	 */
	private void setPresence() 
	{
		if (SunnoFactory.getUser() != null)
		{
			displayNameTextView.setText(SunnoFactory.getUser().getUsername());
		}
		else
		{	
			displayNameTextView.setText("Not Signed In");
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_home,menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_home_settings:
		{
			startActivity(new Intent(this, Settings.class));
			break;
		}
			case R.id.menu_home_about: {
				startActivity(new Intent(this, About.class));
				break;
			}
			case R.id.menu_home_exit:
				SunnoFactory.halt();
				finish();
				break;
			default:
				handled =  super.onOptionsItemSelected(item);
			break;            
		}
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Settings can be opened only while registered.
		if (!isRegister) {
			menu.findItem(R.id.menu_home_settings).setEnabled(false);
		} else {
			menu.findItem(R.id.menu_home_settings).setEnabled(true);
		}
		return true;
	}

	protected void onPause()
	{
		super.onPause();
		Log.v("mediaring", "HomeActivity onPause()");
		// Removes the listener only when SunnoFactory is on, which is the same condition onResume
		// uses to add it.
		if (SunnoFactory.isOn())
		{
			SunnoFactory.getUser().removeListener(this);
		}
		CallIntercept.setMakeCallFromHere(false);
	}
	
	protected void onResume()
	{
		super.onResume();
		Log.v("mediaring", "HomeActivity onResume()");
		// Any call manager state other than idle counts as an ongoing call and jumps to the call
		// screen before the home view refreshes.
		if (SunnoFactory.getCallMgr() != null) {
			if (SunnoFactory.getCallMgr().getState() != CallState.UA_STATE_IDLE) {
				Log.v("mediaring", "Detected ongoing calls");
				SunnoFactory.gotoCallScreen(this);
			}
		}
		
		if (SunnoFactory.isOn())
		{
			SunnoFactory.getUser().addListener(this);
			setView();
		} else {
			finish();
		}
	}
	
	/**
	 * setView touches views, so it is posted to the UI thread.
	 */
	public void onProfileChange() {
		Log.v("mediaring", "HomeActivity onProfileChange isRegister " + isRegister);
		runOnUiThread(new Runnable() {
			public void run() {
				setView();
			}
		});
	}
	/**
	 * Dismisses any progress dialog and records the registration state that setView and the
	 * adapter read.
	 */
	public void onOnline(boolean online, int cause) {
		Log.i("mediaring", "onOnline " + online + " cause " + cause);
		if (pd != null) {
			pd.cancel();
			pd = null;
		}
		isRegister = online;
		
		isAdsHide = !SunnoFeatures.getInstance().isFeatureEnable("ads") ? true : SunnoFeatures.getInstance().isFeatureHide("ads");
		Log.i("mediaring", "setView:isAdsHide " + isAdsHide);
		// The banner is fetched only when registration succeeded and the "ads" feature is neither
		// disabled nor hidden.
		if (online && !isAdsHide) {
			displayAdvertisement();
		}
		
		// On failure, only causes known to getErrorMsg replace the displayed name; any other cause
		// leaves it unchanged.
		if (online == false) {
			String display = getErrorMsg(cause);
			if (display != null) {
				displayNameTextView.setText(display);
			}
		}
	}
	/**
	 * enableIM is refreshed here, then the row arrays are rebuilt and the adapter notified on the
	 * UI thread so the list never reads half-built arrays from another thread.
	 */
	public void onSettingsChange() {
		Log.e("SettingsServer", "onSettingsChange()");
		enableIM = user.getEnableIM();
		runOnUiThread(new Runnable() {
			public void run() {
				setPresence();
				setup();
				homeItemAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Returns to home after registration, without a new task and not marked as coming from
	 * receivers.
	 */
	private void signin(boolean autoLogin) {
		boolean gotoHome = true;
		boolean newTask = false;
		boolean fromReceivers = false;
		SunnoFactory.gotoRegistration(this, autoLogin, gotoHome, newTask, fromReceivers);
	}
	
	/**
	 * Notifying the adapter makes every row recompute its enabled state and detail visibility from
	 * the new isRegister.
	 */
	private void setView() {
		listView.setEnabled(isRegister);
		homeItemAdapter.notifyDataSetChanged();
		
		signInOutButton.setChecked(isRegister);
		
		// As in onOnline, a disabled "ads" feature counts as hidden.
		isAdsHide = !SunnoFeatures.getInstance().isFeatureEnable("ads") ? true : SunnoFeatures.getInstance().isFeatureHide("ads");
		Log.i("mediaring", "setView:isAdsHide " + isAdsHide);
		if (isRegister && !isAdsHide) {
			browser.setVisibility(View.VISIBLE);
		} else {
			browser.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the ad config on a background thread and takes the text after "banner1_script=" up
	 * to the next newline. For example, "x\nbanner1_script=abc\n" gives startIndex 2 and bannerAdv
	 * "abc". A value with no following newline loads nothing.
	 */
	private void displayAdvertisement() {
		new Thread() {
			public void run() {
				String advUrl = SunnoFactory.getUser().getUrl().adv();
				String content = Http.get(advUrl);
				Log.i("mediaring", "adv url " + advUrl + " content " + content);
				if (content != null) {
					int startIndex = content.indexOf("banner1_script=");
					if (startIndex > 0) {
						int endIndex = content.indexOf("\n", startIndex);
						if (endIndex > 0) {
							String bannerAdv = content.substring(startIndex + "banner1_script=".length(), endIndex);
							Log.i("mediaring", "banner adv " + bannerAdv);
							// WebView calls and visibility changes must happen on the UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									browser.loadUrl(bannerAdv);
									browser.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Index 0 (balance) and 1 (call history) are never hidden, so non_hides starts at 2 and grows
	 * by one for each visible SMS or call forwarding row. The loop then packs the visible
	 * features, in index order, into the four parallel arrays. For example, with SMS hidden and
	 * call forwarding shown, there are 3 rows and mapping is {0, 1, 3}.
	 */
	private void setup() {
		boolean[] hides = new boolean[4];
		int non_hides = 2;
		
		hides[2] = SunnoFeatures.getInstance().isFeatureHide("sms");
		Log.i("mediaring", "SMS Feature is " + hides[2]);
		if (hides[2] == false) {
			non_hides += 1;
		}
		
		hides[3] = SunnoFeatures.getInstance().isFeatureHide("callforward");
		Log.i("mediaring", "CallForward Feature is " + hides[3]);
		if (hides[3] == false) {
			non_hides += 1;
		}
		
		itemString = new String[non_hides];
		itemImage = new int[non_hides];
		mapping = new int[non_hides];
		enables = new boolean[non_hides];
		int j = 0;
		for (int i = 0; i != hides.length; i++) {
			if (hides[i] == false) {
				switch (i) {
				case 0:
					enables[j] = true;
				itemString[j] = "Balance";
				itemImage[j] = R.drawable.list_balance;
				mapping[j] = i;
				j++;
				break;
				case 1:
					enables[j] = true;
				itemString[j] = "View Call History";
				itemImage[j] = R.drawable.list_calllog;
				mapping[j] = i;
				j++;
				break;
				case 2:
					enables[j] = SunnoFeatures.getInstance().isFeatureEnable("sms");
				itemString[j] = "Send SMS";
				itemImage[j] = R.drawable.list_sms;
				mapping[j] = i;
				j++;
				break;
				case 3:
					enables[j] = SunnoFeatures.getInstance().isFeatureEnable("callforward");
				itemString[j] = "Set Call Forwarding";
				itemImage[j] = R.drawable.list_callforward;
				mapping[j] = i;
				j++;
				break;
				default:
					break;
				}

			}
		}
	}

	/**
	 * Returns null for any cause it does not list, so the caller keeps the current text.
	 */
	private String getErrorMsg(int cause) {
		String ret = null;
		
		switch (cause) {
			case 8251: 
				ret = "Invalid User ID";
				break;
			case 8250: 
				ret = "Invalid password";
				break;
			default:
				break;
		}
		
		return ret;
	}
	
	/**
	 * Reads the activity's row arrays directly, so setup must have run before the list asks for
	 * rows; getCount follows itemString.
	 */
	private class HomeItemAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		public HomeItemAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		public int getCount() 
		{
			return itemString.length;
		}
		public Object getItem(int position) 
		{
			return position;
		}
		public long getItemId(int position)
		{
			return position;
		}
		public boolean areAllItemsEnabled() 
		{
			return false;
		}
		/**
		 * A row is clickable only while the whole list is enabled and its own enables flag is set.
		 */
		public boolean isEnabled(int position)
		{
			return !listView.isEnabled() ? false : enables[position];
		}
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Views are recycled, so every visibility, colour and text below is set on each call
			// rather than relying on the inflated defaults.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.generic_list_item, parent, false);
			}
			
			ImageView	imageView 		= convertView.findViewById(R.id.genericListImageView);
			imageView.setImageResource(itemImage[position]);
			
			TextView	textView 		= convertView.findViewById(R.id.genericListTextView);
			textView.setText(itemString[position]);
			textView.setEnabled(listView.isEnabled() ? enables[position] : false);
			
			TextView detailedTextView = convertView.findViewById(R.id.genericListDetailTextView);
			detailedTextView.setVisibility(isRegister ? View.VISIBLE : View.INVISIBLE);
			// Resets the colour before the balance check may turn it red, so a recycled row does
			// not stay red.
			detailedTextView.setTextColor(getResources().getColor(R.color.custom_button_textcolor));
			
			TextView infoTextView = convertView.findViewById(R.id.genericListInfoTextView);
			infoTextView.setVisibility(isRegister ? View.VISIBLE : View.INVISIBLE);
			
			User user = SunnoFactory.getUser();
			
			if (mapping[position] == 0) {
				if (SunnoFeatures.getInstance().isFeatureEnable("balance") && user != null) {
					String currency = user.getCurrency();
					if (currency == null) currency = "";

					// A balance string beginning with "0", such as "0.50", is shown in red.
					if (user.getBalance().startsWith("0")) detailedTextView.setTextColor(Color.rgb(200,0,0));
					detailedTextView.setText(currency + " " + user.getBalance());
				} else {
					detailedTextView.setVisibility(View.GONE);
				}
				infoTextView.setVisibility(View.GONE);
			} else if (mapping[position] == 3) {
				String callForwardNo = null;
				String callForwardDuration = null;
				if (user != null) {
					callForwardNo = user.getForwardNo();
					callForwardDuration = user.getForwardTimeout();
				}
				// The timeout must parse as an integer; a nonzero value such as "30" shows "30s",
				// the forward number and a retitled row, while null or "0" hides both detail
				// fields.
				if (callForwardDuration != null && Integer.parseInt(callForwardDuration) != 0) {
					detailedTextView.setText(callForwardDuration + "s");
					infoTextView.setText(callForwardNo);
					textView.setText("Call Forwarding On");
				} else {
					infoTextView.setVisibility(View.GONE);
					detailedTextView.setVisibility(View.GONE);
				}
			} else {
				infoTextView.setVisibility(View.GONE);
				detailedTextView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
}
