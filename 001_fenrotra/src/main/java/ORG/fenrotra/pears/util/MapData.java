package ORG.fenrotra.pears.util;

/**
 * One entry of a postings list's map: where one fragment of the list lives and which record IDs it
 * holds.
 */
public class MapData
{
    public PostingsListFragment fragment;
    public Pointer freeableFragmentData;
    public int numRecordIDs;
    public int largestRecordID;
    public int smallestRecordID;
    public int fragID;
    public int fragmentLength;
    public Buffer buffer;

    public String toString()
    {
        return "fragID=" + fragID + ", numRecordIDs=" + numRecordIDs +
            ", smallestRecordID=" + smallestRecordID +
            ", largestRecordID=" + largestRecordID +
            ", fragmentLength=" + fragmentLength;
    }
}
