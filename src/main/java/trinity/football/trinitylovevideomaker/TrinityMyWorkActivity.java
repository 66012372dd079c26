/*
 * Shows the paths returned by AppUtils.getSavedVideos in a grid, or a no-video message when there
 * are none, with a banner ad when allowed and a back button that finishes the screen. The list is
 * read once in onCreate, so items added later appear only when the screen is created again.
 */
package trinity.football.trinitylovevideomaker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import trinity.apps.fifafootballvideomaker.R;
import trinity.football.adapter.MyWorkVideoAdapter;
import trinity.football.config.AdPreferences;
import trinity.football.config.AppUtils;

public class TrinityMyWorkActivity extends Activity implements OnClickListener
{
	GridView videoGrid;
	MyWorkVideoAdapter videoAdapter;
	TextView emptyText;

	/**
	 * Loads a banner only with a network and the revenue flag on; otherwise the ad view is set to
	 * GONE.
	 */
	private void loadBannerAd()
	{

		AdPreferences pref = AdPreferences.getInstance(this);
		if (AppUtils.isNetworkAvailable(this) && pref.isRevenueAd())
		{
			AdView adView = (AdView) this.findViewById(R.id.adView);
			adView.loadAd(new AdRequest.Builder().build());
		}
		else
		{
			AdView adView = (AdView) this.findViewById(R.id.adView);
			adView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_mywork_back:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trinityactivity_my_work);

		videoGrid = (GridView) findViewById(R.id.list_all_videos);
		emptyText = (TextView) findViewById(R.id.txt_no_video);
		findViewById(R.id.btn_mywork_back).setOnClickListener(this);

		List<String> videoPaths = AppUtils.getSavedVideos(this);
		// With an empty list no adapter is created, so videoAdapter stays null and the grid gets
		// no adapter.
		if (videoPaths.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
			videoAdapter = new MyWorkVideoAdapter(this, this, videoPaths);
			videoGrid.setAdapter(videoAdapter);
		}
		loadBannerAd();
	}
}
