/*
 * Holds process-wide state and lookup tables as static fields, with no methods of its own. Mutable
 * fields and lists carry a selection from one caller to the next, so what a reader sees depends on
 * which caller assigned them last. The final arrays list drawable resource ids, relative HTML
 * paths, font file names and int color values that callers index into. The overlay, frame and
 * frame-thumb tables all hold trinityno_frame at index 0, and frameIds and frameThumbIds line up
 * entry for entry.
 */
package trinity.football.config;

import android.Manifest;

import java.util.ArrayList;

import trinity.apps.fifafootballvideomaker.R;
import trinity.football.trinitygallery.SelectedPhoto;
import trinity.football.trinitylovevideomaker.BitmapItem;
import trinity.football.trinitylovevideomaker.TextStyle;

/**
 * All members are static, so one copy is shared by every caller for as long as the class stays
 * loaded; there are no accessors, so callers read and assign the fields directly.
 */
public class FrameCatalog {
    /**
     * -1 is the sentinel for no selection, since no array index can be negative; indexing any
     * table below with it before a real index is assigned throws ArrayIndexOutOfBoundsException.
     */
    public static int selectedIndex = -1;
    /**
     * Defaults to false; it and chosenMusicPath are separate fields, and nothing here keeps them
     * in step, so whoever sets one must set the other.
     */
    public static boolean musicChosen;
    /**
     * The lists here are created once at class load and never replaced in this class, so every
     * holder shares the same objects; a clear() or add() through one reference is seen by all
     * others.
     */
    public static ArrayList<TextStyle> textStyles = new ArrayList<>();
    /**
     * Typed only as String; nothing here ties its entries to galleryItems or videoItems, so the
     * lists can differ in size and order.
     */
    public static ArrayList<String> paths = new ArrayList<>();
    public static ArrayList<SelectedPhoto> galleryItems = new ArrayList<>();
    public static ArrayList<BitmapItem> videoItems = new ArrayList<>();

    /**
     * Stays null until assigned, so a reader should check it, or musicChosen, before use.
     */
    public static String chosenMusicPath;
    /**
     * Both storage permission names in the String[] form that Android's runtime permission request
     * takes; the field is not final, so it can be reassigned.
     */
    public static String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Index 0 is trinityno_frame, the same resource that heads frameIds and frameThumbIds, and
     * indexes 1 to 32 are overlay drawables, 33 ids in all; final fixes only the array reference,
     * so elements can still be overwritten.
     */
    public static final int[] overlayIds = new int[]{

            R.drawable.trinityno_frame,

            R.drawable.trinityoverlay_1, R.drawable.trinityoverlay_2, R.drawable.trinityoverlay_3,
            R.drawable.trinityoverlay_4, R.drawable.trinityoverlay_5, R.drawable.trinityoverlay_6,
            R.drawable.trinityoverlay_7, R.drawable.trinityoverlay_8, R.drawable.trinityoverlay_9,
            R.drawable.trinityoverlay_11, R.drawable.trinityoverlay_12, R.drawable.trinityoverlay_13,
            R.drawable.trinityoverlay_14, R.drawable.trinityoverlay_15, R.drawable.trinityoverlay_16,
            R.drawable.trinityoverlay_17, R.drawable.trinityoverlay_18, R.drawable.trinityoverlay_19,
            R.drawable.trinityoverlay_20, R.drawable.trinityoverlay_21, R.drawable.trinityoverlay_22,
            R.drawable.trinityoverlay_23, R.drawable.trinityoverlay_24, R.drawable.trinityoverlay_25,
            R.drawable.trinityoverlay_26, R.drawable.trinityoverlay_27, R.drawable.trinityoverlay_28,
            R.drawable.trinityoverlay_29, R.drawable.trinityoverlay_30, R.drawable.trinityoverlay_31,
            R.drawable.trinityoverlay_32, R.drawable.trinityoverlay_33

    };
    /**
     * 40 ids: trinityno_frame at index 0, then trinityframe_1 to trinityframe_39, so frame n sits
     * at index n, e.g. index 10 holds trinityframe_10.
     */
    public static final int[] frameIds = new int[]{
            R.drawable.trinityno_frame,


            R.drawable.trinityframe_1, R.drawable.trinityframe_2, R.drawable.trinityframe_3, R.drawable.trinityframe_4, R.drawable.trinityframe_5,
            R.drawable.trinityframe_6, R.drawable.trinityframe_7, R.drawable.trinityframe_8, R.drawable.trinityframe_9,
            R.drawable.trinityframe_10, R.drawable.trinityframe_11, R.drawable.trinityframe_12, R.drawable.trinityframe_13,
            R.drawable.trinityframe_14, R.drawable.trinityframe_15, R.drawable.trinityframe_16, R.drawable.trinityframe_17,
            R.drawable.trinityframe_18, R.drawable.trinityframe_19, R.drawable.trinityframe_20, R.drawable.trinityframe_21,
            R.drawable.trinityframe_22, R.drawable.trinityframe_23, R.drawable.trinityframe_24, R.drawable.trinityframe_25,
            R.drawable.trinityframe_26, R.drawable.trinityframe_27, R.drawable.trinityframe_28, R.drawable.trinityframe_29,
            R.drawable.trinityframe_30, R.drawable.trinityframe_31, R.drawable.trinityframe_32, R.drawable.trinityframe_33,
            R.drawable.trinityframe_34, R.drawable.trinityframe_35, R.drawable.trinityframe_36, R.drawable.trinityframe_37,
            R.drawable.trinityframe_38, R.drawable.trinityframe_39
    };


