/*
 * An editor screen that shows the picked photos as a timed slideshow preview, lets the user add a
 * frame, an overlay, stickers, text and music, and then exports the result to an mp4 with an
 * ffmpeg binary copied from the assets. On creation, PreviewLoadTask decodes the photos into
 * FrameCatalog.videoItems and then installs ffmpeg. Toolbar taps store a tabMode and reach
 * applyTab either directly or after an interstitial closes. Done runs ExportTask, where
 * generateImages flattens the layers into numbered images and exportVideo runs ffmpeg and opens
 * TrinityFinalActivity. Photos, music choice and the shared PlayerHolder live outside the activity
 * and are read or reset in its lifecycle methods.
 */
package trinity.football.trinitylovevideomaker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

import trinity.apps.fifafootballvideomaker.R;
import trinity.football.config.AdPreferences;
import trinity.football.config.AppUtils;
import trinity.football.config.FrameCatalog;
import trinity.football.trinityphotoView.StickerView;

public class TrinityPhotoToVideoActivity extends Activity implements OnClickListener {
    FrameLayout mainLayout, stickerLayout;
    ImageView previewImage, frameImage, filterImage, playButton;
    ProgressDialog loadingDialog;
    ViewGroup.LayoutParams mainLayoutParams;
    BitmapFactory.Options decodeOptions;
    private ArrayList<StickerView> stickerViews;
    String[] assetNames = new String[]{"ffmpeg"};
    File outputDir;


    /**
     * Counts toolbar and time-option taps. Starting at 1 means the second counted tap makes it 3,
     * the first multiple of 3 that triggers an ad; after that every third tap does.
     */
    int clickCount = 1;
    int selectedFrame, selectedFilter;
    boolean frameEnabled, filterEnabled;


    /**
     * Pending toolbar action read by applyTab: 0 rearrange, 1 filters, 2 time panel, 3 frames, 4
     * export, 5 stickers, 6 text, 7 play/pause, 8 music. It is a field so that onAdClosed can
     * still apply it after the ad.
     */
    int tabMode = 0;
    TextView selectedTimeText;
    TextView extraTimeText;
    EditText timeEdit;
    Dialog timeDialog;
    LinearLayout frameContainer, filterContainer; // frame filter related
    final Handler handler = new Handler();
    /**
     * Delay in milliseconds between runs of previewTicker, so elapsed seconds are checked about
     * ten times a second.
     */
    int tickInterval = 100;
    /**
     * Seconds each photo stays on screen, both in the preview and as ffmpeg's 1/timePerPhoto input
     * framerate; the default 2 matches the txt_2 highlight set in onCreate.
     */
    int timePerPhoto = 2, extraTime;
    private boolean busy = false;
    /**
     * previewIndex is the photo shown in the preview; tickCounter counts whole seconds it has been
     * shown.
     */
    int previewIndex = 0, tickCounter = 0;
    boolean playing = false;
    String musicPath;
    /**
     * Music position in milliseconds saved on pause and used on resume; 0 means start the track
     * fresh.
     */
    int playbackPosition;
    LinearLayout stickerCategoryLayout;


    InterstitialAd interstitialAd;

