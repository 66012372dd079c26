/*
 * Lists all audio files in the device media store, sorted by title without regard to case, and
 * returns the chosen file's path to the caller. onCreate queries paths into audioPaths, gives the
 * same array to the list adapter in single-choice mode, and shows a banner ad when allowed. Both
 * buttons first stop the player shared through PlayerHolder. Done then returns audioPaths at
 * FrameCatalog.selectedIndex under the "result" extra with RESULT_OK; Back finishes without
 * setting a result.
 */
package trinity.football.trinitylovevideomaker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import trinity.apps.fifafootballvideomaker.R;
import trinity.football.adapter.RingtoneAdapter;
import trinity.football.config.AdPreferences;
import trinity.football.config.AppUtils;
import trinity.football.config.FrameCatalog;

public class TrinityChooseMusicActivity extends Activity implements OnClickListener
{
	/**
	 * Filled once in onCreate; list rows match these positions because the same array backs the
	 * adapter.
	 */
	private String[] audioPaths;
	ListView audioList;
	RingtoneAdapter audioAdapter;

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

	/**
	 * Sizes the array from getCount and fills it in cursor order, so entry i is row i of the
	 * title-sorted query; an empty store gives a zero-length array.
	 */
	private String[] queryAudioPaths() {
		Cursor c = getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
				Audio.Media.DATA
		}, null, null, "LOWER(" + Audio.Media.TITLE + ") ASC");
		String[] audioPaths = new String[c.getCount()];
		int i = 0;
		for (boolean found = c.moveToFirst(); found; i++, found = c.moveToNext()) {
			audioPaths[i] = c.getString(0);
		}
		c.close();
		return audioPaths;
	}

	/**
	 * Stops and releases the player held by the PlayerHolder singleton and clears the reference,
	 * so later calls, here or on other screens, see null and do nothing.
	 */
	private void stopMusic() {
		PlayerHolder holder = PlayerHolder.getInstance();
		if(holder.mediaPlayer != null)
		{
			holder.mediaPlayer.stop();
			holder.mediaPlayer.release();
			holder.mediaPlayer = null;
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		stopMusic();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_audio_back:
				stopMusic();
				break;
			case R.id.btn_audio_done:
				stopMusic();
				// The entry at FrameCatalog.selectedIndex is already an absolute path (the DATA
				// column), so that index must lie inside audioPaths.
				String audioPath = audioPaths[FrameCatalog.selectedIndex];
				Intent intent = new Intent();
				intent.putExtra("result", audioPath);
				setResult(RESULT_OK, intent);
				break;
			default:
				// Other view ids return here, so finish is skipped.
				return;
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trinityactivity_choose_music);

		audioList = (ListView) findViewById(R.id.list_audio);
		findViewById(R.id.btn_audio_back).setOnClickListener(this);
		findViewById(R.id.btn_audio_done).setOnClickListener(this);

		audioPaths = queryAudioPaths();
		audioAdapter = new RingtoneAdapter(this, audioPaths);
		audioList.setAdapter(audioAdapter);
		audioList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		loadBannerAd();
	}
}
