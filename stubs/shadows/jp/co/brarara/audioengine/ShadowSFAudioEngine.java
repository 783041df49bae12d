package jp.co.brarara.audioengine;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the native library "sfaudioengine" behind {@link SFAudioEngine} (a Robolectric
 * shadow, registered in robolectric.properties). It replaces the class's static initializer, which
 * loads that library, and the natives that the app reaches.
 *
 * Conferences hold streams; every 20 ms a conference's clock thread mixes what its running streams
 * bring in (direction IN: microphone PCM from SFAudioAdapter, packets from the network, a WAV being
 * played) and hands each stream that takes out (direction OUT: the speaker's PCM for
 * SFAudioAdapter, RTP to the network, a WAV being recorded) the mix of the others. The network
 * speaks PCMU (G.711 u-law, payload type 0, 8 kHz, 20 ms) over RTP/UDP and sends DTMF as RFC 4733
 * events. Audio inside is 16-bit mono at 8 kHz. SRTP is not supported.
 */
@Implements(value = SFAudioEngine.class, isInAndroidSdk = false)
public class ShadowSFAudioEngine {

    private static final String TAG = "SFAudioEngine(stand-in)";

    /** Samples in one 20 ms frame at 8 kHz. */
    private static final int FRAME = 160;
    private static final int RATE = 8000;

    private static final int TYPE_INVALID = -1;
    private static final int TYPE_NETWORK = 0;
    private static final int TYPE_DEVICE = 1;
    private static final int TYPE_FILE = 2;

    private static final int DIR_IN = 1;
    private static final int DIR_OUT = 2;

    private static final int STATE_IDLE = 0;
    private static final int STATE_SETUP = 1;
    private static final int STATE_RUNNING = 2;

    private static final int PT_PCMU = 0;
    private static final int PT_DTMF = 101;
    private static final String DTMF_DIGITS = "0123456789*#ABCD";
    /** Ticks (20 ms) a digit lasts, and ticks of audio between two digits. */
    private static final int DTMF_TICKS = 5;
    private static final int DTMF_GAP = 3;

    /** The audio devices this engine offers (microphone, speaker, receiver): id and direction. */
    private static final int[] DEVICE_IDS = {2, SFConfig.AUDIO_DEVICE_SPEAKER_ID, SFConfig.AUDIO_DEVICE_EAR_SPEAKER_ID};
    private static final int[] DEVICE_DIRS = {DIR_IN, DIR_OUT, DIR_OUT};

    @RealObject
    private SFAudioEngine realEngine;

    private final Object lock = new Object();
    private final Map<Integer, Conference> conferences = new LinkedHashMap<>();
    private int lastId = 0;
    private boolean initialized = false;
    private final int[] deviceIds = new int[4];
    private final int[] sampleRates = {RATE, RATE, RATE, RATE};

    /** Microphone PCM written by SFAudioAdapter, and speaker PCM it reads, both at 8 kHz. */
    private final Pcm mic = new Pcm(FRAME * 10);
    private final Pcm speaker = new Pcm(FRAME * 10);

    private static final class Conference {
        final int id;
        final List<Stream> streams = new ArrayList<>();
        Thread clock;

        Conference(int id) {
            this.id = id;
        }
    }

    private static final class Stream {
        final int conf;
        final int id;
        int type = TYPE_INVALID;
        int dir;
        volatile int state = STATE_IDLE;
        int mute;
        boolean echoCanceller;
        byte[] echoConfig = new byte[0];
        String capability;

        // network
        DatagramSocket socket;
        InetSocketAddress remote;
        int pt = PT_PCMU;
        int seq;
        int timestamp;
        int ssrc;
        boolean first = true;
        final Pcm received = new Pcm(FRAME * 10);
        final StringBuilder dtmfQueue = new StringBuilder();
        int dtmfEvent = -1;
        int dtmfStart;
        int dtmfTicks;
        int dtmfGap;

        // file
        String fileName;
        boolean repeat;
        InputStream in;
        int fileRate;
        int fileChannels;
        long left;
        RandomAccessFile out;
        long written;

        Stream(int conf, int id) {
            this.conf = conf;
            this.id = id;
        }
    }

    /** A bounded FIFO of 16-bit samples; the oldest samples are dropped when it is full. */
    private static final class Pcm {
        private final short[] buf;
        private int len;

        Pcm(int capacity) {
            buf = new short[capacity];
        }

        synchronized void put(short[] s, int n) {
            int from = Math.max(0, n - buf.length);
            n -= from;
            int drop = len + n - buf.length;
            if (drop > 0) {
                System.arraycopy(buf, drop, buf, 0, len - drop);
                len -= drop;
            }
            System.arraycopy(s, from, buf, len, n);
            len += n;
            notifyAll();
        }