    /**
     * Same length, 40, and order as frameIds: trinityframe_thumb_n sits at index n, matching
     * trinityframe_n there, so one index picked here addresses the matching entry in frameIds;
     * adding or removing an entry in only one table shifts that pairing for every later index.
     */
    public static final int[] frameThumbIds = new int[]{
            R.drawable.trinityno_frame,

            R.drawable.trinityframe_thumb_1, R.drawable.trinityframe_thumb_2, R.drawable.trinityframe_thumb_3, R.drawable.trinityframe_thumb_4, R.drawable.trinityframe_thumb_5,
            R.drawable.trinityframe_thumb_6, R.drawable.trinityframe_thumb_7, R.drawable.trinityframe_thumb_8, R.drawable.trinityframe_thumb_9,
            R.drawable.trinityframe_thumb_10, R.drawable.trinityframe_thumb_11, R.drawable.trinityframe_thumb_12, R.drawable.trinityframe_thumb_13,
            R.drawable.trinityframe_thumb_14, R.drawable.trinityframe_thumb_15, R.drawable.trinityframe_thumb_16, R.drawable.trinityframe_thumb_17,
            R.drawable.trinityframe_thumb_18, R.drawable.trinityframe_thumb_19, R.drawable.trinityframe_thumb_20, R.drawable.trinityframe_thumb_21,
            R.drawable.trinityframe_thumb_22, R.drawable.trinityframe_thumb_23, R.drawable.trinityframe_thumb_24, R.drawable.trinityframe_thumb_25,
            R.drawable.trinityframe_thumb_26, R.drawable.trinityframe_thumb_27, R.drawable.trinityframe_thumb_28, R.drawable.trinityframe_thumb_29,
            R.drawable.trinityframe_thumb_30, R.drawable.trinityframe_thumb_31, R.drawable.trinityframe_thumb_32, R.drawable.trinityframe_thumb_33,
            R.drawable.trinityframe_thumb_34, R.drawable.trinityframe_thumb_35, R.drawable.trinityframe_thumb_36, R.drawable.trinityframe_thumb_37,
            R.drawable.trinityframe_thumb_38, R.drawable.trinityframe_thumb_39
    };


    /**
     * Nine relative paths under JSON/, collage1 to collage9; index k holds collage(k+1), e.g.
     * index 0 is JSON/collage1.html and index 8 is JSON/collage9.html.
     */
    public static final String[] collageHtmlPaths = {"JSON/collage1.html", "JSON/collage2.html", "JSON/collage3.html", "JSON/collage4.html",
            "JSON/collage5.html", "JSON/collage6.html", "JSON/collage7.html", "JSON/collage8.html", "JSON/collage9.html"};

