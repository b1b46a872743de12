package mobi.tormerix;

import java.util.Hashtable;
import java.util.Vector;

import mobi.calnovan.StringVector;

/**
 * Stores and gets information about each single record.
 */
public class RecordData {
    /** All tags.*/
    public static final String[] TAGS = { "startBOLD", "startITALIC", "startimg", "starta", "startFN", "endBOLD", "endITALIC", "enda", "endFN" };
    /**
     * Each byte constant is an index into TAGS. START_TAGS, at index 5, is the first end tag.
     */
    public static final byte BOLD = 0;

    /** Used as the constant for this tag obj */
    public static final byte ITALIC = 1;

    /** Used as the constant for this tag obj */
    public static final byte IMAGE = 2;

    /** Used as the constant for this tag obj */
    public static final byte START_LINK = 3;

    /** Used as the constant for this tag obj */
    public static final byte FOOT_NOTE = 4;

    /** Used as the constant for start tags */
    public static final byte START_TAGS = 5;

    /** Used as the constant for end link */
    public static final byte END_LINK = 7;

    /** Used as the constant for Nothing */
    public static final byte NOTHING = -1;

    /** used as the constant if there is no imageType */
    public static final byte NORMAL = -2;

    /**
     * Maps a position, kept as a decimal string, to its tag name. If one position appears in
     * several tags, the one last in TAGS order wins.
     */
    Hashtable hashPositions = new Hashtable();

    private short totA = 0 ;

    private Integer[] linkUpA = null;


    // positions of the link start and end tags
    private short[] linksUpsPosition = null;


    public RecordData(Hashtable rec_header) {
        this.parse(rec_header);
        this.storeLinkUps(rec_header);

    }


    private void parse(Hashtable rec_header) {
        Vector temp = new Vector();
        for (int i=0; i<RecordData.TAGS.length; i++) {
            // Tag keys are removed from the caller's table as they are read.
            String s = (String)rec_header.remove(RecordData.TAGS[i]);
            if ( s != null) {
                if (s.length() > 0) {

                    StringVector sv = new StringVector(s);
                    for (int j=0; j<sv.size(); j++) {
                        hashPositions.put(sv.elementAt(j),RecordData.TAGS[i]);
                        // Only link starts are counted in totA, but the positions of both link
                        // starts and link ends are kept.
                        if (RecordData.TAGS[i].equals(RecordData.TAGS[START_LINK])){
                            ++totA;
                            temp.addElement(sv.elementAt(j));
                        }else if(RecordData.TAGS[i].equals(RecordData.TAGS[END_LINK])) {
                            temp.addElement(sv.elementAt(j));
                        }
                    }
                }
            }
        }
        // All link start positions come first, then all link end positions, because "starta" comes
        // before "enda" in TAGS.
        linksUpsPosition = new short[temp.size()];
        for(int i = 0; i<temp.size(); ++i){
            // A position that is not a number or lies outside the short range throws
            // NumberFormatException.
            linksUpsPosition[i] = Short.parseShort((String)temp.elementAt(i));
        }
    }

    private void storeLinkUps(Hashtable rec_header) {
        String s = (String)rec_header.remove("linkUps");
        if(s != null && s.length() > 0) {
            StringVector sv = new StringVector(s);
            // linkUpA stays null when "linkUps" is absent or empty, so getLinkUps can return null.
            linkUpA = new Integer[sv.size()];
            for(int i = 0; i < sv.size(); ++i) {
                linkUpA[i] = Integer.valueOf(sv.elementAt(i).toString());
            }
        }
    }



    public short getACount() {
        return totA;
    }

    public Integer[] getLinkUps() {
        return linkUpA;
    }

    public short[] getLinksUpsPosition() {
        return linksUpsPosition;
    }

    // this function attempts to determine what type of data this is
    // if -1 is returned, then this is not a special character
    public int isExist(int position) {
        // Returns the tag index 0 to 4 for a start tag, NORMAL for an end tag, and NOTHING when no
        // tag is at this position.
        String s = Integer.toString(position);
        String symbol = (String) hashPositions.get(s);
        if (hashPositions.containsKey(s) && (symbol != null)) {
            int whichTag = -1;
            for(int i = 0; i < RecordData.TAGS.length; ++i){
                if (RecordData.TAGS[i].equals(symbol)) {
                    whichTag = i;
                }
            }
            if (whichTag < START_TAGS) {
                return whichTag;
            } else {
                return NORMAL;
            }
        }
        return NOTHING;

    }


}