        synchronized int take(short[] d, int n) {
            n = Math.min(n, len);
            System.arraycopy(buf, 0, d, 0, n);
            System.arraycopy(buf, n, buf, 0, len - n);
            len -= n;
            notifyAll();
            return n;
        }

        /** Takes one whole frame, or nothing while less than a frame is queued. */
        synchronized short[] frame() {
            if (len < FRAME) {
                return null;
            }
            short[] f = new short[FRAME];
            take(f, FRAME);
            return f;
        }

        synchronized void clear() {
            len = 0;
            notifyAll();
        }

        /** Waits (at most ms) until no more than max samples are queued. */
        synchronized void awaitRoom(int max, long ms) {
            long end = System.currentTimeMillis() + ms;
            long now;
            while (len > max && (now = System.currentTimeMillis()) < end) {
                try {
                    wait(end - now);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Replaces the static initializer: no library is loaded, the singleton is built as there. */
    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(SFAudioEngine.class, "SFAE_AUDIOMODE_DEFAULT",
                SFAudioEngine.AudioMode.SFAE_AUDIOMODE_JAVA);
        ReflectionHelpers.setStaticField(SFAudioEngine.class, "theInstance",
                ReflectionHelpers.callConstructor(SFAudioEngine.class));
    }

    /* ---------------- engine ---------------- */

    /** Audio devices are SFAudioAdapter's: PCM comes and goes through write_pcmdata/read_pcmdata. */
    @Implementation
    protected void SFAEEnableJavaAudio(int mode) {
    }

    /** This engine writes no log files. */
    @Implementation
    protected void SFAESetLogFilePath(String path) {
    }

    @Implementation
    protected int SFAEInitialize() {
        synchronized (lock) {
            if (initialized) {
                return SFAudioEngine.SFAE_RESULT_ALREADY_INITIALIZED;
            }
            initialized = true;
            return SFAudioEngine.SFAE_RESULT_SUCCESSFUL;
        }
    }

    @Implementation
    protected void SFAECleanup() {
        synchronized (lock) {
            for (Integer id : new ArrayList<>(conferences.keySet())) {
                deleteConference(id);
            }
            mic.clear();
            speaker.clear();
            initialized = false;
        }
    }

    @Implementation
    protected int SFAEGetBaseSamplingRate() {
        return RATE;
    }

    /** Answers the codec's index, or SFAE_RESULT_UNSUPPORTED for a codec this engine cannot do. */
    @Implementation
    protected int SFAEFindCodec(String name) {
        return "PCMU".equalsIgnoreCase(name) ? 0 : SFAudioEngine.SFAE_RESULT_UNSUPPORTED;
    }

    @Implementation
    protected int SFAEGetAudioDeviceCount() {
        return DEVICE_IDS.length;
    }

    @Implementation
    protected int SFAEGetAudioDeviceId(int index) {
        return (index >= 0 && index < DEVICE_IDS.length) ? DEVICE_IDS[index] : SFAudioEngine.SFAE_INVALID_ID;
    }

    @Implementation
    protected int SFAEGetAudioDeviceCapability(int index) {
        return (index >= 0 && index < DEVICE_DIRS.length) ? DEVICE_DIRS[index] : 0;
    }

    /* ---------------- conferences and streams ---------------- */

    @Implementation
    protected int SFAECreateConference(int[] out_pConferenceId) {
        synchronized (lock) {
            if (!initialized) {
                return SFAudioEngine.SFAE_RESULT_INVALID_STATE;
            }
            Conference c = new Conference(++lastId);
            conferences.put(c.id, c);
            out_pConferenceId[0] = c.id;
            return SFAudioEngine.SFAE_RESULT_SUCCESSFUL;
        }
    }

    @Implementation
    protected void SFAEDeleteConference(int uConferenceId) {
        synchronized (lock) {
            deleteConference(uConferenceId);
        }
    }

    @Implementation
    protected int SFAECreateStream(int uConferenceId, int[] out_pStreamId) {
        synchronized (lock) {
            Conference c = conferences.get(uConferenceId);
            if (c == null) {
                return SFAudioEngine.SFAE_RESULT_INVALID_PARAM;
            }
            Stream s = new Stream(c.id, ++lastId);
            c.streams.add(s);
            out_pStreamId[0] = s.id;
            return SFAudioEngine.SFAE_RESULT_SUCCESSFUL;
        }
    }

    @Implementation
    protected void SFAEDeleteStream(int uConferenceId, int uStreamId) {
        synchronized (lock) {
            Stream s = find(uConferenceId, uStreamId);
            if (s != null) {
                release(s);
                conferences.get(uConferenceId).streams.remove(s);
            }
        }
    }

    @Implementation
    protected void SFAEStopStream(int uConferenceId, int uStreamId) {
        synchronized (lock) {
            Stream s = find(uConferenceId, uStreamId);
            if (s != null) {
                stop(s);
            }
        }
    }

    @Implementation
    protected boolean SFAEIsIdle(int uConferenceId, int uStreamId) {
        synchronized (lock) {
            Stream s = find(uConferenceId, uStreamId);
            return s == null || s.state == STATE_IDLE;
        }
    }

    @Implementation
    protected boolean SFAEIsRunning(int uConferenceId, int uStreamId) {
        synchronized (lock) {
            Stream s = find(uConferenceId, uStreamId);
            return s != null && s.state == STATE_RUNNING;
        }
    }

    @Implementation
    protected int SFAEGetStreamType(int uConferenceId, int uStreamId) {
        synchronized (lock) {
            Stream s = find(uConferenceId, uStreamId);
            return s == null ? TYPE_INVALID : s.type;
        }
    }

    @Implementation
    protected int SFAEGetDataDirection(int uConferenceId, int uStreamId, int[] out_pDirection) {
        synchronized (lock) {
            Stream s = find(uConferenceId, uStreamId);
            if (s == null) {
                return SFAudioEngine.SFAE_RESULT_INVALID_PARAM;
            }
            out_pDirection[0] = s.dir;
            return SFAudioEngine.SFAE_RESULT_SUCCESSFUL;
        }
    }

    /** A muted stream (uMute non-zero) brings silence in, or takes silence out. */
    @Implementation
    protected int SFAESetMute(int uConferenceId, int uStreamId, int uMute) {
        synchronized (lock) {
            Stream s = find(uConferenceId, uStreamId);
            if (s == null) {
                return SFAudioEngine.SFAE_RESULT_INVALID_PARAM;
            }
            s.mute = uMute;
            return SFAudioEngine.SFAE_RESULT_SUCCESSFUL;
        }
    }

    @Implementation
    protected int SFAEGetMute(int uConferenceId, int uStreamId, int[] out_pMute) {
        synchronized (lock) {
            Stream s = find(uConferenceId, uStreamId);
            if (s == null) {
                return SFAudioEngine.SFAE_RESULT_INVALID_PARAM;
            }
            out_pMute[0] = s.mute;
            return SFAudioEngine.SFAE_RESULT_SUCCESSFUL;
        }
    }

    @Implementation
    protected int SFAESetCapabilityString(int uConferenceId, int uStreamId, String capability) {
        synchronized (lock) {
            Stream s = find(uConferenceId, uStreamId);
            if (s == null) {
                return SFAudioEngine.SFAE_RESULT_INVALID_PARAM;
            }
            s.capability = capability;
            return SFAudioEngine.SFAE_RESULT_SUCCESSFUL;
        }
    }

    /* ---------------- crypto (SRTP is not supported) and echo canceller ---------------- */

    @Implementation
    protected int SFAESetCryptoType(int uConferenceId, int uStreamId, int cryptoType) {
        synchronized (lock) {
            if (find(uConferenceId, uStreamId) == null) {
                return SFAudioEngine.SFAE_RESULT_INVALID_PARAM;
            }
            return (cryptoType == SFAudioEngine.CryptoType.SFAE_CRYPTO_TYPE_NONE.getValue())
                    ? SFAudioEngine.SFAE_RESULT_SUCCESSFUL : SFAudioEngine.SFAE_RESULT_UNSUPPORTED;
        }
    }

    @Implementation
    protected int SFAEGetEncryptKey(int uConferenceId, int uStreamId, String[] out_pEncryptKey) {
        return SFAudioEngine.SFAE_RESULT_UNSUPPORTED;
    }

    @Implementation
    protected int SFAESetDecryptKey(int uConferenceId, int uStreamId, String encryptKey) {
        return SFAudioEngine.SFAE_RESULT_UNSUPPORTED;
    }

    @Implementation
    protected int SFAEEnableEchoCanceller(int uConferenceId, int uStreamId, boolean enable) {
        synchronized (lock) {
            Stream s = find(uConferenceId, uStreamId);
            if (s == null) {
                return SFAudioEngine.SFAE_RESULT_INVALID_PARAM;
            }
            s.echoCanceller = enable;
            return SFAudioEngine.SFAE_RESULT_SUCCESSFUL;
        }
    }

    @Implementation
    protected int SFAESetEchoCancellerConfig(int uConferenceId, int uStreamId, int offset, byte[] value) {
        synchronized (lock) {
            Stream s = find(uConferenceId, uStreamId);
            if (s == null || value == null || offset < 0) {
                return SFAudioEngine.SFAE_RESULT_INVALID_PARAM;
            }
            if (s.echoConfig.length < offset + value.length) {
                s.echoConfig = java.util.Arrays.copyOf(s.echoConfig, offset + value.length);
            }
            System.arraycopy(value, 0, s.echoConfig, offset, value.length);
            return SFAudioEngine.SFAE_RESULT_SUCCESSFUL;
        }
    }

    /* ---------------- network streams ---------------- */

    /** Binds the UDP socket on the local address and port and starts receiving. Only RTP is done. */
    @Implementation
    protected int SFAESetupNetworkStream(int uConferenceId, int uStreamId, int streamDirection,
                                         int profile, int proto, String pszAddress, int port) {
        synchronized (lock) {
            Stream s = find(uConferenceId, uStreamId);
            if (s == null || s.state == STATE_RUNNING) {
                return s == null ? SFAudioEngine.SFAE_RESULT_INVALID_PARAM : SFAudioEngine.SFAE_RESULT_INVALID_STATE;
            }
            if (profile != SFAudioEngine.Profile.SFAE_PROFILE_RTP.getValue()) {
                return SFAudioEngine.SFAE_RESULT_UNSUPPORTED;
            }
            release(s);
            try {
                s.socket = new DatagramSocket(new InetSocketAddress(pszAddress, port));
            } catch (IOException | IllegalArgumentException e) {
                Log.e(TAG, "bind " + pszAddress + ":" + port + " failed: " + e);
                return SFAudioEngine.SFAE_RESULT_NETWORK_ERROR;
            }
            s.type = TYPE_NETWORK;
            s.dir = streamDirection;
            s.state = STATE_SETUP;
            s.ssrc = new Random().nextInt();
            s.seq = s.ssrc >>> 16;
            final Stream stream = s;
            final DatagramSocket socket = s.socket;
            Thread t = new Thread(() -> receive(stream, socket), "SFAE RTP receive " + s.id);
            t.setDaemon(true);
            t.start();
            return SFAudioEngine.SFAE_RESULT_SUCCESSFUL;
        }
    }

    /** Starts sending to the remote address and port (the local port was bound at setup). */
    @Implementation
    protected int SFAEStartNetworkStream(int uConferenceId, int uStreamId, String pszRemoteAddress,
                                         int remotePort, int localPort) {
        synchronized (lock) {
            Stream s = find(uConferenceId, uStreamId);
            if (s == null || s.type != TYPE_NETWORK || s.state == STATE_IDLE) {
                return SFAudioEngine.SFAE_RESULT_INVALID_STATE;
            }
            try {
                s.remote = new InetSocketAddress(InetAddress.getByName(pszRemoteAddress), remotePort);
            } catch (IOException | IllegalArgumentException e) {
                return SFAudioEngine.SFAE_RESULT_INVALID_PARAM;
            }
            s.received.clear();
            s.first = true;
            s.state = STATE_RUNNING;
            startClock(conferences.get(uConferenceId));
            return SFAudioEngine.SFAE_RESULT_SUCCESSFUL;
        }
    }

    @Implementation
    protected int SFAESetupCodec(int uConferenceId, int uStreamId, int payloadType, int bitRate, int quality) {
        synchronized (lock) {
            Stream s = find(uConferenceId, uStreamId);
            if (s == null) {
                return SFAudioEngine.SFAE_RESULT_INVALID_PARAM;
            }
            if (payloadType != PT_PCMU) {
                return SFAudioEngine.SFAE_RESULT_UNSUPPORTED;
            }
            s.pt = payloadType;
            return SFAudioEngine.SFAE_RESULT_SUCCESSFUL;
        }
    }

    /** Queues a digit; the clock sends it as RFC 4733 events on the running network stream. */
    @Implementation
    protected int SFAEPutDtmf(int uStreamId, byte tone) {
        char digit = Character.toUpperCase((char) tone);
        if (DTMF_DIGITS.indexOf(digit) < 0) {
            return SFAudioEngine.SFAE_RESULT_INVALID_PARAM;
        }
        synchronized (lock) {
            for (Conference c : conferences.values()) {
                for (Stream s : c.streams) {
                    if (s.id == uStreamId) {
                        if (s.type != TYPE_NETWORK || s.state != STATE_RUNNING || (s.dir & DIR_OUT) == 0) {
                            return SFAudioEngine.SFAE_RESULT_INVALID_STATE;
                        }
                        s.dtmfQueue.append(digit);
                        return SFAudioEngine.SFAE_RESULT_SUCCESSFUL;
                    }
                }
            }
        }
        return SFAudioEngine.SFAE_RESULT_INVALID_PARAM;
    }

    private void receive(Stream s, DatagramSocket socket) {
        byte[] b = new byte[2048];
        DatagramPacket p = new DatagramPacket(b, b.length);
        while (!socket.isClosed()) {
            try {
                p.setLength(b.length);
                socket.receive(p);
            } catch (IOException e) {
                break;
            }
            int n = p.getLength();
            if (n < 12 || (b[0] & 0xC0) != 0x80 || (b[1] & 0x7F) != s.pt || s.state != STATE_RUNNING) {
                continue;
            }
            int off = 12 + (b[0] & 0x0F) * 4;
            if ((b[0] & 0x10) != 0 && off + 4 <= n) {
                off += 4 + (((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF)) * 4;
            }
            if ((b[0] & 0x20) != 0) {
                n -= b[n - 1] & 0xFF;
            }
            if (off >= n) {
                continue;
            }
            short[] pcm = new short[n - off];
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = ulawToLinear(b[off + i]);
            }
            s.received.put(pcm, pcm.length);
        }
    }

    /* ---------------- device streams ---------------- */

    @Implementation
    protected int SFAESetupDeviceStream(int uConferenceId, int uStreamId, int streamDirection, int uDeviceId) {
        synchronized (lock) {
            Stream s = find(uConferenceId, uStreamId);
            if (s == null || (streamDirection != DIR_IN && streamDirection != DIR_OUT)) {
                return SFAudioEngine.SFAE_RESULT_INVALID_PARAM;
            }
            s.type = TYPE_DEVICE;
            s.dir = streamDirection;
            if (s.state == STATE_IDLE) {
                s.state = STATE_SETUP;
            }
            deviceIds[streamDirection] = uDeviceId;
            return SFAudioEngine.SFAE_RESULT_SUCCESSFUL;
        }
    }

    @Implementation
    protected int SFAEStartDeviceStream(int uConferenceId, int uStreamId) {
        synchronized (lock) {
            Stream s = find(uConferenceId, uStreamId);
            if (s == null || s.type != TYPE_DEVICE || s.state == STATE_IDLE) {
                return SFAudioEngine.SFAE_RESULT_INVALID_STATE;
            }
            (s.dir == DIR_IN ? mic : speaker).clear();
            s.state = STATE_RUNNING;
            startClock(conferences.get(uConferenceId));
            return SFAudioEngine.SFAE_RESULT_SUCCESSFUL;
        }
    }

    @Implementation
    protected int get_deviceid(int streamType) {
        synchronized (lock) {
            return (streamType >= 0 && streamType < deviceIds.length) ? deviceIds[streamType] : 0;
        }
    }

    @Implementation
    protected int set_sample_rate(int streamType, int sampleRate) {
        synchronized (lock) {
            if (streamType < 0 || streamType >= sampleRates.length || sampleRate <= 0) {
                return SFAudioEngine.SFAE_RESULT_INVALID_PARAM;
            }
            sampleRates[streamType] = sampleRate;
            return SFAudioEngine.SFAE_RESULT_SUCCESSFUL;
        }
    }

    /**
     * Microphone PCM from SFAudioAdapter's capture thread. It waits while more than three frames
     * are queued, so the capture keeps the pace of the conference clock.
     */
    @Implementation
    protected void write_pcmdata(byte[] pData, int uBufferSize) {
        int rate;
        synchronized (lock) {
            rate = sampleRates[DIR_IN];
        }
        short[] pcm = new short[uBufferSize / 2];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) ((pData[2 * i] & 0xFF) | (pData[2 * i + 1] << 8));
        }
        pcm = resample(pcm, pcm.length, rate, RATE);
        mic.awaitRoom(FRAME * 3, 100);
        mic.put(pcm, pcm.length);
    }