    /**
     * 58 font file names given without a directory, mixing .ttf, .TTF and .otf and mixed letter
     * case, so any lookup has to use each string exactly as written here.
     */
    public static final String[] fontFiles = new String[]{
            "calibril.ttf", "ARIALN.TTF", "akong.ttf", "ALGER.TTF",
            "aspace_light.otf", "aspace.otf", "bankgthd.TTF", "brushsci.TTF", "castelar.TTF", "chiller.TTF",
            "coprgtl.TTF", "curlz.TTF", "fbsbltc.TTF", "gigi.TTF", "harlowsi.TTF", "itcblkad.TTF", "Ludlow.TTF",
            "raneinsular.ttf", "RioGrande.ttf", "Risaltyp.TTF", "SANTO.TTF", "scott.TTF", "vielkalahizo.TTF",
            "Cartoon.ttf", "Christopher.otf", "DEARJI.TTF", "Domestic.TTF", "Fajardo.TTF", "FMCreep.otf",
            "ImmensedecaY.otf", "OuterspaceMilitia.otf", "akong.ttf", "ariascript.ttf", "asiab.ttf", "bachs.ttf",
            "beachman.ttf", "beautiful.ttf", "bernfash.ttf", "bickleys.ttf", "casscond.ttf", "clarnel.ttf",
            "dymaxion.ttf", "empiren.ttf", "exotb.ttf", "filxgirl.TTF", "frhnd.ttf", "gabriele.ttf",
            "gabriola.ttf", "gill.TTF", "harlown.ttf", "horndonn.ttf", "isoct.ttf", "jellyka.ttf",
            "kidnap.ttf", "ladsh.ttf", "luxembou.ttf", "playballregular.ttf", "ribn.ttf"};
    /**
     * Color entries stored as signed int literals, first -1 and last -16777216; nothing in this
     * class converts them, so a reader gets each value exactly as stored, and its index is
     * unrelated to the indexes of the other tables.
     */
    public static final int[] colorValues = new int[]{
            -1, -1057075, -3323318, -3381658, -4432552, -44215,
            -172461, -164754, -148300, -37302, -24439,
            -1409443, -4954291, -5936817, -35528, -32951,
            -2255755, -32189, -23436, -6323856, -3304075,
            -1061448, -2717095, -2184568, -350356, -12373,
            -17016, -140875, -23741, -1057851, -18861,
            -1587561, -7702179, -333899, -12472, -206475,
            -140435, -202621, -989039, -1250626, -4540308,
            -131980, -103, -3808380, -5051299, -7886485,
            -5708640, -14293475, -8978566, -9323400, -9589119,
            -6298945, -14898056, -13583729, -12202334, -12865393,
            -14888030, -15237011, -15368072, -14692661, -8856606,
            -8921625, -12498356, -15098179, -14898743, -6631701,
            -15054730, -15108910, -13931324, -14715394, -3813146,
            -5195834, -10651957, -6115888, -6841686, -5394986,
            -9214275, -9157944, -8891991, -6454854, -7180626,
            -3300130, -7384931, -3971899, -295171, -232195,
            -7453307, -57906, -46896, -1660713, -4176753,
            -9547424, -2276206, -48220, -629585, -215851,
            -568428, -21812, -1890965, -1171379, -46740,
            -1075030, -234363, -251833, -25686, -3456684,
            -1184275, -2369582, -3291710, -6975092, -14474461,
            -16777216
    };
    /**
     * 115 drawable ids grouped in order: 57 trinityheart, 11 trinitylove, 12 trinityemoji, 12
     * trinitylovely, 9 trinitywish, 5 trinityteddy and 9 trinitylove_bird; unlike the overlay and
     * frame tables it has no trinityno_frame entry, so index 0 is trinityheart_1 and index 57 is
     * trinitylove_1.
     */
    public static final int[] stickerIds = new int[]{
            R.drawable.trinityheart_1, R.drawable.trinityheart_2, R.drawable.trinityheart_3,
            R.drawable.trinityheart_4, R.drawable.trinityheart_5, R.drawable.trinityheart_6,
            R.drawable.trinityheart_7, R.drawable.trinityheart_8, R.drawable.trinityheart_9,
            R.drawable.trinityheart_10, R.drawable.trinityheart_11, R.drawable.trinityheart_12,
            R.drawable.trinityheart_13, R.drawable.trinityheart_14, R.drawable.trinityheart_15,
            R.drawable.trinityheart_16, R.drawable.trinityheart_17, R.drawable.trinityheart_18,
            R.drawable.trinityheart_19, R.drawable.trinityheart_20, R.drawable.trinityheart_21,
            R.drawable.trinityheart_22, R.drawable.trinityheart_23, R.drawable.trinityheart_24,
            R.drawable.trinityheart_25, R.drawable.trinityheart_26, R.drawable.trinityheart_27,
            R.drawable.trinityheart_28, R.drawable.trinityheart_29, R.drawable.trinityheart_30,
            R.drawable.trinityheart_31, R.drawable.trinityheart_32, R.drawable.trinityheart_33,
            R.drawable.trinityheart_34, R.drawable.trinityheart_35, R.drawable.trinityheart_36,
            R.drawable.trinityheart_37, R.drawable.trinityheart_38, R.drawable.trinityheart_39,
            R.drawable.trinityheart_40, R.drawable.trinityheart_41, R.drawable.trinityheart_42,
            R.drawable.trinityheart_43, R.drawable.trinityheart_44, R.drawable.trinityheart_45,
            R.drawable.trinityheart_46, R.drawable.trinityheart_47, R.drawable.trinityheart_48,
            R.drawable.trinityheart_49, R.drawable.trinityheart_50, R.drawable.trinityheart_51,
            R.drawable.trinityheart_52, R.drawable.trinityheart_53, R.drawable.trinityheart_54,
            R.drawable.trinityheart_55, R.drawable.trinityheart_56, R.drawable.trinityheart_57,
            R.drawable.trinitylove_1, R.drawable.trinitylove_2, R.drawable.trinitylove_3,
            R.drawable.trinitylove_4, R.drawable.trinitylove_5, R.drawable.trinitylove_6,
            R.drawable.trinitylove_7, R.drawable.trinitylove_8, R.drawable.trinitylove_9,
            R.drawable.trinitylove_10, R.drawable.trinitylove_11, R.drawable.trinityemoji_1,
            R.drawable.trinityemoji_2, R.drawable.trinityemoji_3, R.drawable.trinityemoji_4,
            R.drawable.trinityemoji_5, R.drawable.trinityemoji_6, R.drawable.trinityemoji_7,
            R.drawable.trinityemoji_8, R.drawable.trinityemoji_9, R.drawable.trinityemoji_10,
            R.drawable.trinityemoji_11, R.drawable.trinityemoji_12, R.drawable.trinitylovely_1,
            R.drawable.trinitylovely_2, R.drawable.trinitylovely_3, R.drawable.trinitylovely_4,
            R.drawable.trinitylovely_5, R.drawable.trinitylovely_6, R.drawable.trinitylovely_7,
            R.drawable.trinitylovely_8, R.drawable.trinitylovely_9, R.drawable.trinitylovely_10,
            R.drawable.trinitylovely_11, R.drawable.trinitylovely_12, R.drawable.trinitywish_1,
            R.drawable.trinitywish_2, R.drawable.trinitywish_3, R.drawable.trinitywish_4,
            R.drawable.trinitywish_5, R.drawable.trinitywish_6, R.drawable.trinitywish_7,
            R.drawable.trinitywish_8, R.drawable.trinitywish_9, R.drawable.trinityteddy_1,
            R.drawable.trinityteddy_2, R.drawable.trinityteddy_3, R.drawable.trinityteddy_4,
            R.drawable.trinityteddy_5, R.drawable.trinitylove_bird_01, R.drawable.trinitylove_bird_02,
            R.drawable.trinitylove_bird_03, R.drawable.trinitylove_bird_04, R.drawable.trinitylove_bird_05,
            R.drawable.trinitylove_bird_06, R.drawable.trinitylove_bird_07, R.drawable.trinitylove_bird_08,
            R.drawable.trinitylove_bird_09
    };
}
