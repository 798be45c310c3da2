package app.secure;

/**
 * The file system applet's data in numbered pages, page 0 holding the header. Pages are kept as given; a subclass
 * that ciphers them overrides {@link #decryptInto}, {@link #encryptPage} and {@link #decryptPage}.
 */
public class PagedStorage extends FileSystemApplet {

    private final byte[][] pages;
    private short nextIndex;

    public PagedStorage(short numPages) {
        pages = new byte[numPages][];
    }

    /** Writes a block into a page, which then counts as in use. */
    public void storeBlock(byte[] source, short sourceOffset, short pageIndex, short pageOffset, short length) {
        writePage(source, sourceOffset, pageIndex, pageOffset, length);
        if (pageIndex >= nextIndex) {
            nextIndex = (short) (pageIndex + 1);
        }
    }

    @Override
    public short getNextIndex() {
        return nextIndex;
    }

    public void swapPages(short first, short second) {
        byte[] page = pages[first];
        pages[first] = pages[second];
        pages[second] = page;
    }

    /** Takes the key that the data was handed over with; pages kept as given don't need it. */
    public void setKey(byte[] source, short offset) {
    }

    @Override
    public void readPage(short pageIndex, short pageOffset, byte[] out) {
        byte[] page = pages[pageIndex];
        int length = page == null ? 0 : Math.min(out.length, page.length - pageOffset);
        readPage(pageIndex, pageOffset, out, (short) 0, (short) Math.max(length, 0));
    }

    public void readPage(short pageIndex, short pageOffset, byte[] out, short outOffset, short length) {
        if (length > 0) {
            System.arraycopy(pages[pageIndex], pageOffset, out, outOffset, length);
        }
    }

    public void writePage(byte[] source, short sourceOffset, short pageIndex, short pageOffset, short length) {
        byte[] page = pages[pageIndex];
        if (page == null || page.length < pageOffset + length) {
            byte[] grown = new byte[pageOffset + length];
            if (page != null) {
                System.arraycopy(page, 0, grown, 0, page.length);
            }
            pages[pageIndex] = page = grown;
        }
        System.arraycopy(source, sourceOffset, page, pageOffset, length);
    }

    /** Copies page data out; returns the offset after it. */
    public short decryptInto(short pageIndex, short pageOffset, byte[] out, short outOffset, short length) {
        readPage(pageIndex, pageOffset, out, outOffset, length);
        return (short) (outOffset + length);
    }

    /** Pages are kept as given, so there is nothing to cipher in place. */
    public void encryptPage(short pageIndex, short pageOffset, short length) {
    }

    public void decryptPage(short pageIndex, short pageOffset, short length, byte[] out, short outOffset) {
        readPage(pageIndex, pageOffset, out, outOffset, length);
    }
}