    /** Speaker PCM for SFAudioAdapter's playback thread; 0 when nothing is queued. */
    @Implementation
    protected int read_pcmdata(byte[] pData, int uBufferSize) {
        int rate;
        synchronized (lock) {
            rate = sampleRates[DIR_OUT];
        }
        short[] pcm = new short[(int) ((long) (uBufferSize / 2) * RATE / rate)];
        int n = speaker.take(pcm, pcm.length);
        if (n == 0) {
            return 0;
        }
        pcm = resample(pcm, n, RATE, rate);
        int count = Math.min(pcm.length, uBufferSize / 2);
        for (int i = 0; i < count; i++) {
            pData[2 * i] = (byte) pcm[i];
            pData[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        return count * 2;
    }

    /* ---------------- file streams ---------------- */

    /** IN plays a 16-bit PCM WAV file into the conference; OUT records it into a WAV file. */
    @Implementation
    protected int SFAESetupFileStream(int uConferenceId, int uStreamId, int streamDirection,
                                      String pszFileName, byte[] encrypt_key, int play, int bRepeat) {
        synchronized (lock) {
            Stream s = find(uConferenceId, uStreamId);
            if (s == null || pszFileName == null || (streamDirection != DIR_IN && streamDirection != DIR_OUT)) {
                return SFAudioEngine.SFAE_RESULT_INVALID_PARAM;
            }
            if (s.state == STATE_RUNNING) {
                return SFAudioEngine.SFAE_RESULT_INVALID_STATE;
            }
            release(s);
            s.fileName = pszFileName;
            s.repeat = bRepeat != 0;
            if (streamDirection == DIR_IN) {
                try {
                    openWave(s);
                } catch (FileNotFoundException e) {
                    return SFAudioEngine.SFAE_RESULT_FILE_NOT_FOUND;
                } catch (IOException e) {
                    Log.e(TAG, "cannot play " + pszFileName + ": " + e);
                    return SFAudioEngine.SFAE_RESULT_FORMAT_ERROR;
                }
            } else {
                try {
                    s.out = new RandomAccessFile(pszFileName, "rw");
                    s.out.setLength(0);
                    s.out.write(waveHeader(0));
                    s.written = 0;
                } catch (IOException e) {
                    Log.e(TAG, "cannot record " + pszFileName + ": " + e);
                    closeQuietly(s);
                    return SFAudioEngine.SFAE_RESULT_FILE_WRITE_ERROR;
                }
            }
            s.type = TYPE_FILE;
            s.dir = streamDirection;
            s.state = STATE_SETUP;
            return SFAudioEngine.SFAE_RESULT_SUCCESSFUL;
        }
    }

    @Implementation
    protected int SFAEStartFileStream(int uConferenceId, int uStreamId) {
        synchronized (lock) {
            Stream s = find(uConferenceId, uStreamId);
            if (s == null || s.type != TYPE_FILE || s.state != STATE_SETUP || (s.in == null && s.out == null)) {
                return SFAudioEngine.SFAE_RESULT_INVALID_STATE;
            }
            s.state = STATE_RUNNING;
            startClock(conferences.get(uConferenceId));
            return SFAudioEngine.SFAE_RESULT_SUCCESSFUL;
        }
    }

    /** Opens the WAV to play and positions it at its samples. */
    private static void openWave(Stream s) throws IOException {
        closeQuietly(s);
        InputStream in = new BufferedInputStream(new FileInputStream(s.fileName));
        try {
            byte[] h = new byte[12];
            readFully(in, h, 12);
            if (!"RIFF".equals(new String(h, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(h, 8, 4, "US-ASCII"))) {
                throw new IOException("not a RIFF/WAVE file");
            }
            int format = 0;
            int bits = 0;
            while (true) {
                readFully(in, h, 8);
                String id = new String(h, 0, 4, "US-ASCII");
                long len = le(h, 4, 4) & 0xFFFFFFFFL;
                if ("data".equals(id)) {
                    if (format != 1 || bits != 16 || s.fileChannels < 1 || s.fileRate < 1) {
                        throw new IOException("not 16-bit PCM");
                    }
                    s.left = len;
                    s.in = in;
                    return;
                }
                byte[] body = new byte[(int) (len + (len & 1))];
                readFully(in, body, body.length);
                if ("fmt ".equals(id) && len >= 16) {
                    format = le(body, 0, 2);
                    s.fileChannels = le(body, 2, 2);
                    s.fileRate = le(body, 4, 4);
                    bits = le(body, 14, 2);
                }
            }
        } catch (IOException e) {
            in.close();
            throw e;
        }
    }

    /** Reads the next 20 ms of the WAV as 8 kHz mono; null at its end. */
    private static short[] readWave(Stream s) throws IOException {
        int frames = (int) ((long) FRAME * s.fileRate / RATE);
        int size = (int) Math.min((long) frames * s.fileChannels * 2, s.left);
        if (size < s.fileChannels * 2) {
            return null;
        }
        byte[] b = new byte[size];
        int n = 0;
        while (n < size) {
            int r = s.in.read(b, n, size - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        s.left = (n < size) ? 0 : s.left - n;
        short[] pcm = new short[frames];
        int count = n / (2 * s.fileChannels);
        for (int i = 0; i < count; i++) {
            int sum = 0;
            for (int c = 0; c < s.fileChannels; c++) {
                int k = (i * s.fileChannels + c) * 2;
                sum += (short) ((b[k] & 0xFF) | (b[k + 1] << 8));
            }
            pcm[i] = (short) (sum / s.fileChannels);
        }
        short[] f = resample(pcm, frames, s.fileRate, RATE);
        return f.length == FRAME ? f : java.util.Arrays.copyOf(f, FRAME);
    }

    private static byte[] waveHeader(long dataSize) {
        byte[] h = new byte[44];
        System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
        putLe(h, 4, 4, 36 + dataSize);
        System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
        putLe(h, 16, 4, 16);
        putLe(h, 20, 2, 1);
        putLe(h, 22, 2, 1);
        putLe(h, 24, 4, RATE);
        putLe(h, 28, 4, RATE * 2);
        putLe(h, 32, 2, 2);
        putLe(h, 34, 2, 16);
        System.arraycopy("data".getBytes(), 0, h, 36, 4);
        putLe(h, 40, 4, dataSize);
        return h;
    }

    /** Completes the recording's WAV header and closes the files of a stream. */
    private static void closeFile(Stream s) throws IOException {
        if (s.out != null) {
            RandomAccessFile out = s.out;
            s.out = null;
            try {
                out.seek(0);
                out.write(waveHeader(s.written));
            } finally {
                out.close();
            }
        }
        if (s.in != null) {
            InputStream in = s.in;
            s.in = null;
            in.close();
        }
    }

    private static void closeQuietly(Stream s) {
        try {
            closeFile(s);
        } catch (IOException e) {
            Log.e(TAG, "close: " + e);
        }
    }

    /* ---------------- the conference clock ---------------- */

    private void startClock(final Conference c) {
        if (c.clock != null) {
            return;
        }
        c.clock = new Thread(() -> runClock(c), "SFAE conference " + c.id);
        c.clock.setDaemon(true);
        c.clock.start();
    }

    private void runClock(Conference c) {
        long next = System.nanoTime();
        while (true) {
            next += 20_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    // the state below decides whether to go on
                }
            } else if (wait < -200_000_000L) {
                next = System.nanoTime();
            }
            List<Runnable> callbacks = new ArrayList<>();
            synchronized (lock) {
                if (c.clock != Thread.currentThread()) {
                    return;
                }
                boolean running = false;
                for (Stream s : c.streams) {
                    running |= s.state == STATE_RUNNING;
                }
                if (!running) {
                    c.clock = null;
                    return;
                }
                tick(c, callbacks);
            }
            // Callbacks run outside the lock: the Java side may call back into the engine.
            for (Runnable r : callbacks) {
                r.run();
            }
        }
    }

    /** One 20 ms step: pull a frame from every source, push the mix of the others to every sink. */
    private void tick(Conference c, List<Runnable> callbacks) {
        List<Stream> streams = new ArrayList<>(c.streams);
        short[][] in = new short[streams.size()][];
        for (int i = 0; i < streams.size(); i++) {
            Stream s = streams.get(i);
            if (s.state != STATE_RUNNING || (s.dir & DIR_IN) == 0) {
                continue;
            }
            if (s.type == TYPE_DEVICE) {
                in[i] = mic.frame();
            } else if (s.type == TYPE_NETWORK) {
                in[i] = s.received.frame();
            } else if (s.type == TYPE_FILE) {
                in[i] = playFrame(s, callbacks);
            }
            if (s.mute != 0) {
                in[i] = null;
            }
        }
        for (int i = 0; i < streams.size(); i++) {
            Stream s = streams.get(i);
            if (s.state != STATE_RUNNING || (s.dir & DIR_OUT) == 0) {
                continue;
            }
            short[] mix = new short[FRAME];
            if (s.mute == 0) {
                for (int k = 0; k < FRAME; k++) {
                    int sum = 0;
                    for (int j = 0; j < in.length; j++) {
                        if (j != i && in[j] != null) {
                            sum += in[j][k];
                        }
                    }
                    mix[k] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
                }
            }
            if (s.type == TYPE_DEVICE) {
                speaker.put(mix, FRAME);
            } else if (s.type == TYPE_NETWORK) {
                send(s, mix);
            } else if (s.type == TYPE_FILE) {
                record(s, mix, callbacks);
            }
        }
    }

    private short[] playFrame(Stream s, List<Runnable> callbacks) {
        try {
            short[] f = readWave(s);
            if (f == null && s.repeat) {
                openWave(s);
                f = readWave(s);
            }
            if (f != null) {
                return f;
            }
            closeFile(s);
            s.state = STATE_IDLE;
            final int conf = s.conf;
            final int id = s.id;
            callbacks.add(() -> callback("onPlayFileComplete", conf, id));
        } catch (IOException e) {
            Log.e(TAG, "read " + s.fileName + ": " + e);
            fail(s, SFAudioEngine.SFAE_RESULT_FILE_READ_ERROR, callbacks);
        }
        return null;
    }

    private void record(Stream s, short[] mix, List<Runnable> callbacks) {
        byte[] b = new byte[FRAME * 2];
        for (int k = 0; k < FRAME; k++) {
            b[2 * k] = (byte) mix[k];
            b[2 * k + 1] = (byte) (mix[k] >> 8);
        }
        try {
            s.out.write(b);
            s.written += b.length;
        } catch (IOException e) {
            Log.e(TAG, "write " + s.fileName + ": " + e);
            fail(s, SFAudioEngine.SFAE_RESULT_FILE_WRITE_ERROR, callbacks);
        }
    }

    private void fail(Stream s, final int error, List<Runnable> callbacks) {
        closeQuietly(s);
        s.state = STATE_IDLE;
        final int conf = s.conf;
        final int id = s.id;
        callbacks.add(() -> callback("onErrorNotify", conf, id, error));
    }

    /** Sends one RTP packet: PCMU audio, or an RFC 4733 event while a digit is being sent. */
    private void send(Stream s, short[] mix) {
        int ts = s.timestamp;
        s.timestamp += FRAME;
        if (s.remote == null) {
            return;
        }
        byte[] payload;
        int pt = s.pt;
        boolean marker = s.first;
        int eventTs = ts;
        if (s.dtmfEvent < 0 && --s.dtmfGap < 0 && s.dtmfQueue.length() > 0) {
            s.dtmfEvent = DTMF_DIGITS.indexOf(s.dtmfQueue.charAt(0));
            s.dtmfQueue.deleteCharAt(0);
            s.dtmfStart = ts;
            s.dtmfTicks = 0;
            marker = true;
        }
        if (s.dtmfEvent >= 0) {
            s.dtmfTicks++;
            boolean end = s.dtmfTicks >= DTMF_TICKS;
            int duration = Math.min(s.dtmfTicks, DTMF_TICKS) * FRAME;
            payload = new byte[] {(byte) s.dtmfEvent, (byte) ((end ? 0x80 : 0) | 10),
                    (byte) (duration >> 8), (byte) duration};
            pt = PT_DTMF;
            eventTs = s.dtmfStart;
            if (s.dtmfTicks >= DTMF_TICKS + 2) {
                s.dtmfEvent = -1;
                s.dtmfGap = DTMF_GAP;
            }
        } else {
            payload = new byte[FRAME];
            for (int k = 0; k < FRAME; k++) {
                payload[k] = linearToUlaw(mix[k]);
            }
        }
        byte[] p = new byte[12 + payload.length];
        p[0] = (byte) 0x80;
        p[1] = (byte) ((marker ? 0x80 : 0) | pt);
        putBe(p, 2, 2, s.seq++);
        putBe(p, 4, 4, eventTs);
        putBe(p, 8, 4, s.ssrc);
        System.arraycopy(payload, 0, p, 12, payload.length);
        s.first = false;
        try {
            s.socket.send(new DatagramPacket(p, p.length, s.remote));
        } catch (IOException e) {
            Log.w(TAG, "send: " + e);
        }
    }

    private void callback(String method, int... args) {
        ClassParameter<?>[] params = new ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            params[i] = ClassParameter.from(int.class, args[i]);
        }
        ReflectionHelpers.callInstanceMethod(realEngine, method, params);
    }

    /* ---------------- helpers ---------------- */

    private Stream find(int conf, int id) {
        Conference c = conferences.get(conf);
        if (c != null) {
            for (Stream s : c.streams) {
                if (s.id == id) {
                    return s;
                }
            }
        }
        return null;
    }

    private void stop(Stream s) {
        if (s.state != STATE_RUNNING) {
            return;
        }
        s.state = STATE_SETUP;
        if (s.type == TYPE_NETWORK) {
            s.dtmfQueue.setLength(0);
            s.dtmfEvent = -1;
        } else if (s.type == TYPE_FILE) {
            closeQuietly(s);
            s.state = STATE_IDLE;
        }
    }

    private void release(Stream s) {
        stop(s);
        closeQuietly(s);
        if (s.socket != null) {
            s.socket.close();
            s.socket = null;
        }
        s.state = STATE_IDLE;
    }

    private void deleteConference(int id) {
        Conference c = conferences.remove(id);
        if (c != null) {
            for (Stream s : c.streams) {
                release(s);
            }
            c.clock = null;
        }
    }

    private static short[] resample(short[] s, int n, int from, int to) {
        if (from == to) {
            return n == s.length ? s : java.util.Arrays.copyOf(s, n);
        }
        short[] d = new short[(int) ((long) n * to / from)];
        for (int i = 0; i < d.length; i++) {
            d[i] = s[(int) ((long) i * from / to)];
        }
        return d;
    }

    private static void readFully(InputStream in, byte[] b, int len) throws IOException {
        int n = 0;
        while (n < len) {
            int r = in.read(b, n, len - n);
            if (r < 0) {
                throw new EOFException();
            }
            n += r;
        }
    }

    private static int le(byte[] b, int off, int len) {
        int v = 0;
        for (int i = len - 1; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xFF);
        }
        return v;
    }

    private static void putLe(byte[] b, int off, int len, long v) {
        for (int i = 0; i < len; i++) {
            b[off + i] = (byte) (v >> (8 * i));
        }
    }

    private static void putBe(byte[] b, int off, int len, long v) {
        for (int i = 0; i < len; i++) {
            b[off + i] = (byte) (v >> (8 * (len - 1 - i)));
        }
    }

    /** G.711 u-law encoding of one 16-bit sample. */
    private static byte linearToUlaw(short pcm) {
        int s = pcm;
        int sign = (s >> 8) & 0x80;
        if (sign != 0) {
            s = -s;
        }
        s = Math.min(s, 32635) + 0x84;
        int exp = 7;
        for (int mask = 0x4000; (s & mask) == 0 && exp > 0; mask >>= 1) {
            exp--;
        }
        return (byte) ~(sign | (exp << 4) | ((s >> (exp + 3)) & 0x0F));
    }

    /** G.711 u-law decoding of one byte. */
    private static short ulawToLinear(byte b) {
        int u = ~b & 0xFF;
        int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
        return (short) ((u & 0x80) != 0 ? 0x84 - t : t - 0x84);
    }
}
