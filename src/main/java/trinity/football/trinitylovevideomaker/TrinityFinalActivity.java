/*
 * Plays a finished video in a square VideoView as wide as the screen, looping, and offers back,
 * save, share and rate actions, with a banner ad when allowed. The path comes from the "tripath"
 * intent extra. It is used as the playback URI, as the file that is shared and as the text of the
 * save message. Playback does not start on its own: the play/pause image starts or pauses it and
 * swaps its icon to match.
 */
package trinity.football.trinitylovevideomaker;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

import trinity.apps.fifafootballvideomaker.R;
import trinity.football.config.AdPreferences;
import trinity.football.config.AppUtils;

public class TrinityFinalActivity extends Activity implements
        OnClickListener
{
    String videoPath;
    VideoView videoView;
    ImageView playPauseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trinityactivity_final);
        videoView = (VideoView) findViewById(R.id.videoview);
        playPauseButton = (ImageView) findViewById(R.id.img_play_pause);
        playPauseButton.setOnClickListener(this);

        // Callers must pass the video path in this extra; it is the only source of videoPath.
        videoPath = getIntent().getStringExtra("tripath");
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {

            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Looping is set once the player is prepared, so the video restarts from the
                // beginning each time it ends without another tap.
                mp.setLooping(true);
            }
        });

        // Reads the current display size in pixels; only widthPixels is used below.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // square video view as wide as the screen
        ViewGroup.LayoutParams videoViewparam = videoView.getLayoutParams();
        videoViewparam.width = dm.widthPixels;
        videoViewparam.height = dm.widthPixels;

        videoView.setLayoutParams(videoViewparam);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_rate).setOnClickListener(this);

        loadBannerAd();
    }

    /**
     * Loads a banner only when a network is available and the stored revenue flag is on; otherwise
     * the ad view is set to GONE so it takes no layout space.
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

    /**
     * Shows a short message with videoPath as it was received.
     */
    private void showSavedToast()
    {
        Toast
                .makeText(this, "Video Saved to" + " : " + videoPath,
                        Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the video through the system chooser as a video/mp4 stream built from a file URI, with
     * the app name in the subject. The read-permission flag lets the receiving app open that URI.
     */
    public void shareVideo()
    {
        Intent shareIntent;
        final String dialogTitle = "send";
        shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by" + " :" + getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
        shareIntent.setType("video/mp4");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, dialogTitle));

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            case R.id.img_play_pause:
                // The icon always shows what the next tap will do: the play image while paused,
                // the pause image while playing.
                if(videoView.isPlaying())
                {
                    playPauseButton.setImageResource(R.drawable.trinityplay);
                    videoView.pause();
                }
                else
                {
                    playPauseButton.setImageResource(R.drawable.trinitypause);
                    videoView.start();
                    // Only the first play skips ahead; a paused video goes on from where it was.
                    if (videoView.getCurrentPosition() == 0)
                        videoView.seekTo(100);
                }
                break;
            case R.id.btn_save:
                showSavedToast();
                break;
            case R.id.btn_share:
                shareVideo();
                break;
            case R.id.btn_rate:
                // Tries the store app through the market: scheme first. If no app handles it,
                // ActivityNotFoundException is caught and the store's web page opens instead.
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + getPackageName())));
                }
                catch (android.content.ActivityNotFoundException anfe)
                {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://trinityplay.google.com/store/apps/details?id="
                                    + getPackageName())));
                }
                break;

        }
    }
}
