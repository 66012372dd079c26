/*
 * Mutable record of one text overlay's style, stored in FrameCatalog.textStyles and matched by its
 * tag.
 */
package trinity.football.trinitylovevideomaker;

public class TextStyle {

	public String tag;
	public String text;
	public int color;
	public int shadowColor;
	public float opacity;
	public float shadowOffset;
	public int fontIndex;

}
