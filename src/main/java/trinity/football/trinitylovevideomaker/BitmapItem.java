/*
 * Plain mutable holder pairing one bitmap with one text string.
 */
package trinity.football.trinitylovevideomaker;

import android.graphics.Bitmap;

public class BitmapItem {
	public Bitmap bitmap;
	public String text;
}
