package quarilix.mms.asf;

import java.io.IOException;

import quarilix.mms.GUID;
import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

/**
 * The ASF_Content_Description Object
 */
public class ASFContentDescriptionObject extends ASFObject {
    /**
     * Five strings, stored as five lengths followed by their characters in the same order.
     */
    private String title;
    private String author;
    private String copyright;
    private String description;
    private String rating;

    /**
     * @see quarilix.mms.GUIDObject#getGuid()
     */
    public GUID getGuid() {
        return ASFGuids.ASF_Content_Description_Object;
    }

    /**
     * All five length shorts come first, then the five strings, each sized by its own length.
     */
    protected void readData(LittleEndianDataInputStream in)
            throws IOException {
        // lengths are given in bytes, two bytes per character
        short titleLength = in.readShort();
        short authorLength = in.readShort();
        short copyrightLength = in.readShort();
        short descriptionLength = in.readShort();
        short ratingLength = in.readShort();

        // Byte lengths are halved into character counts. For example, 10 bytes gives 5 characters,
        // so lengths are expected to be even.
        setTitle(new String(in.readChars(titleLength / 2)));
        setAuthor(new String(in.readChars(authorLength / 2)));
        setCopyright(new String(in.readChars(copyrightLength / 2)));
        setDescription(new String(in.readChars(descriptionLength / 2)));
        setRating(new String(in.readChars(ratingLength / 2)));
    }

    protected void writeData(LittleEndianDataOutputStream out)
            throws IOException {
        // Each length is written as characters times two, for example "Song" gives 8. All five
        // strings must be non-null and at most 16383 characters long to fit a short.
        out.writeShort((short) (getTitle().length() * 2));
        out.writeShort((short) (getAuthor().length() * 2));
        out.writeShort((short) (getCopyright().length() * 2));
        out.writeShort((short) (getDescription().length() * 2));
        out.writeShort((short) (getRating().length() * 2));

        // The characters follow in the same order as the lengths above, and read depends on this
        // order.
        out.writeChars(getTitle());
        out.writeChars(getAuthor());
        out.writeChars(getCopyright());
        out.writeChars(getDescription());
        out.writeChars(getRating());
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the author
     */
    public String getAuthor() {
        return author;
    }

    /**
     * @param author the author to set
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * @return the copyright
     */
    public String getCopyright() {
        return copyright;
    }

    /**
     * @param copyright the copyright to set
     */
    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the rating
     */
    public String getRating() {
        return rating;
    }

    /**
     * @param rating the rating to set
     */
    public void setRating(String rating) {
        this.rating = rating;
    }

}
