/*
 * Holds one media-store image folder: its bucket id, its display name and a cover file path.
 * Equality and the hash use only the id, so contains() treats any two rows from the same bucket as
 * one entry.
 */
package trinity.football.trinitygallery;

public class PhotoBucket {
    public int bucketId;
    public String bucketName;
    public String coverPath = null;

    public PhotoBucket(int bucketId, String bucketName,
                       String cover) {
        this.bucketId = bucketId;
        // A null name becomes "".
        this.bucketName = orEmpty(bucketName);
        this.coverPath = cover;
    }


    public static String orEmpty(String s) {
        return (s == null) ? "" : s;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PhotoBucket))
            return false;
        PhotoBucket i = (PhotoBucket) o;
        return (bucketId == i.bucketId);
    }

    @Override
    public int hashCode() {
        return bucketId;
    }

}
