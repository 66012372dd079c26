/*
 * Lets the user type a caption and choose its font, text color, shadow color, opacity and shadow
 * offset, with a live preview, then renders the preview to an image and returns its path to the
 * caller. The style lives in activity fields. The three grid adapters and the two seek bars only
 * change those fields and then call applyTextStyle, which applies all of them to previewText. When
 * a "tag" extra is given, onCreate loads the matching TextStyle from FrameCatalog.textStyles and
 * saveTextImage updates it in place. Without a tag, a new style with a fresh tag is appended. Each
 * exit sets result code 2 with an "isSave" flag, and a save also adds "ImagePath" and "tag".
 */
package trinity.football.trinitylovevideomaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

import trinity.apps.fifafootballvideomaker.R;
import trinity.football.config.AppUtils;
import trinity.football.config.FrameCatalog;

public class TrinityTextActivity extends Activity implements OnClickListener {
	/**
	 * Offers one "Style" sample per entry of FrameCatalog.fontFiles, drawn in that font; tapping a
	 * sample selects the font by its position.
	 */
	public class FontAdapter extends BaseAdapter {
		Context context;

		public FontAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return FrameCatalog.fontFiles.length;
		}

		@Override
		public Object getItem(int position) {
			return FrameCatalog.fontFiles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is never reused, so each call inflates a new cell and loads its typeface
		 * from assets again.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.trinityadapter_text_layout, null);
			TextView styleText = (TextView) view.findViewById(R.id.grid_text);
			Typeface tf = Typeface.createFromAsset(context.getAssets(),
					FrameCatalog.fontFiles[position]);
			styleText.setTypeface(tf);
			styleText.setText("Style");
			// The position is stored as the view's tag so the shared click handler can tell which
			// font was tapped.
			styleText.setTag(position);
			styleText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag holds the Integer position; it is read back through its string form,
					// so tapping position 3 sets fontIndex to 3.
					fontIndex = Integer.parseInt(v.getTag().toString());
					applyTextStyle();
				}
			});
			return view;
		}
	}

	/**
	 * One swatch per FrameCatalog.colorValues entry; tapping a swatch sets the shadow color and
	 * refreshes the preview.
	 */
	public class ShadowColorAdapter extends BaseAdapter {
		Context context;

		public ShadowColorAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return FrameCatalog.colorValues.length;
		}

		@Override
		public Object getItem(int position) {
			return FrameCatalog.colorValues[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.trinitysingle_color_item, null);
			ImageView colorBox = (ImageView) view
					.findViewById(R.id.img_color_box);
			colorBox.setBackgroundColor(FrameCatalog.colorValues[position]);
			// The index is kept as the tag and used on click to look the color up again in
			// colorValues.
			colorBox.setTag(position);
			colorBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int item = Integer.parseInt(v.getTag().toString());
					shadowColor = FrameCatalog.colorValues[item];
					applyTextStyle();
				}
			});
			return view;
		}
	}

	/**
	 * Uses the same color list as the shadow adapter, but a tap sets the text color instead.
	 */
	public class TextColorAdapter extends BaseAdapter {
		Context context;

		public TextColorAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return FrameCatalog.colorValues.length;
		}

		@Override
		public Object getItem(int position) {
			return FrameCatalog.colorValues[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.trinitysingle_color_item, null);
			ImageView colorBox = (ImageView) view
					.findViewById(R.id.img_color_box);
			colorBox.setBackgroundColor(FrameCatalog.colorValues[position]);
			colorBox.setTag(position);
			colorBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int item = Integer.parseInt(v.getTag().toString());
					textColor = FrameCatalog.colorValues[item];
					applyTextStyle();
				}
			});
			return view;
		}
	}

	GridView styleGrid;
	EditText textInput;
	TextView previewText;
	SeekBar opacitySeekBar;
	SeekBar shadowSeekBar;
	GridView colorGrid;
	GridView shadowColorGrid;
	TextColorAdapter textColorAdapter;
	ShadowColorAdapter shadowColorAdapter;
	// Fully transparent white, so no shadow is visible until a color is picked
	int shadowColor = Color.argb(0, Color.red(Color.WHITE),
			Color.green(Color.WHITE), Color.blue(Color.WHITE));
	/**
	 * Used for both the x and y shadow offset; the shadow seek bar sets it to its raw progress.
	 */
	float shadowOffset = 1;
	InputMethodManager inputMethodManager;
	/**
	 * The preview's alpha, where 1 is fully opaque; the opacity seek bar sets it to progress
	 * divided by 10.
	 */
	float opacity = 1;
	int textColor = Color.WHITE;
	String text = "";
	/**
	 * Null or empty means a new text; otherwise it names the stored TextStyle being edited.
	 */
	String tag;
	/**
	 * Index into FrameCatalog.fontFiles, used for both the preview and the stored style.
	 */
	int fontIndex = 0;
	/**
	 * The tab button last chosen; while it is null, the keyboard tab counts as the selected one.
	 */
	View selectedButton = null;

	/**
	 * Reapplies all five style fields at once, so each control can change one field and call this
	 * method. The typeface is loaded from assets again on every call.
	 */
	private void applyTextStyle() {
		previewText.setTextColor(textColor);
		previewText.setAlpha(opacity);
		Typeface tf = Typeface.createFromAsset(getAssets(),
				FrameCatalog.fontFiles[fontIndex]);
		previewText.setTypeface(tf);
		// The blur radius is fixed at 4, and the same offset moves the shadow right and down, so
		// an offset of 3 puts it 3px right and 3px down.
		previewText.setShadowLayer(4, shadowOffset, shadowOffset, shadowColor);
	}

	/**
	 * Same result as the back button in onClick: code 2 with isSave false, so the caller keeps
	 * nothing.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("isSave", false);
		setResult(2, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		// The four tab cases each select their button, clear the previous tab and show exactly one
		// of the color panel, shadow panel or font grid. The keyboard tab hides all three instead.
		switch (v.getId()) {
		case R.id.text_keyboard:
			v.setSelected(true);
			View temp = selectedButton != null ? selectedButton
					: findViewById(R.id.text_keyboard);
			temp.setSelected(false);
			findViewById(R.id.rl_text_color).setVisibility(View.GONE);
			findViewById(R.id.rl_text_shadow).setVisibility(View.GONE);
			styleGrid.setVisibility(View.GONE);
			// toggleSoftInput flips the keyboard's state, so tapping this tab while the keyboard
			// is already up hides it.
			inputMethodManager.toggleSoftInput(
					InputMethodManager.SHOW_FORCED, 0);

			break;
		case R.id.text_color:
			v.setSelected(true);
			temp = selectedButton != null ? selectedButton
					: findViewById(R.id.text_keyboard);
			temp.setSelected(false);
			// The keyboard can only be hidden through a focused view's window token, so nothing is
			// done when no view has focus.
			View view = getCurrentFocus();
			if (view != null) {
				inputMethodManager.hideSoftInputFromWindow(
						view.getWindowToken(), 0);
			}
			findViewById(R.id.rl_text_color).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_text_shadow).setVisibility(View.GONE);
			styleGrid.setVisibility(View.GONE);
			break;
		case R.id.text_style:
			v.setSelected(true);
			temp = selectedButton != null ? selectedButton
					: findViewById(R.id.text_keyboard);
			temp.setSelected(false);
			view = getCurrentFocus();
			if (view != null) {
				inputMethodManager.hideSoftInputFromWindow(
						view.getWindowToken(), 0);
			}
			findViewById(R.id.rl_text_color).setVisibility(View.GONE);
			findViewById(R.id.rl_text_shadow).setVisibility(View.GONE);
			styleGrid.setVisibility(View.VISIBLE);
			break;
		case R.id.text_shadow:
			v.setSelected(true);
			temp = selectedButton != null ? selectedButton
					: findViewById(R.id.text_keyboard);
			temp.setSelected(false);
			view = getCurrentFocus();
			if (view != null) {
				inputMethodManager.hideSoftInputFromWindow(
						view.getWindowToken(), 0);
			}
			findViewById(R.id.rl_text_color).setVisibility(View.GONE);
			findViewById(R.id.rl_text_shadow).setVisibility(View.VISIBLE);
			styleGrid.setVisibility(View.GONE);
			break;
		// Returns before the tab-selection code at the end, leaving selectedButton untouched.
		case R.id.text_back:
			view = getCurrentFocus();
			if (view != null) {
				inputMethodManager.hideSoftInputFromWindow(
						view.getWindowToken(), 0);
			}
			Intent intent = new Intent();
			intent.putExtra("isSave", false);
			setResult(2, intent);
			finish();
			return;
		// Like the back button, this returns early and does not change the tab selection.
		case R.id.text_done:
			view = getCurrentFocus();
			if (view != null) {
				inputMethodManager.hideSoftInputFromWindow(
						view.getWindowToken(), 0);
			}
			// This local variable hides the text field. It is trimmed, so input made only of
			// spaces counts as empty and shows the toast instead of saving.
			String text = textInput.getText().toString().trim();
			if (!text.equals("")){
				saveTextImage(FrameCatalog.fontFiles[fontIndex], text);
			}else{
				Toast.makeText(this, "Please, enter the text", Toast.LENGTH_SHORT).show();
			}
			return;
		// Ids not listed here return without changing the selection.
		default:
			return;
		}
		// The previous tab may be this one (or the keyboard before any was chosen): keep it selected.
		v.setSelected(true);
		// Only the four tab cases reach this line, so selectedButton always holds one of those
		// buttons.
		selectedButton = v;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trinityactivity_text);
		// A "tag" extra means editing an existing text whose style is loaded from the catalog.
		tag = getIntent().getStringExtra("tag");
		if (tag != null && !tag.isEmpty()) {
			for (TextStyle item : FrameCatalog.textStyles) {
				// Every match is applied, so if several styles share the tag the last one wins;
				// with no match, the defaults stay.
				if (tag.equals(item.tag)) {
					textColor = item.color;
					text = item.text;
					shadowColor = item.shadowColor;
					opacity = item.opacity;
					shadowOffset = item.shadowOffset;
					fontIndex = item.fontIndex;

				}
			}
		}
		textColorAdapter = new TextColorAdapter(this);
		shadowColorAdapter = new ShadowColorAdapter(this);
		previewText = (TextView) findViewById(R.id.textview_preview);
		findViewById(R.id.text_back).setOnClickListener(this);
		findViewById(R.id.text_color).setOnClickListener(this);
		findViewById(R.id.text_done).setOnClickListener(this);
		findViewById(R.id.text_shadow).setOnClickListener(this);
		findViewById(R.id.text_keyboard).setOnClickListener(this);
		// The keyboard tab starts selected, matching the forced keyboard shown below.
		findViewById(R.id.text_keyboard).setSelected(true);
		findViewById(R.id.text_style).setOnClickListener(this);
		textInput = (EditText) findViewById(R.id.text_preview);
		styleGrid = (GridView) findViewById(R.id.text_grid);
		opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_opacity);
		shadowSeekBar = (SeekBar) findViewById(R.id.seekbar_shadow_distance);
		colorGrid = (GridView) findViewById(R.id.grid_colors);
		shadowColorGrid = (GridView) findViewById(R.id.grid_shadow_colors);
		colorGrid.setAdapter(textColorAdapter);
		shadowColorGrid.setAdapter(shadowColorAdapter);
		// The loaded text goes into both the input and the preview, so editing starts from the
		// saved caption.
		textInput.setText(text);
		previewText.setText(text);
		FontAdapter fontAdapter = new FontAdapter(this);
		styleGrid.setAdapter(fontAdapter);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		// Applied once before the listeners are attached, so a loaded style shows at once, while
		// the seek bars stay at their layout positions.
		applyTextStyle();
		textInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Mirrors every edit into the preview, which is the view later rendered to the
				// bitmap.
				previewText.setText(s);
			}
		});
		opacitySeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// A progress of 7, for example, gives an alpha of 0.7.
						opacity = progress / 10f;
						applyTextStyle();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});

		shadowSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Progress is used as pixels directly, so 5 offsets the shadow by 5px on
						// each axis.
						shadowOffset = progress;
						applyTextStyle();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});
	}

	/**
	 * Snapshots the preview into a bitmap, records the current style in FrameCatalog.textStyles
	 * and returns the image path and tag to the caller.
	 */
	private void saveTextImage(String font, String text) {
		textInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
				.getDimension(R.dimen.sp_40));
		// The bitmap takes the preview's laid-out size. createBitmap rejects a zero width or
		// height, so the preview must have a measured size here.
		Bitmap bitmap = Bitmap.createBitmap(previewText.getWidth(),
				previewText.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Drawing the view itself captures its font, color, shadow and alpha exactly as shown.
		previewText.draw(canvas);
		String imagePath = AppUtils.saveBitmap(bitmap , "text" , this);
		TextStyle item = new TextStyle();
		item.color = textColor;
		item.text = text;
		item.shadowColor = shadowColor;
		item.opacity = opacity;
		item.shadowOffset = shadowOffset;
		item.fontIndex = fontIndex;
		// A new tag is "T" plus a number from 0 to 99999, for example "T4821"; it is used only
		// when no tag was passed in.
		String textTag = "T"
				+ new Random().nextInt(100000);
		if (tag != null && !tag.isEmpty()) {
			// Editing an existing text: update its stored style and keep its tag
			for (TextStyle style : FrameCatalog.textStyles) {
				if (tag.equals(style.tag)) {
					style.color = textColor;
					style.text = text;
					style.shadowColor = shadowColor;
					style.opacity = opacity;
					style.shadowOffset = shadowOffset;
					style.fontIndex = fontIndex;
				}
			}
			// An edited text keeps its original tag, so the caller can match the new image to the
			// overlay it replaces.
			textTag = tag;
		} else {
			// A new text gets the generated tag and is appended, so a later edit can find it
			// again.
			item.tag = textTag;
			FrameCatalog.textStyles.add(item);
		}
		Intent intent = new Intent();
		intent.putExtra("ImagePath", imagePath);
		intent.putExtra("isSave", true);
		intent.putExtra("tag", textTag);
		// Code 2 is also used for cancel; isSave true tells the caller that ImagePath and tag are
		// present.
		setResult(2, intent);
		finish();
	}
}
