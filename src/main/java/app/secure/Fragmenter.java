package app.secure;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Breaks data down into fragments (chunks).
 */
public class Fragmenter {

    private static final Logger LOG = LoggerFactory.getLogger(Fragmenter.class);

    public static final int DEFAULT_MTU = 23;

    public static final int MAX_MTU = 517;

    public static final int ATT_HEADER_SIZE = 3;

    public static final int DEFAULT_FRAGMENT_INDEX = 1;

    private int maxPayloadLength;
    private int fragmentDataLength;

    public Fragmenter() {
        setMtu(Fragmenter.DEFAULT_MTU);
    }

    /**
     * Set the communication MTU.
     *
     * @param mtu the MTU to be set.
     */
    public void setMtu(int mtu) {
        if (mtu < DEFAULT_MTU || mtu > MAX_MTU) {
            throw new IllegalArgumentException(MessageStrings.decodeTableKeyed("", '\u0012', ' ', '\0') + mtu);
        }
        this.maxPayloadLength = mtu - ATT_HEADER_SIZE;
        // One byte of each fragment is taken by its header
        this.fragmentDataLength = maxPayloadLength - 1;
        Integer.valueOf(fragmentDataLength);
    }

    /**
     * Returns a list of fragments for the given data.
     * <p>
     *
     * @param data the data chunk to send
     * @return a list of fragments for the given data
     */
    public List<Fragment> fragment(byte[] data) {
        List<Fragment> fragments = new ArrayList<>();

        List<byte[]> chunks = splitIntoChunks(data, fragmentDataLength);
        int numChunks = chunks.size();

        if (numChunks == 1) {
            /*
              Single fragment payload
             */
            fragments.add(new Fragment(
                    Fragment.Type.SINGLE,
                    0,
                    data
            ));
        } else {
            for (int index = 0; index < numChunks; index++) {
                if (index == 0) {
                    /*
                      First fragment payload
                     */
                    fragments.add(new Fragment(
                            Fragment.Type.FIRST,
                            numChunks - 1,
                            chunks.get(index)
                    ));
                } else if (index == numChunks - 1) {
                    /*
                      Last fragment payload
                     */
                    fragments.add(new Fragment(
                            Fragment.Type.LAST,
                            0,
                            chunks.get(index)
                    ));
                } else {
                    /*
                      Middle fragment payload
                     */
                    fragments.add(new Fragment(
                            Fragment.Type.MIDDLE,
                            numChunks - 1 - index,
                            chunks.get(index)
                    ));
                }
            }
        }

        return fragments;
    }

    /**
     * Returns a list holding a single control fragment for the given request. The fragment
     * data is the request header followed by the optional request payload.
     * <p>
     *
     * @param fragmentRequest the fragment request
     * @return a list containing one control fragment to be sent
     */
    public List<Fragment> fragmentRequest(FragmentRequest fragmentRequest) {
        if (fragmentRequest.getPayload() != null && fragmentRequest.getPayload().length > this.fragmentDataLength) {
            throw new IllegalArgumentException(MessageStrings.decodeTableKeyed("", '4', '\u00d6', '\u0003') + this.fragmentDataLength
                    + MessageStrings.decodeKeyed("", '\u0089', '\u0002') + fragmentRequest.getPayload().length);
        }

        return Collections.singletonList(new Fragment(
                Fragment.Type.CONTROL,
                Fragmenter.DEFAULT_FRAGMENT_INDEX,
                prependByte(fragmentRequest.getPayload(), fragmentRequest.getHeader())
        ));
    }

    /**
     * Returns a fragment using the given data chunk.
     * <p>
     *
     * @param data raw data to create the fragment from
     * @return a plain fragment
     * @throws IllegalArgumentException when fragment is too large (i.e. data array length is larger than max payload length)
     */
    public Fragment parseFragment(byte[] data) {
        if (data.length > maxPayloadLength) {
            throw new IllegalArgumentException(MessageStrings.decodeKeyed("", '+', '\u0001') + maxPayloadLength
                    + MessageStrings.decodeKeyed("", '\u0082', '\u0004') + data.length);
        }
        return new Fragment(
                Fragment.Type.fromHeader(data[0]),
                (byte) (data[0] & 0x1f),
                data.length > 1 ? Arrays.copyOfRange(data, 1, data.length) : new byte[0]
        );
    }

    /**
     * Split the data into a list of chunks
     * <p>
     *
     * @param data          data to be split
     * @param fragmentLimit maximum fragment length (for one chunk)
     * @return list of chunks which have at most fragmentLimit bytes
     * @throws IllegalStateException on logic error
     */
    private List<byte[]> splitIntoChunks(byte[] data, int fragmentLimit) {
        List<byte[]> chunks = new ArrayList<>();
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        while (bis.available() > 0) {
            final byte[] chunk = new byte[Math.min(fragmentLimit, bis.available())];
            if (bis.read(chunk, 0, chunk.length) == chunk.length) {
                chunks.add(chunk);
            } else  {
                throw new IllegalStateException(MessageStrings.decodeKeyed("", ' ', '\u0005'));
            }
        }
        return chunks;
    }

    private static byte[] prependByte(byte[] message, byte b) {
        byte[] outputBytes;
        if(message == null) return new byte[]{ b };
        int arrayLength = message.length;
        outputBytes = new byte[arrayLength + 1];
        System.arraycopy(message, 0, outputBytes, 1, arrayLength);
        outputBytes[0] = b;
        return outputBytes;
    }

    public int getMaxPayloadLength() {
        return maxPayloadLength;
    }

}
