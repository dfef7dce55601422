// Stand-in for the ijkplayer decoder (tv.danmaku.ijk.media.player.IjkMediaPlayer). It decodes nothing:
// it only learns a file's duration from the file's own header (the mvhd box of MP4/3GP/MOV files);
// other files have no known duration (0).
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class IjkMediaPlayer {

    public static final int IJK_LOG_DEBUG = 3;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    /** FourCC "RV32". */
    public static final int SDL_FCC_RV32 = 0x32335652;

    /** Loads the native libraries in the real player; nothing to load here. */
    public interface IjkLibLoader {
        void loadLibrary(String libName);
    }

    private Context context;
    private Uri uri;
    private String path;
    private long duration;
    private boolean started;

    public static void loadLibrariesOnce(IjkLibLoader loader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public static void native_setLogLevel(int level) {
    }

    /**
     * Every option is ignored here, unlike ijkplayer, which passes each one on to its native
     * player.
     */
    public void setOption(int category, String name, long value) {
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        this.context = context;
        this.uri = uri;
        this.path = null;
    }

    public void setDataSource(String path) {
        this.path = path;
        this.uri = null;
    }

    /**
     * Runs at once on the caller's thread and only reads the duration, with no prepared callback,
     * unlike ijkplayer, whose prepareAsync returns at once and prepares in the background.
     */
    public void prepareAsync() {
        InputStream in = null;
        try {
            in = open();
            duration = in == null ? 0 : readDuration(in);
        } catch (IOException | RuntimeException e) {
            duration = 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    private InputStream open() throws IOException {
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                return new FileInputStream(uri.getPath());
            }
            if ("content".equals(scheme) && context != null) {
                return context.getContentResolver().openInputStream(uri);
            }
            return null;
        }
        // Streams (a path with ://, or an http Uri above) get no duration here, though ijkplayer
        // can open and play them.
        return path == null || path.contains("://") ? null : new FileInputStream(path);
    }

    /**
     * Only sets the flag that isPlaying reads, and nothing plays, unlike ijkplayer, which starts
     * playback.
     */
    public void start() {
        started = true;
    }

    public void pause() {
        started = false;
    }

    public boolean isPlaying() {
        return started;
    }

    /** Duration in ms once prepared, 0 while unknown. */
    public long getDuration() {
        return duration;
    }

    public void release() {
        started = false;
        duration = 0;
        uri = null;
        path = null;
        context = null;
    }

    /**
     * Reads the duration in ms from the movie header box (moov/mvhd) of an ISO media stream;
     * 0 when the stream holds none.
     */
    public static long readDuration(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        long end = Long.MAX_VALUE;
        long pos = 0;
        try {
            while (pos + 8 <= end) {
                long size = in.readInt() & 0xFFFFFFFFL;
                int type = in.readInt();
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - pos;
                }
                if (size < header) {
                    return 0;
                }
                if (type == 0x6D6F6F76) { // "moov": walk its children
                    end = pos + size;
                    pos += header;
                    continue;
                }
                if (type == 0x6D766864) { // "mvhd"
                    int version = in.readUnsignedByte();
                    in.skipBytes(3);
                    long timescale;
                    long length;
                    if (version == 1) {
                        skipFully(in, 16);
                        timescale = in.readInt() & 0xFFFFFFFFL;
                        length = in.readLong();
                    } else {
                        skipFully(in, 8);
                        timescale = in.readInt() & 0xFFFFFFFFL;
                        length = in.readInt() & 0xFFFFFFFFL;
                    }
                    return timescale == 0 || length < 0 ? 0 : length * 1000 / timescale;
                }
                skipFully(in, size - header);
                pos += size;
            }
        } catch (EOFException e) {
            return 0;
        }
        return 0;
    }

    private static void skipFully(InputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            n -= skipped;
        }
    }
}
