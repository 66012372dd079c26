/*
 * Home screen that sends the user to photo selection or to saved videos, sometimes through an
 * interstitial ad, and shows an in-house ad feed from AdClient. onCreate wires the buttons, sets
 * up the rating prompt and sets up AdMob from the stored revenue flag. It then asks AdClient for
 * the ad list, the app list and the revenue setting. Once a non-empty ad list arrives, a Handler
 * loop rotates the home-screen ad through adList, and the exit dialog shows the same list in a
 * grid. Back never closes the screen directly; it opens the exit dialog, whose OK button finishes
 * the activity.
 */
package trinity.football.trinitylovevideomaker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.TextView;

import com.ads.client.AdClient;
import com.ads.model.AdItem;
import com.ads.model.AdResponse;
import com.ads.model.AppInfo;
import com.ads.model.RevenueSetting;
import com.velrelor.image.ImageLoader;
import com.velrelor.image.ImageTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Random;

import rating.dialog.core.OnRateButtonClickListener;
import rating.dialog.core.RatePrompt;
import trinity.apps.fifafootballvideomaker.R;
import trinity.football.trinitygallery.TrinityMuiltPhotoSelectActivity;
import trinity.football.config.AdPreferences;
import trinity.football.config.AppUtils;

public class TrinityMainActivity extends FragmentActivity implements OnClickListener
{

	InterstitialAd interstitialAd;
	AdClient adManager;
	///////Exit Ad ///
	ArrayList<AdItem> adList=null;
	/**
	 * Position in adList of the ad shown on the home screen; it starts at a random value and the
	 * modulo in rotateRunnable keeps it in range.
	 */
	int adIndex=0;
	/**
	 * Milliseconds between rotations: 3000 at first, raised to 10000 on the fifth rotation.
	 */
	int adDelay=3000;
	ImageView iconImage;
	ImageView bannerImage;
	TextView nameView;
	TextView shortDescView;
	TextView installButton;
	int rotationCount=0;
	Random random = new Random();
	Handler handler = new Handler();
	Dialog exitDialog;
	/**
	 * Set by onAppListLoaded; being static, it can be reached without an instance of this
	 * activity.
	 */
	public static ArrayList<AppInfo> appList;
	// shows the next ad, slowing down after five rotations
	final Runnable rotateRunnable = new Runnable() {
		// The first run comes 3 s after the list loads, then runs follow at 6, 9, 12 and 15 s. The
		// fifth run raises the gap, so later runs come every 10 s (25, 35 s and so on). The
		// runnable always reposts itself, so the loop keeps going even if the list is empty, until
		// onDestroy removes it.
		public void run() {
			if (adList.size() > 0) {
				rotationCount=rotationCount+1;
				if(rotationCount==5)
				{
					adDelay=10000;
				}
				// Moves to the next ad and wraps past the end; with 4 ads and adIndex 3, (3+1)%4
				// gives 0.
				adIndex=(adIndex+1)%adList.size();
				loadAdContent();
			}
			handler.postDelayed(this, adDelay);
		}
	};
	
	private static final int WORK_TYPE_GALLERY = 0;
	private static final int WORK_TYPE_MY_WORK = 1;
	/**
	 * openWorkScreen reads this value. The click handler sets it before any interstitial is shown,
	 * because the ad's close callback opens the screen later and reads it at that point.
	 */
	int workType = WORK_TYPE_GALLERY;
	Dialog aboutDialog;

