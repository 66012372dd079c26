/*
 * Process-wide static pick cap and running pick total, which the picker activity reads and resets.
 */
package trinity.football.trinitygallery;

public class SelectionLimit {
    public static int maxCount = 100;
    public static int selectedCount = 0;
    public static void setMaxCount(int max){
        maxCount = max;
    }

}
