package app.secure;

import java.io.ByteArrayOutputStream;

/** Joins the data fragments received from the reader into whole messages. */
public class FragmentAssembler {

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private boolean complete;

    public void addFragment(Fragment fragment) {
        if (complete || fragment.getType() == Fragment.Type.SINGLE || fragment.getType() == Fragment.Type.FIRST) {
            buffer.reset();
            complete = false;
        }
        byte[] payload = fragment.getSequence();
        buffer.write(payload, 0, payload.length);
        complete = fragment.getType() == Fragment.Type.SINGLE || fragment.getType() == Fragment.Type.LAST;
    }

    public boolean isComplete() {
        return complete;
    }

    /** The whole message once complete; the assembler then starts afresh. */
    public byte[] nextChunk() {
        byte[] chunk = buffer.toByteArray();
        reset();
        return chunk;
    }

    public void reset() {
        buffer.reset();
        complete = false;
    }
}