	/**
	 * Shares this package's store link as plain text, with the subject supplied by the caller.
	 */
	private void shareApp(String subject)
	{
		Intent shareIntent;
		final String dialogTitle = "send";
		shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, "http://trinityplay.google.com/store/apps/details?id=" + getPackageName());
		shareIntent.setType("text/plain");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(shareIntent, dialogTitle));
	}
	
	/**
	 * Creates the AdClient with its callbacks, then sends three requests under the app id from
	 * R.string.las_app_id. Only the ad-list, app-list and revenue-setting callbacks act; the
	 * others are empty.
	 */
	private void initAdManager() {
		adManager = new AdClient(this,new AdClient.Listener() {
			
			@Override
			public void onAppListLoaded(String appId, ArrayList<AppInfo> apps, String message) {
				appList = apps;
			}
			
			@Override
			public void onResponse(String appId, AdResponse response, String message) {
				
			}
			
			@Override
			public void onError(String message) {
				
			}
			
			@Override
			public void onAdListLoaded(String appId, ArrayList<AdItem> ads) {
				// The list is stored even when null or empty, but the ad area is shown and
				// rotation is scheduled only when it has items. Nothing is drawn yet: the first
				// content appears when the runnable first fires, after adDelay, and by then it has
				// already moved the random index on by one.
				adList = ads;
				if (adList != null && adList.size() > 0) {
					findViewById(R.id.rl_ads).setVisibility(View.VISIBLE);
					adIndex = random.nextInt(adList.size());
					handler.postDelayed(rotateRunnable, adDelay);
				}
			}
			
			@Override
			public void onLoadingChanged(boolean loading) {
				
			}
			
			@Override
			public void onRevenueSettingLoaded(String appId, ArrayList<RevenueSetting> settings) {
				AdPreferences pref=  AdPreferences.getInstance(TrinityMainActivity.this);
				// Only the first setting's value is checked: "0" turns revenue ads off and any
				// other value turns them on. The flag is saved in AdPreferences for the banner
				// checks. initAdMob already ran earlier in onCreate, so a change only affects
				// later checks.
				if(settings.get(0).getValue().equals("0"))
			   {
				   pref.setRevenueAd(false);
			   }
				else
				{
					pref.setRevenueAd(true);
				}
			}
			
			@Override
			public void onMessage(String message) {
				
			}
		});
		adManager.requestAdList(getResources().getString(R.string.las_app_id));
		adManager.requestAppList(getResources().getString(R.string.las_app_id));
		adManager.requestRevenueSetting(getResources().getString(R.string.las_app_id));
	}
	/**
	 * Builds a new full-screen dialog with no title on each call and keeps it in exitDialog so the
	 * button listeners can dismiss it. OK dismisses it and finishes this activity; NO only
	 * dismisses it. The ad grid and its container are shown only when adList has items.
	 */
	private void showExitDialog() {
		
			exitDialog = new Dialog(this,
					android.R.style.Theme_Black_NoTitleBar_Fullscreen);

			exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			exitDialog.setCanceledOnTouchOutside(false);
			exitDialog.setContentView(R.layout.trinitydialog_exit);
			exitDialog.getWindow().setLayout(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			Window window = exitDialog.getWindow();

			TextView textViewOK = (TextView) window.findViewById(R.id.txt_ok);
			TextView textViewNO = (TextView) window.findViewById(R.id.txt_no);

			textViewOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
					finish();

				}
			});

			textViewNO.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exitDialog.dismiss();

				}
			});

			 GridView appListView = (GridView) window.findViewById(R.id.lv_app);
			
			if (adList != null && adList.size() > 0) {
				window.findViewById(R.id.ll_ad_list).setVisibility(View.VISIBLE);
				appListView.setAdapter(new AdListAdapter(this));
			}
			
			exitDialog.show();
			
		
		
	
	}
	/**
	 * Shows the ad at adIndex. The banner and icon images load asynchronously by name and are
	 * resized through AppUtils.scaleBitmap, while the name and description are set at once. A
	 * failed load or a null bitmap leaves the previous image in place.
	 */
	private void loadAdContent() {
		String imageUrl = "http://images.example/APICall/GetImageData.aspx?ImageName=" + adList.get(adIndex).getBannerName()+ "&Type=Exit";
		ImageLoader.get(TrinityMainActivity.this).load(imageUrl).into(
				new ImageTarget() {

					@Override
					public void onLoadFailed() {

					}

					@Override
					public void onImageLoaded(Bitmap bitmap, ImageLoader.Source source) {
						if (bitmap != null)
							bannerImage.setImageBitmap(AppUtils.scaleBitmap(bitmap, TrinityMainActivity.this, 720));

					}

				});

		imageUrl="http://images.example/APICall/GetImageData.aspx?ImageName=" + adList.get(adIndex).getIconName()+ "&Type=Exit";
		ImageLoader.get(TrinityMainActivity.this).load(imageUrl).into(
				new ImageTarget() {

					@Override
					public void onLoadFailed() {

					}

					@Override
					public void onImageLoaded(Bitmap bitmap, ImageLoader.Source source) {
						if (bitmap != null)
							iconImage.setImageBitmap(AppUtils.scaleBitmap(bitmap, TrinityMainActivity.this, 1620));

					}

				});
		nameView.setText(adList.get(adIndex).getName());
		shortDescView.setText(adList.get(adIndex).getShortDescription());
	

	}
	/**
	 * Sets the prompt's thresholds, registers the button listener and starts monitoring.
	 * showDialogIfNeeded then decides from those settings whether to show the dialog now.
	 */
	private void initRatingPrompt()
	{
		RatePrompt.from(this).setInstallDays(0).setLaunchTimes(2)
				.setRemindInterval(2)
				.setShowNeutralButton(false).setOnButtonClickListener(new OnRateButtonClickListener()
				{

					@Override
					public void onButtonClick(int which) {


						// Only the positive button opens the store page; other buttons do nothing here.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							try
							{
								startActivity(new Intent(Intent.ACTION_VIEW, Uri
										.parse("market://details?id=" + getPackageName())));
							}
							catch (android.content.ActivityNotFoundException anfe)
							{
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://trinityplay.google.com/store/apps/details?id=" + getPackageName())));
							}

						}

					}
				}).monitor();
		RatePrompt.showDialogIfNeeded(this);
	}
	private void requestInterstitial()
	{
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}
	/**
	 * Shows the interstitial only when it exists, has loaded and a network is available; otherwise
	 * it opens the work screen at once. Once the ad is shown, onAdClosed handles the navigation.
	 */
	private void showInterstitialOrNext()
	{
		if (interstitialAd != null && interstitialAd.isLoaded() && AppUtils.isNetworkAvailable(this))
		{
			interstitialAd.show();
		}
		else
		{
			openWorkScreen();
		}
	}
	/**
	 * With a network and the revenue flag on, loads the banner and creates the interstitial; its
	 * close listener preloads the next ad and then opens the work screen. Otherwise the banner is
	 * hidden and interstitialAd stays null, which showInterstitialOrNext checks for.
	 */
	private void initAdMob()
	{
		AdPreferences pref = AdPreferences.getInstance(this);
		if (AppUtils.isNetworkAvailable(this) && pref.isRevenueAd())
		{
			AdView adView = (AdView) this.findViewById(R.id.adView);
			adView.loadAd(new AdRequest.Builder().build());
			interstitialAd = new InterstitialAd(this);
			// Insert the Ad Unit ID
			interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
			interstitialAd.setAdListener(new AdListener()
			{
				@Override
				public void onAdClosed()
				{
					requestInterstitial();
					openWorkScreen();
				}
			});
			requestInterstitial();
		}
		else
		{
			AdView adView = (AdView) this.findViewById(R.id.adView);
			adView.setVisibility(View.GONE);
		}
	}
	/**
	 * Starts the screen chosen by workType; any other value leaves intent null and nothing starts.
	 */
	private void openWorkScreen()
	{
		Intent intent = null;
	switch (workType)
		{
			case WORK_TYPE_GALLERY:
				intent = new Intent(this, TrinityMuiltPhotoSelectActivity.class);
				break;
			case WORK_TYPE_MY_WORK:
				intent = new Intent(this, TrinityMyWorkActivity.class);
				break;
		}
		if (intent != null)
		{
			startActivity(intent);
		}
	}
	/**
	 * Builds a new dialog with no title on each call, showing "V " followed by the app's version
	 * name; its OK text closes it.
	 */
	public void showAboutDialog()
	{
		aboutDialog = new Dialog(this);
		aboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		aboutDialog.setContentView(R.layout.trinitydialog_about_us);
		TextView textViewOK = (TextView) aboutDialog.findViewById(R.id.txt_dialog_ok);
		TextView textViewVersion = (TextView) aboutDialog.findViewById(R.id.txt_version);
		textViewVersion.setText("V " + AppUtils.getVersionName(this));
		textViewOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				aboutDialog.dismiss();
			}
		});
		aboutDialog.show();
	}
	@Override
	public void onBackPressed()
	{
		// super is not called, so Back never finishes this screen directly.
		showExitDialog();
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Without a network the ad step is skipped and the screen opens at once;
			// showInterstitialOrNext checks the network again on its own.
			case R.id.btn_photo_frame:
				workType = WORK_TYPE_GALLERY;
				if(AppUtils.isNetworkAvailable(this))
				{
					showInterstitialOrNext();
				}
				else
				{
					openWorkScreen();
				}

				break;
			case R.id.btn_my_work:
				workType = WORK_TYPE_MY_WORK;
				if(AppUtils.isNetworkAvailable(this))
				{
					showInterstitialOrNext();
				}
				else
				{
					openWorkScreen();
				}
				break;
			case R.id.btn_setting:
				PopupMenu popup = new PopupMenu(getApplicationContext(), v);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.pop_up_menu, popup.getMenu());
				popup.setOnMenuItemClickListener(new OnMenuItemClickListener()
				{
					public boolean onMenuItemClick(MenuItem item)
					{
						switch (item.getItemId())
						{
							case R.id.about_us:
								showAboutDialog();
								break;
							case R.id.share:
								shareApp("Let's try : ");
								break;
						}
						// Returning false reports the item as not consumed; the chosen action has
						// already run above.
						return false;
					}

				});
				popup.show();
				break;
			case R.id.btn_rate:
				try
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + getPackageName())));
				}
				catch (android.content.ActivityNotFoundException anfe)
				{
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://trinityplay.google.com/store/apps/details?id=" + getPackageName())));
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trinityactivity_main);

		findViewById(R.id.btn_my_work).setOnClickListener(this);
		findViewById(R.id.btn_photo_frame).setOnClickListener(this);
		findViewById(R.id.btn_setting).setOnClickListener(this);
		findViewById(R.id.btn_rate).setOnClickListener(this);
		initRatingPrompt();
		initAdMob();
		iconImage = (ImageView) findViewById(R.id.img_icon);
		bannerImage = (ImageView) findViewById(R.id.img_banner);
		nameView = (TextView) findViewById(R.id.txt_name);
		shortDescView = (TextView) findViewById(R.id.txt_short_desc);
		installButton = (TextView) findViewById(R.id.img_install);
		// Records a click for the ad at adIndex under the "Exit" label, then opens that ad's
		// package in the store, falling back to the web page when no app handles market:. It reads
		// adList directly, so it depends on the list having loaded.
		installButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				String adId = adList.get(adIndex).getAdId();
				adManager.trackClick(getResources().getString(R.string.las_app_id), adId, "Exit");
				String packageName = adList.get(adIndex).getPackageName();
				try
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + packageName)));
				}
				catch (android.content.ActivityNotFoundException anfe)
				{
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://trinityplay.google.com/store/apps/details?id=" + packageName)));
				}
			}

		});
		// Runs last, after the views that loadAdContent writes to have been looked up, because the
		// ad callbacks may fill them.
		initAdManager();
	}

	@Override
	protected void onDestroy()
	{
		// Stops the rotation loop. The runnable reposts itself every time, so without this it
		// would keep running after the activity is destroyed.
		handler.removeCallbacks(rotateRunnable);
		super.onDestroy();
	}
	/**
	 * Grid adapter for the exit dialog, backed by the outer adList; the count and the items follow
	 * whatever onAdListLoaded last stored.
	 */
	public class AdListAdapter extends BaseAdapter {
		Context context;

		AdListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {

			return adList.size();
		}

		public AdItem getAdItem(int index) {

			return adList.get(index);
		}

		@Override
		public Object getItem(int position) {
			return getAdItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Every call inflates a new item view; convertView is not used.
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View gridView = inflater
					.inflate(R.layout.trinitydialog_exit_ad_single_item, null);
			final AdItem singleAd = getAdItem(position);

			LinearLayout adListView = (LinearLayout) gridView.findViewById(R.id.ll_app_item);
			TextView nameView = (TextView) gridView.findViewById(R.id.txt_name);
			TextView textViewShortDesc = (TextView) gridView.findViewById(R.id.txt_dec);
			final ImageView icon = (ImageView) gridView.findViewById(R.id.img_icon);


			String imageUrl = "http://images.example/APICall/GetImageData.aspx?ImageName=" + singleAd.getIconName()+ "&Type=Exit";
			ImageLoader.get(TrinityMainActivity.this).load(imageUrl).into(
					new ImageTarget() {

						@Override
						public void onLoadFailed() {

						}

						@Override
						public void onImageLoaded(Bitmap bitmap, ImageLoader.Source source) {
							if (bitmap != null)
								icon.setImageBitmap(AppUtils.scaleBitmap(bitmap, TrinityMainActivity.this, 1080));

						}

					});


			nameView.setText(singleAd.getName());
			textViewShortDesc.setText(singleAd.getShortDescription());

			// The row position is stored as the tag and parsed back on click; a tag of 2 records
			// the click for adList.get(2) and opens that ad's package.
			adListView.setTag(position);
			adListView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					int pos=Integer.parseInt(v.getTag().toString());
					String adId = adList.get(pos).getAdId();
					adManager.trackClick(getResources().getString(R.string.las_app_id), adId, "Exit");
					String packageName = adList.get(pos).getPackageName();
					try
					{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + packageName)));
					}
					catch (android.content.ActivityNotFoundException anfe)
					{
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://trinityplay.google.com/store/apps/details?id=" + packageName)));
					}
				}

			});



			return gridView;
		}

	}
}
