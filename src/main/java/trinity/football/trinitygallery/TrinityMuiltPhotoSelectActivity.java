/*
 * Lets the user pick gallery images, repeats allowed, for the photo-to-video screen. onCreate
 * resets the shared selection. Once storage permission is held, either at once or through
 * onRequestPermissionsResult, loadBuckets finds the distinct buckets and loadBucketPhotos fills
 * photoPaths, which bindGrid shows. Each tap adds to FrameCatalog.galleryItems and
 * SelectionLimit.selectedCount, and refreshSelectedViews rebuilds a preview strip whose close
 * buttons each undo one pick. OK flattens the picks into FrameCatalog.paths and needs at least two
 * before it starts the next screen; Back and the clear button reset the shared state.
 */
package trinity.football.trinitygallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import trinity.apps.fifafootballvideomaker.R;
import trinity.football.adapter.ImageGridAdapter;
import trinity.football.config.AppUtils;
import trinity.football.config.FrameCatalog;
import trinity.football.trinitylovevideomaker.TrinityPhotoToVideoActivity;

public class TrinityMuiltPhotoSelectActivity extends Activity implements View.OnClickListener {

    TextView countText;
    LinearLayout selectedContainer;
    GridView photoGrid;
    /**
     * Anchor view for the permission Snackbars.
     */
    RelativeLayout mainLayout;

    private final int noneCode = 0;
    private final int oneCode = 1;
    private final int twoCode = 2;
    private ImageGridAdapter gridAdapter;
    /**
     * loadBuckets reads these columns by position (0 bucket id, 1 name, 2 file path), so their
     * order must stay in step with that code.
     */
    private static final String[] BUCKET_PROJECTION = new String[]{ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DATA};

    /**
     * Paths of all images, bucket after bucket; grid positions index straight into this list.
     */
    private ArrayList<String> photoPaths;
    private Cursor cursor;
    private Cursor bucketCursor;

    /**
     * Appends the file path of every image whose bucket id matches, newest first. Any
     * exception is printed and swallowed, so one failing bucket does not stop the rest.
     */
    private void loadBucketPhotos(String bucketId) {
        try {
            // The bucket id is bound through the ? placeholder rather than joined into the SQL
            // text.
            String where = ImageColumns.BUCKET_ID + " = ?";
            bucketCursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{ImageColumns.DATA, Media._ID}, where, new String[]{bucketId}, " datetaken DESC");
            // An empty bucket shows a toast and returns; the finally block still closes the
            // cursor.
            if (bucketCursor.getCount() > 0) {
                int index;
                for (int i = 0; i < bucketCursor.getCount(); i++) {
                    bucketCursor.moveToPosition(i);
                    index = bucketCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // The DATA column holds the image's file path, which ImageGridAdapter and the
                    // selection use as its key.
                    photoPaths.add(bucketCursor.getString(index).toString());
                }

            } else {
                Toast.makeText(this, "No media file available.", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bucketCursor != null)
                bucketCursor.close();
        }
    }