    /**
     * Drives the preview slideshow while playing. It reposts itself on every run, so it keeps
     * going until removeCallbacks or removeCallbacksAndMessages removes it.
     */
    Runnable previewTicker = new Runnable() {

        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            // A second is counted only once more than 1000 ms have passed since lastTickTime. With
            // 100 ms polling, each counted second is therefore about 1.0 to 1.1 s long.
            if (currentTime - lastTickTime > (1000)) { //one second


                tickCounter++;
                // With timePerPhoto 2, the first counted second makes tickCounter 1 and the second
                // makes it 2, which advances the photo and resets the counter.
                if (tickCounter >= timePerPhoto) {
                    previewIndex++;
                    // Wraps to the first photo after the last, so the preview loops.
                    if (previewIndex >= FrameCatalog.videoItems.size()) {
                        previewIndex = 0;
                    }
                    if (FrameCatalog.videoItems.get(previewIndex) != null) {
                        previewImage.setImageBitmap(FrameCatalog.videoItems.get(previewIndex).bitmap);
                    }
                    tickCounter = 0;
                }
                // Only updated when a second is counted, so shorter intervals add up until one
                // passes 1000 ms.
                lastTickTime = currentTime;
            }
            handler.postDelayed(this, tickInterval);
        }
    };
    /**
     * Time of the last counted second. Case 7 sets it to the current time before posting the
     * ticker, so counting starts from the press of play.
     */
    long lastTickTime;
    /**
     * Created with the activity and executed once in onCreate.
     */
    PreviewLoadTask previewLoader = new PreviewLoadTask();

    /**
     * Puts a bitmap sticker on the sticker layer under the given tag and makes it the selected
     * one. The tag identifies the sticker: "T" tags are text that can be edited, "S" tags are
     * image stickers.
     */
    private void addSticker(Bitmap bitmap, String tag) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setIsText(false);
        stickerView.setBitmap(bitmap);
        stickerView.setTag(tag);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onBringToFront(StickerView stickerView) {
                // The last entry in stickerViews is the one drawn on top, so a sticker already
                // last needs no change.
                int prevIndex = stickerViews.indexOf(stickerView);
                if (prevIndex == stickerViews.size() - 1) {
                    return;
                }
                // Removing the view and adding it again makes it the layout's last child, drawn
                // above the others. Appending it to the list keeps the list order the same as the
                // drawing order.
                StickerView movedSticker = stickerViews.remove(prevIndex);
                stickerLayout.removeView(movedSticker);

                stickerLayout.addView(movedSticker);
                stickerViews.add(stickerViews.size(), movedSticker);

                selectSticker(stickerView);
            }

            @Override
            public void onSingleTap(StickerView stickerView) {
            }


            @Override
            public void onEdit(StickerView stickerView) {
                String tag = stickerView.getTag().toString();
                selectedSticker.setInEdit(true);
                // Only tags starting with "T" that match an entry in FrameCatalog.textStyles open the
                // text editor. Request code 2 is handled in onActivityResult, which re-adds the
                // result under the same tag.
                if (tag.startsWith("T")) {
                    for (TextStyle item : FrameCatalog.textStyles) {
                        if (tag.equals(item.tag)) {
                            Intent intent = new Intent(TrinityPhotoToVideoActivity.this, TrinityTextActivity.class);

                            intent.putExtra("tag", tag);
                            startActivityForResult(intent, 2);

                        }
                    }
                }
            }

            @Override
            public void onDelete(StickerView stickerView) {
                // Every view in stickerViews with this tag is removed from the layout, but only
                // the tapped object is removed from the list.
                String tag = stickerView.getTag().toString();
                for (StickerView view : stickerViews) {
                    if (tag.equals(view.getTag().toString())) {
                        stickerLayout.removeView(view);
                    }
                }
                stickerViews.remove(stickerView);
            }
        });

        // remove previous sticker if same
        for (StickerView view : stickerViews) {
            // Only the first view with a matching tag is removed, from the list too, so at most one
            // view a tag stays in stickerViews.
            if (tag.equals(view.getTag().toString())) {
                stickerLayout.removeView(view);
                stickerViews.remove(view);
                break;
            }
        }
        // add current view
        stickerLayout.addView(stickerView, mainLayoutParams);
        // The view was added above with mainLayoutParams, so the sticker layer uses the same
        // square size as the main layout.
        stickerViews.add(stickerView);
        selectSticker(stickerView);

    }

    /**
     * Decodes every picked photo (FrameCatalog.paths, where a photo picked twice comes twice)
     * with decodeOptions, fits it to a square and appends it to FrameCatalog.videoItems. The
     * result keeps paths order, which is also the order of the exported images. The instance is
     * held in a field, and an AsyncTask can only be executed once.
     */
    private class PreviewLoadTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Loading dialog passed in from onCreate through setDialog; it stays null if setDialog was
         * not called.
         */
        ProgressDialog dialog;

        // Scales every selected photo for the preview, run in the task thread
        protected Integer loadBitmaps(Void... params) {
            // Runs off the UI thread. Each path in FrameCatalog.paths is decoded at the sample
            // size set in decodeOptions and made square through AppUtils.fitToSquare.
            int i = 0;
            Bitmap bitmap;
            BitmapItem item;
            for (i = 0; i < FrameCatalog.paths.size(); i++) {

                bitmap = AppUtils.fitToSquare(BitmapFactory.decodeFile(new File(FrameCatalog.paths.get(i)).getAbsolutePath(), decodeOptions), TrinityPhotoToVideoActivity.this, TrinityPhotoToVideoActivity.this);

                item = new BitmapItem();
                item.bitmap = bitmap;
                // The source path is kept in text next to its bitmap.
                item.text = FrameCatalog.paths.get(i);
                FrameCatalog.videoItems.add(item);
            }
            return null;
        }

        public void setDialog(ProgressDialog dialog) {
            this.dialog = dialog;

        }

        // -- Set the current progress to the loading progress dialog
        protected void onLoadProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            if (dialog != null) {
                dialog.setProgress(progress[0]);
            }
        }


        // -- called when loading is done; installs the ffmpeg binary
        protected void onLoaded(Integer result) {
            // Runs on the UI thread once every photo is loaded.
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.dismiss();
            }
            // The ffmpeg install follows the photo load on the UI thread, and the binary has to
            // exist before exportVideo can start it.
            prepareFfmpeg();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return loadBitmaps(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onLoaded(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            onLoadProgress(progress);
        }
    }

    // Copies the ffmpeg binary out of the assets and makes it executable
    private void prepareFfmpeg() {
        InputStream is = null;
        int i;
        // Each asset named in assetNames is written under the app's private /data/data/<package>
        // directory. An IOException is printed, and the loop moves on to the next name.
        for (i = 0; i < assetNames.length; i++) {
            try {
                is = getAssets().open(assetNames[i]);
                StreamSaver saver = new StreamSaver(is, "/data/data/" + getPackageName() + "/"
                        + assetNames[i]);
                saver.save();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        try {
            // Files written from assets are not executable, so chmod 755 is run on the copied
            // ffmpeg before ProcessBuilder can start it.
            String[] args = new String[]{"/system/bin/chmod", "755", "/data/data/" + getPackageName() + "/" + "ffmpeg"};
            ProcessBuilder builder = new ProcessBuilder(args);
            Process process = builder.start();

            try {
                // Blocks until chmod finishes, so the mode is set before this method returns.
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            process.destroy();

        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Time options set timePerPhoto, close the time panel and move the blue highlight to the
     * chosen label. Toolbar buttons store tabMode and either show an ad or call applyTab.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // showTimeDialog makes ll_extra_time visible after it stores an accepted value in
            // extraTime; this option then reuses that value.
            case R.id.txt_extra:

                clickCount++;
                if (selectedTimeText != null)
                    selectedTimeText.setTextColor(Color.parseColor("#681b33"));
                timePerPhoto = extraTime;
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeText = ((TextView) v);
                selectedTimeText.setTextColor(Color.BLUE);
                return;

            case R.id.txt_manual:

                clickCount++;
                if (selectedTimeText != null)
                    selectedTimeText.setTextColor(Color.parseColor("#681b33"));
                showTimeDialog();
                findViewById(R.id.include_time).setVisibility(View.GONE);
                // The custom label is highlighted now, but timePerPhoto changes only when the
                // dialog accepts a number of 1 or more.
                selectedTimeText = ((TextView) findViewById(R.id.txt_extra));
                selectedTimeText.setTextColor(Color.BLUE);
                return;
            case R.id.txt_1:
                clickCount++;
                if (selectedTimeText != null)
                    selectedTimeText.setTextColor(Color.parseColor("#681b33"));
                timePerPhoto = 1;
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeText = ((TextView) v);
                selectedTimeText.setTextColor(Color.BLUE);
                return;
            case R.id.txt_2:
                clickCount++;
                if (selectedTimeText != null)
                    selectedTimeText.setTextColor(Color.parseColor("#681b33"));
                timePerPhoto = 2;
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeText = ((TextView) v);
                selectedTimeText.setTextColor(Color.BLUE);
                return;
            case R.id.txt_3:
                clickCount++;
                if (selectedTimeText != null)
                    selectedTimeText.setTextColor(Color.parseColor("#681b33"));
                timePerPhoto = 3;
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeText = ((TextView) v);
                selectedTimeText.setTextColor(Color.BLUE);
                return;
            case R.id.txt_4:
                clickCount++;
                if (selectedTimeText != null)
                    selectedTimeText.setTextColor(Color.parseColor("#681b33"));
                timePerPhoto = 4;
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeText = ((TextView) v);
                selectedTimeText.setTextColor(Color.BLUE);
                return;
            case R.id.fl_main:
                // A tap on the bare photo area takes the selected sticker out of edit mode.
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                return;

            case R.id.btn_play_pause:
                clickCount++;
                tabMode = 7;
                // Worked example: from clickCount 1, a tap on play makes it 2 and applyTab runs;
                // the next tap makes it 3, and the ad is shown instead. When an ad is shown,
                // onAdClosed runs applyTab with the tabMode stored here.
                if (clickCount % 3 == 0) {
                    showAdOrSwitchTab();
                    return;
                }
                break;
            case R.id.btn_video_maker_back:
                // The player is stopped and released here only while music is playing; otherwise
                // onDestroy releases it.
                if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
                    player.mediaPlayer.stop();
                    player.mediaPlayer.release();
                    player.mediaPlayer = null;
                }
                finish();

                return;
            case R.id.btn_time_slote:
                clickCount++;
                tabMode = 2;
                if (clickCount % 3 == 0) {
                    showAdOrSwitchTab();
                    return;
                }

                break;
            case R.id.btn_music:
                clickCount++;
                tabMode = 8;
                if (clickCount % 3 == 0) {
                    showAdOrSwitchTab();
                    return;
                }

                break;
            case R.id.btn_frames:
                clickCount++;
                tabMode = 3;
                if (clickCount % 3 == 0) {
                    showAdOrSwitchTab();
                    return;
                }

                break;
            case R.id.btn_add_photos:
                clickCount++;
                tabMode = 0;
                if (clickCount % 3 == 0) {
                    showAdOrSwitchTab();
                    return;
                }

                break;
            case R.id.btn_done:
                clickCount++;
                tabMode = 4;
                if (clickCount % 3 == 0) {
                    showAdOrSwitchTab();
                    return;
                }


                break;
            case R.id.btn_effects:
                v.setSelected(true);
                clickCount++;
                tabMode = 1;
                if (clickCount % 3 == 0) {
                    showAdOrSwitchTab();
                    return;
                }

                break;
            case R.id.btn_stickers:
                clickCount++;
                tabMode = 5;
                if (clickCount % 3 == 0) {
                    showAdOrSwitchTab();
                    return;
                }

                break;
            case R.id.btn_texts:
                clickCount++;
                tabMode = 6;
                if (clickCount % 3 == 0) {
                    showAdOrSwitchTab();
                    return;
                }

                break;
            default:
                // Views that are not handled return without calling applyTab.
                return;
        }
        applyTab();
    }

    /**
     * Carries out the action stored in tabMode. Panel modes 1, 2, 3 and 5 hide the other three
     * panels and toggle their own, so at most one of those panels is open.
     */
    private void applyTab() {
        Intent intent;

        switch (tabMode) {
            case 0:

                // Photos can be reordered or removed there; onRestart refreshes the preview image
                // on return.
                intent = new Intent(this, TrinityReArrangePositionActivity.class);
                startActivity(intent);
                break;
            case 1:
                findViewById(R.id.scroll_sticker_category).setVisibility(View.GONE);
                findViewById(R.id.include_time).setVisibility(View.GONE);
                findViewById(R.id.scroll_frames).setVisibility(View.GONE);
                if (findViewById(R.id.scroll_filters).getVisibility() == View.GONE)
                    findViewById(R.id.scroll_filters).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.scroll_filters).setVisibility(View.GONE);
                break;

            case 2:
                findViewById(R.id.scroll_sticker_category).setVisibility(View.GONE);
                findViewById(R.id.scroll_frames).setVisibility(View.GONE);
                findViewById(R.id.scroll_filters).setVisibility(View.GONE);
                if (findViewById(R.id.include_time).getVisibility() == View.GONE)
                    findViewById(R.id.include_time).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.include_time).setVisibility(View.GONE);
                break;
            case 3:
                findViewById(R.id.scroll_sticker_category).setVisibility(View.GONE);
                findViewById(R.id.include_time).setVisibility(View.GONE);
                findViewById(R.id.scroll_filters).setVisibility(View.GONE);
                if (findViewById(R.id.scroll_frames).getVisibility() == View.GONE)
                    findViewById(R.id.scroll_frames).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.scroll_frames).setVisibility(View.GONE);
                break;

            case 4:

                // Before exporting, music is paused, the preview loop stopped and the selected
                // sticker taken out of edit mode, because the sticker layer is drawn into a bitmap
                // in generateImages.
                if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
                    player.mediaPlayer.pause();
                    playButton.setImageResource(R.drawable.trinityplay);
                }

                // The ticker is removed so the preview stops changing while the images are
                // rendered.
                handler.removeCallbacks(previewTicker);
                if (selectedSticker != null)
                    selectedSticker.setInEdit(false);
                // A fresh ExportTask is made on each Done, because an AsyncTask instance runs only
                // once.
                new ExportTask().execute();


                break;
            case 5:
                findViewById(R.id.include_time).setVisibility(View.GONE);
                findViewById(R.id.scroll_filters).setVisibility(View.GONE);
                findViewById(R.id.scroll_frames).setVisibility(View.GONE);
                if (findViewById(R.id.scroll_sticker_category).getVisibility() == View.GONE)
                    findViewById(R.id.scroll_sticker_category).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.scroll_sticker_category).setVisibility(View.GONE);

                break;
            case 6:
                // Starts a new text with no "tag" extra; onActivityResult adds the returned image
                // under the tag in the result.
                intent = new Intent(this, TrinityTextActivity.class);
                startActivityForResult(intent, 2);
                break;
            case 7:
                // Music is only used when musicPath is set and FrameCatalog.musicChosen is true.
                // Pausing stores the position. Resuming seeks there if it is non-zero; otherwise
                // the player is reset and prepared from musicPath, and prepare() blocks until
                // ready.
                if (playing) {
                    if (musicPath != null && FrameCatalog.musicChosen) {
                        if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
                            player.mediaPlayer.pause();
                            playbackPosition = player.mediaPlayer.getCurrentPosition();

                        }
                    }
                    playing = false;
                    handler.removeCallbacks(previewTicker);
                    playButton.setImageResource(R.drawable.trinityplay);
                } else {
                    if (musicPath != null && FrameCatalog.musicChosen) {
                        try {
                            if (player.mediaPlayer == null) {

                                // First play with music: a new player is prepared from musicPath,
                                // and prepare() runs on the UI thread.
                                player.mediaPlayer = new MediaPlayer();
                                player.mediaPlayer.reset();
                                player.mediaPlayer.setDataSource(musicPath);
                                player.mediaPlayer.prepare();
                                player.mediaPlayer.start();
                            } else if (playbackPosition != 0) {
                                player.mediaPlayer.seekTo(playbackPosition);
                                player.mediaPlayer.start();
                            } else {
                                player.mediaPlayer.reset();
                                player.mediaPlayer.setDataSource(musicPath);
                                player.mediaPlayer.prepare();
                                player.mediaPlayer.start();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    playing = true;

                    // Resetting the clock and counter gives the current photo a full timePerPhoto
                    // before the preview moves on.
                    lastTickTime = System.currentTimeMillis();
                    tickCounter = 0;
                    handler.postDelayed(previewTicker, tickInterval);
                    playButton.setImageResource(R.drawable.trinitypause);
                }
                break;
            case 8:
                if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
                    player.mediaPlayer.pause();
                }
                // Request code 3 is matched in onActivityResult, which keeps the chosen track only
                // with RESULT_OK.
                intent = new Intent(this, TrinityChooseMusicActivity.class);
                startActivityForResult(intent, 3);
                break;
        }
    }

    /**
     * Shows a non-cancelable dialog, renders the images and runs ffmpeg in the background, then
     * dismisses the dialog. TrinityFinalActivity is started from inside exportVideo, before
     * onPostExecute runs.
     */
    private class ExportTask extends AsyncTask<Void, Integer, Integer> {
        ProgressDialog dialog;

        // Renders the frames and runs ffmpeg, in the task thread
        protected Integer runFfmpeg(Void... params) {
            // generateImages ends by calling exportVideo, so this returns only after ffmpeg has
            // exited.
            generateImages();
            return null;
        }

        // -- Set the current progress to the progress dialog
        protected void onExportProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            if (dialog != null) {
                dialog.setProgress(progress[0]);
            }
        }

        // -- called when the export is done
        protected void onExported(Integer result) {
            super.onPostExecute(result);
            if (dialog != null)
                dialog.dismiss();

        }

        @Override
        protected Integer doInBackground(Void... params) {
            return runFfmpeg(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onExported(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created here, so every export gets its own dialog.
            dialog = new ProgressDialog(TrinityPhotoToVideoActivity.this);
            dialog.setMessage("Please wait..");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            onExportProgress(progress);
        }

    }

    private void generateImages() {
        // Everything on the sticker layer is drawn once into a bitmap the size of the main layout.
        // That same layer is then merged onto every photo.
        Bitmap stickerBitmap = Bitmap.createBitmap(mainLayout.getWidth(), mainLayout.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(stickerBitmap);
        stickerLayout.draw(canvas);

        Bitmap frameBitmap = null;
        // When frames or filters are off, the bitmap stays null and is passed to mergeLayers as
        // null.
        if (frameEnabled) {
            frameBitmap = BitmapFactory.decodeResource(getResources(),
                    FrameCatalog.frameIds[selectedFrame]);
            frameBitmap = AppUtils.scaleToScreen(frameBitmap, TrinityPhotoToVideoActivity.this);
        }

        Bitmap overlayBitmap = null;
        if (filterEnabled) {
            overlayBitmap = BitmapFactory.decodeResource(getResources(),
                    FrameCatalog.overlayIds[selectedFilter]);
            overlayBitmap = AppUtils.scaleToScreen(overlayBitmap, TrinityPhotoToVideoActivity.this);
        }


        Bitmap bitmap;
        AppUtils.prepareImageDir(TrinityPhotoToVideoActivity.this);
        for (int i = 0; i < FrameCatalog.videoItems.size(); i++) {
            bitmap = AppUtils.mergeLayers(FrameCatalog.videoItems.get(i).bitmap, overlayBitmap, frameBitmap, stickerBitmap);
            // Names are the index padded to three digits: image 0 gets "000" and image 12 gets
            // "012". The order follows FrameCatalog.videoItems, which is the slideshow order.
            AppUtils.saveImage(bitmap, String.format("%03d", i), this);
        }
        exportVideo();
    }

    /**
     * Input that doesn't parse as an int above 0 returns early, leaving the dialog open and
     * timePerPhoto unchanged. A valid value becomes both timePerPhoto and extraTime.
     */
    public void showTimeDialog() {
        // The dialog is rebuilt on every call, and timeEdit points at the field in the newest one.
        timeDialog = new Dialog(this, R.style.Theme_Dialog);

        // hide to default title for Dialog
        timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        timeDialog.setContentView(R.layout.trinitydialog_time_slot);
        timeEdit = (EditText) timeDialog.findViewById(R.id.edt_txt_new_playlist);
        timeDialog.findViewById(R.id.txt_new_playlist_cancel).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                timeDialog.dismiss();
            }
        });
        timeDialog.findViewById(R.id.txt_new_playlist_create).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                int seconds;
                try {
                    // Only whole numbers parse: "2.5" or an empty field throws
                    // NumberFormatException and leaves the dialog open.
                    seconds = Integer.parseInt(timeEdit.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // ffmpeg's framerate is 1/seconds, so 0 or less is refused.
                if (seconds < 1)
                    return;
                timePerPhoto = seconds;
                extraTime = timePerPhoto;
                // The custom value is shown on the txt_extra label, which onClick uses to select
                // it again later.
                extraTimeText.setText("" + extraTime);
                findViewById(R.id.ll_extra_time).setVisibility(View.VISIBLE);
                timeDialog.dismiss();
            }
        });

        timeDialog.show();

    }

    /**
     * Builds the ffmpeg command for the image sequence plus musicPath: H.264 in yuv420p, 30 fps
     * output, scaled to 320x320. With -shortest the video ends at the shorter input; for example,
     * 5 photos at 2 seconds give 10 seconds, so a longer track is cut at about 10 seconds.
     */
    public String[] buildMusicCommand(String templateInput, String output) {
        return new String[]{
                "/data/data/" + getPackageName() + "/" + "ffmpeg",
                "-framerate",
                "1/" + timePerPhoto, "-i",
                templateInput, "-i",
                musicPath, "-c:v", // codec type
                "libx264",
                "-pix_fmt",
                "yuv420p", "-r", "30", // frame rate
                "-vf", "scale=320:320",

                "-strict", "-2",

                "-shortest", output};

    }

    /**
     * Builds the ffmpeg command with no music: only the input framerate and the pattern are given,
     * and the rest is left to ffmpeg's choice for the .mp4 output.
     */
    public String[] buildImageCommand(String templateInput, String output) {
        return new String[]{
                "/data/data/" + getPackageName() + "/" + "ffmpeg",
                "-framerate",
                "1/" + timePerPhoto, "-i",
                templateInput, output};

    }

    /**
     * The output is named after the highest video number plus one, e.g. with VID_4.mp4 the
     * highest it writes VID_5.mp4. ffmpeg expands the %3d in the input pattern itself to walk the
     * numbered image sequence.
     */
    private void exportVideo() {
        // Pattern handed to ffmpeg as-is for the images written by generateImages.
        String imgTemplateInput = AppUtils.getImageDir(this) + "/IMG_%3d.jpg";

        String output = AppUtils.getVideoDirectory(this) +

                "/VID_" + (AppUtils.getVideoCount(this) + 1) + ".mp4";
        String[] command = null;
        Process process = null;
        try {
            // The music command is chosen whenever musicPath is set, and onResume sets it only
            // after a track was confirmed in the music screen.
            if (musicPath != null) {
                // build command for music
                command = buildMusicCommand(imgTemplateInput, output);

            } else {
                // this is for direct conversion to video without music
                command = buildImageCommand(imgTemplateInput, output);
            }

            // stderr is merged into stdout so that ffmpeg's log, written mostly to stderr, is
            // drained by the read loop below and can't fill an unread pipe.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String content = null;
            Log.e("Photo to video", "***" + "Starting FFMPEG" + "***");

            // readLine returns null only when ffmpeg closes its output, so this loop blocks until
            // the encode ends. TrinityFinalActivity is started only after that, and only on success.
            while ((content = br.readLine()) != null) {
                Log.e("Photo to video", "***" + content + "***");
            }

            Log.e("Photo to video", "***" + "Ending FFMPEG" + "***");

            // Only a clean exit of ffmpeg leaves a video to show.
            if (process.waitFor() == 0) {
                Intent intent = new Intent(this, TrinityFinalActivity.class);
                intent.putExtra("tripath", output);
                startActivity(intent);
            }
        } catch (IOException | InterruptedException ioe) {
            ioe.printStackTrace();
        }
        // The process is destroyed after both a normal and a failed run.
        if (process != null)
            process.destroy();
    }


    /**
     * Fills the frame strip with one thumbnail per entry in FrameCatalog.frameIds. Entry 0 turns
     * the frame off, and frameThumbIds needs at least as many entries as frameIds.
     */
    private void populateFrames() {
        frameContainer.removeAllViews();


        int i;
        // icon insertion
        for (i = 0; i < FrameCatalog.frameIds.length; i++) {
            View v = getLayoutInflater().inflate(
                    R.layout.trinityadapter_frame_image, null);
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The tag holds the thumbnail's index, set below, so the same index selects
                    // the entry in FrameCatalog.frameIds that generateImages later uses.
                    int id = Integer.parseInt(view.getTag().toString());
                    if (id == 0) {
                        frameEnabled = false;
                        frameImage.setImageDrawable(null);
                    } else {
                        frameEnabled = true;
                        selectedFrame = id;
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                FrameCatalog.frameIds[id]);
                        bitmap = AppUtils.scaleToScreen(bitmap, TrinityPhotoToVideoActivity.this);
                        frameImage.setImageBitmap(bitmap);
                    }
                }

            });
            ((ImageView) v.findViewById(R.id.img_frame)).setImageResource(FrameCatalog.frameThumbIds[i]);
            // The index is stored as an Integer, and the click handler reads it back through
            // toString and parseInt.
            v.setTag(i);
            frameContainer.addView(v);
        }
    }

    /**
     * Fills the filter strip like populateFrames, but each thumbnail is made from the full overlay
     * with AppUtils.createThumbnail. Index 0 turns the overlay off.
     */
    private void populateFilters() {
        filterContainer.removeAllViews();
        int i;
        Bitmap bitmap;
        // icon insertion
        for (i = 0; i < FrameCatalog.overlayIds.length; i++) {
            View v = getLayoutInflater().inflate(
                    R.layout.trinityadapter_frame_image, null);
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    int id = Integer.parseInt(view.getTag().toString());
                    if (id == 0) {
                        filterEnabled = false;
                        filterImage.setImageDrawable(null);
                    } else {
                        filterEnabled = true;
                        selectedFilter = id;

                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                FrameCatalog.overlayIds[id]);
                        bitmap = AppUtils.scaleToScreen(bitmap, TrinityPhotoToVideoActivity.this);
                        filterImage.setImageBitmap(bitmap);
                    }
                }

            });
            // Every overlay resource is decoded in full on the UI thread to make its thumbnail.
            bitmap = BitmapFactory.decodeResource(getResources(),
                    FrameCatalog.overlayIds[i]);
            ((ImageView) v.findViewById(R.id.img_frame)).setImageBitmap(AppUtils.createThumbnail(bitmap, this));
            v.setTag(i);
            filterContainer.addView(v);
        }
    }

    /**
     * Fills the sticker strip. Each tap adds a new image sticker, so the same icon can be placed
     * several times.
     */
    private void populateStickers() {
        stickerCategoryLayout.removeAllViews();
        int i;
        // icon insertion
        for (i = 0; i < FrameCatalog.stickerIds.length; i++) {
            View v = getLayoutInflater().inflate(
                    R.layout.trinitysticker_icon_scroll_layout, null);
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    int id = Integer.parseInt(view.getTag().toString());
                    // The "S" prefix keeps image stickers out of the text editor in onEdit. The
                    // number is random from 0 to 99999, so if it repeats a tag already in use,
                    // addSticker replaces that sticker.
                    String tag = "S" + new Random().nextInt(100000);

                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            FrameCatalog.stickerIds[id]);
                    addSticker(bitmap, tag);

                }

            });
            ((ImageView) v.findViewById(R.id.img_scroll_sticker_icon)).setImageResource(FrameCatalog.stickerIds[i]);
            v.setTag(i);
            stickerCategoryLayout.addView(v);
        }
    }

    /**
     * The interstitial is created only when the network is up and AdPreferences allows revenue
     * ads. Otherwise interstitialAd stays null and showAdOrSwitchTab goes straight to applyTab.
     */
    private void initAds() {
        AdPreferences prefs = AdPreferences.getInstance(this);
        if (AppUtils.isNetworkAvailable(this) && prefs.isRevenueAd()) {
            interstitialAd = new InterstitialAd(this);
            // Defining the ad unit ID.
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));


            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // The next ad is requested first, then the action the user tapped before the
                    // ad is carried out.
                    loadAd();
                    applyTab();
                }
            });
            loadAd();
        }
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

    }

    private void showAdOrSwitchTab() {
        // Falls back to applyTab when no ad is ready, so the user's tap is still carried out.
        if (interstitialAd != null && interstitialAd.isLoaded() && AppUtils.isNetworkAvailable(this)) {
            interstitialAd.show();
        } else {
            applyTab();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Text editor result: the rendered text image is decoded and added through addSticker. A
        // sticker that already has the returned tag is replaced, so editing a text swaps the old
        // image for the new one.
        if (requestCode == 2) {
            if (data.getBooleanExtra("isSave", false)) {
                String path = data.getStringExtra("ImagePath");
                Bitmap bitmap = BitmapFactory.decodeFile(path, decodeOptions);
                // Update Text item
                String tag = data.getStringExtra("tag");

                addSticker(bitmap, tag);

            }
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // The music screen's Done: onResume picks the returned track up as the music.
            FrameCatalog.chosenMusicPath = data.getStringExtra("result");
            FrameCatalog.musicChosen = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trinityactivity_photo_to_video);
        // Music from an earlier visit is cleared, so a new session starts silent until a track is
        // chosen.
        FrameCatalog.musicChosen = false;
        FrameCatalog.chosenMusicPath = null;


        // The MediaPlayer lives in the PlayerHolder instance, and this activity stops and releases
        // it in onDestroy and the back button.
        player = PlayerHolder.getInstance();


        // Starts with the 2-second label highlighted, matching the default timePerPhoto.
        selectedTimeText = (TextView) findViewById(R.id.txt_2);
        outputDir = new File(Environment
                .getExternalStorageDirectory(), getString(R.string.app_name));
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        stickerViews = new ArrayList<>();

        // inSampleSize 2 halves both sides: a 4000x3000 photo decodes as 2000x1500, a quarter of
        // the pixels. The same options are used for photos and text results.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPurgeable = true;
        decodeOptions.inSampleSize = 2;
        mainLayout = (FrameLayout) findViewById(R.id.fl_main);
        // Width and height are both the screen width, which makes the editing area, and the
        // sticker bitmap cut from it in generateImages, square.
        mainLayoutParams = mainLayout.getLayoutParams();
        mainLayoutParams.width = AppUtils.getScreenWidth(this);
        mainLayoutParams.height = AppUtils.getScreenWidth(this);
        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setOnClickListener(this);
        stickerLayout = (FrameLayout) findViewById(R.id.fl_stickerview);
        // Blocks the screen until PreviewLoadTask finishes and dismisses it in onLoaded.
        loadingDialog = ProgressDialog.show(this, "",
                "Please wait...", true);
        loadingDialog.setCancelable(false);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        previewImage = (ImageView) findViewById(R.id.img_preview);
        filterImage = (ImageView) findViewById(R.id.img_overlay);
        frameImage = (ImageView) findViewById(R.id.img_frame);
        playButton = (ImageView) findViewById(R.id.btn_play_pause);

        // The first gallery photo is shown at once while the full list loads in the background,
        // and FrameCatalog.galleryItems needs at least one entry.
        Bitmap bitmap =
                BitmapFactory.decodeFile(new File(FrameCatalog.galleryItems.get(0).path).getAbsolutePath(), decodeOptions);
        previewImage.setImageBitmap(AppUtils.fitToSquare(bitmap, this, this));
        // The dialog has to be set before execute, because onLoaded dismisses the one it holds.
        previewLoader.setDialog(loadingDialog);
        previewLoader.execute();


        playButton.setOnClickListener(this);

        extraTimeText = ((TextView) findViewById(R.id.txt_extra));
        extraTimeText.setOnClickListener(this);
        findViewById(R.id.btn_video_maker_back).setOnClickListener(this);
        findViewById(R.id.btn_effects).setOnClickListener(this);
        findViewById(R.id.btn_frames).setOnClickListener(this);
        findViewById(R.id.btn_time_slote).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.btn_add_photos).setOnClickListener(this);
        findViewById(R.id.btn_stickers).setOnClickListener(this);
        findViewById(R.id.btn_music).setOnClickListener(this);
        findViewById(R.id.btn_texts).setOnClickListener(this);
        findViewById(R.id.txt_manual).setOnClickListener(this);
        findViewById(R.id.txt_1).setOnClickListener(this);
        findViewById(R.id.txt_2).setOnClickListener(this);
        findViewById(R.id.txt_3).setOnClickListener(this);
        findViewById(R.id.txt_4).setOnClickListener(this);
        frameContainer = (LinearLayout) findViewById(R.id.ll_frames);
        filterContainer = (LinearLayout) findViewById(R.id.ll_filters);
        populateFrames();
        populateFilters();
        stickerCategoryLayout = (LinearLayout) findViewById(R.id.ll_scroll_sticker_category);
        populateStickers();
        // Ads come last, once every button already has this activity as its listener.
        initAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared player whatever its state and clears the reference, so the next play
        // creates a new one.
        if (player != null && player.mediaPlayer != null) {
            player.mediaPlayer.stop();
            player.mediaPlayer.release();
            player.mediaPlayer = null;
        }
    }

    /**
     * The sticker in edit mode. selectSticker keeps at most one sticker in that state.
     */
    private StickerView selectedSticker;

    /**
     * Takes the old selection out of edit mode before switching, so one sticker shows its edit
     * controls.
     */
    private void selectSticker(StickerView view) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = view;
        selectedSticker.setInEdit(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the slideshow as stopped so the next play tap runs the start branch of case 7.
        playing = false;
        if (player != null && player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
            player.mediaPlayer.pause();
        }

        // Removes every pending post on this handler, previewTicker included.
        handler.removeCallbacksAndMessages(null);
        playButton.setImageResource(R.drawable.trinityplay);


    }

    /**
     * Set in onCreate from PlayerHolder.getInstance() and shared with other code that uses the
     * same holder.
     */
    private PlayerHolder player;

    @Override
    protected void onResume() {
        super.onResume();

        // Picks up a track confirmed in the music screen. The position goes back to 0 so the next
        // play resets the player and prepares the new file from its start.
        if (FrameCatalog.musicChosen && FrameCatalog.chosenMusicPath != null) {
            musicPath = FrameCatalog.chosenMusicPath;
            playbackPosition = 0;
        }


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Photos rearranged or removed in the rearrange screen: show the one now at previewIndex.
        if (previewIndex < FrameCatalog.videoItems.size()) {
            // The bounds check covers a list that shrank; otherwise previewIndex could point past
            // its end.
            previewImage.setImageBitmap(FrameCatalog.videoItems.get(previewIndex).bitmap);
        }
    }

    /**
     * Bound to R.id.progressBar in onCreate.
     */
    ProgressBar progressBar;

    @Override
    public void onBackPressed() {
        // Finishing comes from super; the ticker is removed so it stops posting after the screen
        // closes.
        super.onBackPressed();
        handler.removeCallbacks(previewTicker);
    }
}
