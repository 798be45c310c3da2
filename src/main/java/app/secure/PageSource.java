package app.secure;

/** Pages of stored data that can be counted and read out. */
public interface PageSource {

    /** The number of pages in use. */
    short getNextIndex();

    /** Copies a page, from the given offset, into the whole of {@code out} or up to the page's end. */
    void readPage(short pageIndex, short pageOffset, byte[] out);
}
