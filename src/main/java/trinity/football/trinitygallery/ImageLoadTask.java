/*
 * Shows an image file in an ImageView as a square thumbnail. The background step only passes the
 * path through. The post-execute step has ImageLoader resize the image to size by size,
 * center-crop it and show a loading placeholder until it is ready.
 */
package trinity.football.trinitygallery;

import android.content.Context;
import android.widget.ImageView;

import com.velrelor.image.ImageLoader;

import java.io.File;

import trinity.apps.fifafootballvideomaker.R;

public class ImageLoadTask extends BackgroundTask<String, String, String> {
	private ImageView imageView;
	private Context context;
	private int size;

	public ImageLoadTask(Context context, ImageView imageView, int size) {
		this.imageView = imageView;
		this.context = context;
		this.size = size;

		
	}

	@Override
	protected String doInBackground(String... params) {
		// No work is done here; the first parameter is the file path, so at least one argument
		// must be passed to the task.
		return params[0];
	}

	@Override
	protected void onPostExecute(String filePath) {
		ImageLoader.get(context).load(new File(filePath)).resize(size, size).centerCrop()
				.placeholder(R.drawable.trinityimg_loading).into(imageView);
	}
}
