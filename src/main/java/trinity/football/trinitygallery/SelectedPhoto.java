/*
 * One picked image path, and how many times the user has picked it.
 */
package trinity.football.trinitygallery;

public class SelectedPhoto {
    public String path;
    public int count;
}