    /**
     * Linear search of galleryItems by path, returning the index or -1. Callers use it so that
     * each path has at most one entry, and repeat picks raise that entry's count instead.
     */
    private int indexOfSelected(String path) {
        for (int i = 0; i < FrameCatalog.galleryItems.size(); i++) {
            if (FrameCatalog.galleryItems.get(i).path.equals(path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * If neither permission needs a rationale (the first ask, or after "don't ask again"), the
     * permissions are requested at once. Otherwise an indefinite Snackbar asks first, and its OK
     * action makes the request. Request code 3 links the answer to onRequestPermissionsResult.
     */
    private void checkStoragePermission() {

        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, FrameCatalog.storagePermissions, 3);
            return;
        } else {
            Snackbar.make(mainLayout, R.string.permission_contacts_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(TrinityMuiltPhotoSelectActivity.this, FrameCatalog.storagePermissions,
                                    3);
                        }
                    })
                    .show();


        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only code 3, the one checkStoragePermission uses, is handled here; other codes go to the
        // superclass.
        if (requestCode == 3) {
            if (AppUtils.verifyPermissions(grantResults)) {
                Snackbar.make(mainLayout, R.string.permision_available_contacts,
                        Snackbar.LENGTH_SHORT).show();
                // onCreate returned early without loading, so the images load here once permission
                // is granted.
                loadBuckets();

            } else {

                Snackbar.make(mainLayout, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void loadBuckets() {
        // Every external image, newest first, used only to find the buckets.
        cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, BUCKET_PROJECTION, null, null,
                " datetaken DESC");

        ArrayList<PhotoBucket> buckets = new ArrayList<PhotoBucket>();
        try {
            // Rows are deduplicated through PhotoBucket.equals, which compares ids. Rows from
            // buckets 5, 5, 9 give [5, 9], and each bucket keeps the path of its newest image as
            // the cover.
            while (cursor.moveToNext()) {
                PhotoBucket bucket = new PhotoBucket(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
                if (!buckets.contains(bucket)) {
                    buckets.add(bucket);

                }

            }

            if (cursor.getCount() > 0) {
                // Photos are appended bucket by bucket in first-seen order, so the bucket holding
                // the newest image fills the top of the grid.
                for (int i = 0; i < buckets.size(); i++) {
                    loadBucketPhotos(String.valueOf(buckets.get(i).bucketId));
                }
                bindGrid();
            } else {
                Toast.makeText(this, "No media file available", Toast.LENGTH_SHORT).show();
                return;
            }
        }finally {
            // The finally block closes the cursor on the no-media return as well.
            cursor.close();
        }
    }

    private void bindGrid() {

        gridAdapter = new ImageGridAdapter(this, 0, photoPaths);
        photoGrid.setAdapter(gridAdapter);

        // A long press opens the file in an external viewer through ACTION_VIEW with a file Uri,
        // and returns true so that no click follows.
        photoGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                File file = new File(photoPaths.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                startActivity(intent);
                return true;
            }
        });

        // Tapping an image adds it (again) to the selection
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageGridAdapter myAdapter = (ImageGridAdapter) parent.getAdapter();
                int selectedIdx = indexOfSelected(photoPaths.get(position));
                // The limit is checked before anything changes. With maxCount 100 and
                // selectedCount 100, the tap only shows "Sorry Max limit is 100 files". Below 2
                // the message uses the singular "file".
                if (SelectionLimit.maxCount == SelectionLimit.selectedCount) {
                    if (SelectionLimit.selectedCount < 2) {
                        Toast.makeText(TrinityMuiltPhotoSelectActivity.this, "Sorry Max limit is   " + SelectionLimit.selectedCount + " file", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(TrinityMuiltPhotoSelectActivity.this, "Sorry Max limit is   " + SelectionLimit.selectedCount + " files", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // The tapped cell's badge shows how many times this path has been picked.
                TextView txt_item = (TextView) view.findViewById(R.id.txt_selected_item_num);
                txt_item.setVisibility(View.VISIBLE);

                // The first pick adds an entry with count 1; later picks raise the count. Tapping
                // one image three times leaves one entry with count 3, and selectedCount goes up
                // by 3.
                if (selectedIdx == -1) {
                    SelectedPhoto item = new SelectedPhoto();
                    item.path = photoPaths.get(position);
                    item.count = 1;

                    FrameCatalog.galleryItems.add(item);
                    txt_item.setText("1");
                } else {
                    FrameCatalog.galleryItems.get(selectedIdx).count++;
                    txt_item.setText("" + FrameCatalog.galleryItems.get(selectedIdx).count);

                }
                myAdapter.notifyDataSetChanged();
                // selectedCount stays equal to the sum of all entry counts, which the limit check
                // depends on.
                SelectionLimit.selectedCount += 1;
                refreshSelectedViews();
                countText.setText(String.valueOf(SelectionLimit.selectedCount) + "/ " + SelectionLimit.maxCount + " selected");
            }
        });
    }

    /**
     * Clears the strip, then inflates one preview per pick, so an entry with count 3 shows three
     * previews. Each bitmap is decoded with inSampleSize 2, which gives half the width and height
     * and a quarter of the pixels.
     */
    private void refreshSelectedViews() {

        selectedContainer.removeAllViews();

        // add previews
        for (int i = 0; i < FrameCatalog.galleryItems.size(); i++) {
            for (int j = 0; j < FrameCatalog.galleryItems.get(i).count; j++) {
                View convertView = getLayoutInflater().inflate(R.layout.trinitylayout_scroll_selected_pics, null);
                File imgFile = new File(FrameCatalog.galleryItems.get(i).path);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                ImageView imgSel = (ImageView) convertView.findViewById(R.id.img_scroll_selected);
                ImageView img_close = (ImageView) convertView.findViewById(R.id.img_scroll_close);
                imgSel.setImageBitmap(bitmap);
                // The tag holds the entry index i and not the copy j, so the close button on any
                // copy removes one pick from the same entry.
                img_close.setTag(i);
                img_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing an entry at count 0 shifts the indexes of later entries. The
                        // strip and grid are rebuilt below so that the tags and badges match the
                        // list again.
                        int index = Integer.parseInt(v.getTag().toString());
                        FrameCatalog.galleryItems.get(index).count--;
                        if (FrameCatalog.galleryItems.get(index).count == 0) {
                            FrameCatalog.galleryItems.remove(index);
                        }

                        SelectionLimit.selectedCount -= 1;
                        countText.setText(String.valueOf(SelectionLimit.selectedCount) + "/" + SelectionLimit.maxCount + " selected");
                        bindGrid();
                        refreshSelectedViews();
                    }
                });
                selectedContainer.addView(convertView);
            }
        }
    }

    /**
     * Expands each entry into count copies of its path, in first-pick order. A with count 2 and B
     * with count 1 give [A, A, B]. The list is cleared first so that an earlier run leaves nothing
     * behind.
     */
    public void buildSelectedPaths() {
        FrameCatalog.paths.clear();
        for (int i = 0; i < FrameCatalog.galleryItems.size(); i++) {
            for (int j = 0; j < FrameCatalog.galleryItems.get(i).count; j++) {
                FrameCatalog.paths.add(FrameCatalog.galleryItems.get(i).path);
            }
        }
    }

    /**
     * Resets the counter and the picks before leaving; FrameCatalog.paths is left as it is.
     */
    @Override
    public void onBackPressed() {
        SelectionLimit.selectedCount = 0;
        countText.setText(String.valueOf(SelectionLimit.selectedCount) + "/" + SelectionLimit.maxCount + " selected");
        FrameCatalog.galleryItems.clear();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Clear button: drops every pick, then rebuilds the strip and the grid so that no
            // badges stay.
            case R.id.img_empty_selected_imgs:
                SelectionLimit.selectedCount = 0;
                countText.setText(String.valueOf(SelectionLimit.selectedCount) + "/" + SelectionLimit.maxCount + " selected");
                FrameCatalog.galleryItems.clear();
                refreshSelectedViews();
                bindGrid();
                break;
            case R.id.img_selected_items_okay:
                this.buildSelectedPaths();
                // videoItems is emptied on each OK press, even when the check below stops the
                // flow.
                if (FrameCatalog.videoItems.size() > 0) {
                    FrameCatalog.videoItems.clear();
                }
                // Repeats count toward the minimum, so one image picked twice gives two paths and
                // passes.
                if (FrameCatalog.paths.size() == 0) {
                    Toast.makeText(this, "Please select images", Toast.LENGTH_SHORT).show();
                    return;
                } else if (FrameCatalog.paths.size() == 1) {
                    Toast.makeText(this, "Please select atleast two image", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    startActivity(new Intent(TrinityMuiltPhotoSelectActivity.this, TrinityPhotoToVideoActivity.class));
                }
                // selectedCount is not reset here; the next onCreate resets it.
                countText.setText(String.valueOf(SelectionLimit.selectedCount) + "/" + SelectionLimit.maxCount + " selected");
                finish();
                break;
            // Back button: the same reset as onBackPressed, followed by finish().
            case R.id.btn_main_back:
                SelectionLimit.selectedCount = 0;
                countText.setText(String.valueOf(SelectionLimit.selectedCount) + "/" + SelectionLimit.maxCount + " selected");
                FrameCatalog.galleryItems.clear();
                finish();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trinityactivity_mulity_photos);

        photoPaths = new ArrayList<String>();
        countText = (TextView) findViewById(R.id.txt_total_count);
        selectedContainer = (LinearLayout) findViewById(R.id.ll_scroll_view);
        photoGrid = (GridView) findViewById(R.id.grid_images);
        mainLayout = (RelativeLayout) findViewById(R.id.ll_main_layout);

        findViewById(R.id.img_empty_selected_imgs).setOnClickListener(this);
        findViewById(R.id.img_selected_items_okay).setOnClickListener(this);
        findViewById(R.id.btn_main_back).setOnClickListener(this);
        // The cap is set back to 100 each time the screen opens.
        SelectionLimit.setMaxCount(100);
        // A new selection each time the screen opens, as Back and Clear leave it; the editor has
        // read the last one (FrameCatalog.paths) by then.
        SelectionLimit.selectedCount = 0;
        FrameCatalog.galleryItems.clear();
        // Runtime permissions exist only from API 23 on, so older devices go straight to
        // loadBuckets. Otherwise a missing permission leads to the request and an early return,
        // and loading resumes in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            checkStoragePermission();
            return;
        } else {
            loadBuckets();
        }


    }
}
