/*
 * Holds two public bitmap fields on the Application object, so any component can reach them.
 */
package trinity.football.trinitylovevideomaker;

import android.app.Application;
import android.graphics.Bitmap;

public class TrinityLoveVideoMakerApplication extends Application
{
    public Bitmap bitmapOne = null;
    public Bitmap bitmapTwo = null;

}
