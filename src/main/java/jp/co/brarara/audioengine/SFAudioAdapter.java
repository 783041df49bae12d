/*
 * Connects an IPcmStream to the Android audio framework. A playback thread pulls PCM from the
 * stream into an AudioTrack, and a capture thread pushes AudioRecord data into the stream.
 * startAudioStream picks a sample rate for each direction, either the one set explicitly or one
 * auto-detected from the stream's base rate and a fallback table, reports it to the stream, then
 * builds and starts the worker objects. The stop methods signal, join and release those workers.
 * Run level and sample rates are read when a worker is constructed, so changes to them apply only
 * to the next start.
 */
package jp.co.brarara.audioengine;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
* <p>概要:
* Android 向け音声信号処理クラス
* </p>
*/
public class SFAudioAdapter {
    //conmmon mode
    public static final int MODE_NORMAL = 1;
    /**
     * Run levels held in mRunLevel; they choose the playback buffer duration and whether the
     * playback thread preloads and waits when the stream is empty.
     */
    public static final int MODE_FAST = 2;
    public static final int MODE_FASTEST = 3;
    //MediaType
    public static final int WAVE_IN = 1;
    /**
     * The media types are used as bit flags in the start and stop methods, so WAVE_IN | WAVE_OUT
     * (3) addresses both directions.
     */
    public static final int WAVE_OUT = 2;
    
    /**
     * Only stores the collaborators; no audio resource is created until startAudioStream.
     */
    public SFAudioAdapter(Context context, AudioManager am,
                          SFAudioEngine.AudioMode audioMode,
                          IPcmStream pcmStream,
                          SFAudioEngine.CallbackListener listener) {
        Log.v(TAG, "SFAudioAdapter() API>=11" + " API:" + Build.VERSION.SDK_INT + " HONEYCOMB:" + Build.VERSION_CODES.HONEYCOMB);
        
        this.mAudioManager = am;
        this.mAudioMode = audioMode;
        this.mPcmStream = pcmStream;
        
        mCallbackListener = listener;
        
        mPlayback = null;
        mContext = context;
    }
    
    public int setSampleRate(int mediaType, int rate) {
        Log.v( TAG, "setSamleRate mediaType:" + mediaType + " rate:" + rate);
        
        // A rate is accepted only if the platform reports a positive minimum buffer size for it
        // with this adapter's mono 16-bit format.
        if (mediaType == WAVE_IN) {
            int bufferSize = AudioRecord.getMinBufferSize(rate, this.mChannelWaveIn, this.mAudioFormat);
            if (bufferSize <= 0) {
                Log.e( TAG, "Wave-in rate " + rate + " is invalid");
                return -1;
            }

            this.mWaveInSampleRate = rate;
            
            // An explicit rate turns auto-detection off for this direction, so later starts keep
            // this rate instead of probing the table.
            this.mAutoDetectWaveInSamplerate = false;
            
        } else if (mediaType == WAVE_OUT) {
            int bufferSize = AudioTrack.getMinBufferSize(rate, this.mChannelWaveOut, this.mAudioFormat);
            if (bufferSize <= 0) {
                Log.e(TAG, "Wave-out rate " + rate + " is invalid");
                return -1;
            }

            this.mWaveOutSampleRate = rate;
            
            this.mAutoDetectWaveOutSamplerate = false;

        } else {
            Log.e(TAG, "setSampleRate(mediaType=" + mediaType + ", rate=" + rate + ") is invalid");
            return -1;
        }
            
        // Returns the accepted rate on success and -1 for a rejected rate or an unknown media
        // type.
        return rate;
    }
    
    /**
     * Returns false for any mediaType other than WAVE_IN or WAVE_OUT, because neither branch sets
     * isValid.
     */
    private boolean isValidSamplerate( int mediaType, int samplerate )
    {
        boolean isValid = false;

        if ( mediaType == WAVE_IN )
        {
            if ( AudioRecord.getMinBufferSize(samplerate, this.mChannelWaveIn, this.mAudioFormat) > 0 )
            {
                isValid = true;
            }
        }
        else if ( mediaType == WAVE_OUT )
        {
            if ( AudioTrack.getMinBufferSize(samplerate, this.mChannelWaveOut, this.mAudioFormat) > 0 )
            {
                isValid = true;
            }
        }
        
        return isValid;
    }
    
    /**
     * The stream's base rate is used if the platform accepts it. Otherwise the code finds the
     * table row that starts with that rate and takes the first accepted rate among its
     * alternatives, left to right. It returns -1 when the base rate has no row or when no
     * alternative is accepted.
     */
    private int detectSamplerate( int mediaType )
    {
        int samplerate = mPcmStream.getBaseSampleRate();
        int detectedSamplerate = -1;
        
        if ( isValidSamplerate( mediaType, samplerate ) )
        {
            return samplerate;
        }
        
        int cnt;
        // Finds the row whose first column equals the base rate; cnt ends at
        // mDefaultSamplerateCount when there is no such row.
        for ( cnt = 0 ; cnt < mDefaultSamplerateCount ; ++cnt )
        {
            if ( mDefaultSamplerate[cnt][0] == samplerate )
            {
                break;
            }
        }
        
        if ( cnt < mDefaultSamplerateCount )
        {
            // Column 0 is the rate already rejected above, so probing starts at 1. Example: base
            // 44100 rejected for wave-out, so 22050 is tried, then 48000, and so on.
            for ( int i = 1 ; i < mDefaultSamplerateCount ; ++i )
            {
                if ( isValidSamplerate( mediaType, mDefaultSamplerate[cnt][i] ) )
                {
                    detectedSamplerate = mDefaultSamplerate[cnt][i];
                    break;
                }
            }
        }
        
        return detectedSamplerate;
    }
    
    public synchronized int startAudioStream(int mediaType) {

        Log.v(TAG, "startAudioStream mediaType=" + mediaType);
        
        // When both flags are passed and playback is already running, the call fails at once and
        // capture is not started either.
        if (mPlayback != null && (mediaType & WAVE_OUT) != 0) {
            Log.w(TAG, "fail to start wave-out because it already started");
            return -1;

        } else if (mCapture != null && (mediaType & WAVE_IN) != 0) {
            Log.w(TAG, "fail to start wave-in because other audio stream is activated");
            return -1;

        } else {
            Log.d( TAG, "_____________________________________________" );
            Log.d( TAG, "SFAE base sampling rate: " + mPcmStream.getBaseSampleRate() );
            
            // Java playback runs only in the modes where output is handled in Java; in other modes
            // the WAVE_OUT flag is ignored here and 0 is still returned.
            if (((mediaType & WAVE_OUT) != 0) &&
                (mAudioMode == SFAudioEngine.AudioMode.SFAE_AUDIOMODE_JAVA ||
                 mAudioMode == SFAudioEngine.AudioMode.SFAE_AUDIOMODE_I_NATIVE_O_JAVA)) {
                
                if( mAutoDetectWaveOutSamplerate )
                {
                    mWaveOutSampleRate = detectSamplerate( WAVE_OUT );
                    Log.d( TAG, "_____________________________________________" );
                    Log.i( TAG, "Auto dectect for wave-out samplerate:  " + mWaveOutSampleRate );
                }
                // The rate must be final in mWaveOutSampleRate before the Playback constructor
                // runs, because Playback copies it into a final field at construction.
                mPcmStream.setSampleRate(WAVE_OUT, mWaveOutSampleRate);
                Log.i( TAG,  "Set sample rate of wave in:  " + mWaveOutSampleRate );
                
                // start() blocks until the new thread has entered run, so the stream is live when
                // this method returns.
                mPlayback = new Playback();
                mPlayback.start();
            }
            
            // Java capture runs only in the modes where input is handled in Java.
            if (((mediaType & WAVE_IN) != 0) &&
                (mAudioMode == SFAudioEngine.AudioMode.SFAE_AUDIOMODE_JAVA ||
                 mAudioMode == SFAudioEngine.AudioMode.SFAE_AUDIOMODE_I_JAVA_O_NATIVE)) {
                
                if( mAutoDetectWaveInSamplerate )
                {
                    mWaveInSampleRate = detectSamplerate( WAVE_IN );
                    Log.d( TAG, "_____________________________________________" );
                    Log.i( TAG, "Auto dectect for wave-in samplerate:  " + mWaveInSampleRate );
                }
                mPcmStream.setSampleRate(WAVE_IN, mWaveInSampleRate);
                Log.i( TAG,  "Set sample rate of wave in:  " + mWaveInSampleRate );
                
                // Capture likewise fixes its sample rate from mWaveInSampleRate when it is
                // constructed.
                mCapture = new Capture();
                mCapture.start();
            }
        }
        
        return 0;
    }
    
    /**
     * Each worker is stopped (thread joined) before it is released, because the worker thread
     * still uses its AudioTrack or AudioRecord until it exits. The audio manager is reset to
     * MODE_NORMAL even when nothing was running.
     */
    public synchronized int stopAudioStream(int mediaType)
    {
        
        Log.v( TAG, "stopAudioStream mediaType=" + mediaType );
        
        if (mPlayback != null && (mediaType & WAVE_OUT) != 0)
        {
        	mPlayback.stop();
            mPlayback.release();
            mPlayback = null;
        }
        
        if (mCapture != null && (mediaType & WAVE_IN) != 0) {
        	mCapture.stop();
            mCapture.release();
            mCapture = null;
        }
        
        if (mAudioManager != null) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
        
        return 0;
    }
    
    /**
     * Stops capture only and, unlike the other stop methods, leaves the audio manager mode
     * unchanged.
     */
    public synchronized int stopAudioStreamCapture(int mediaType)
    {
        Log.v( TAG, "stopAudioStream mediaType=" + mediaType );
        
        if (mCapture != null && (mediaType & WAVE_IN) != 0) {
            mCapture.stop();
            mCapture.release();
            mCapture = null;
        }
        
        return 0;
    }
    
    /**
     * Stops playback only, then resets the audio manager to MODE_NORMAL.
     */
    public synchronized int stopAudioStreamPlayback(int mediaType)
    {
        Log.v( TAG, "stopAudioStream mediaType=" + mediaType );
        
        if (mPlayback != null && (mediaType & WAVE_OUT) != 0) {
            mPlayback.stop();
            mPlayback.release();
            mPlayback = null;
        }
        
        if (mAudioManager != null) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
        
        return 0;
    }
    
    public synchronized int stopAudioStream()
    {
        // The listener is cleared before stopping, so a failing playback start can no longer reach
        // it.
        mCallbackListener = null;
        return stopAudioStream(WAVE_IN | WAVE_OUT);
    }
    
    /**
     * The value is stored and, when a playback exists, applied at once to both channels of its
     * track.
     */
    public void setVolume(float val) {
        mPlaybackVolume = val;
        
        if (mPlayback != null) {
            mPlayback.setVolume(mPlaybackVolume);
        }
    }
    
    /**
     * Integer ceiling division: (7680, 3840) gives 2 and (7681, 3840) gives 3. count must be
     * positive.
     */
    private int CountRoundUp(int value, int count) {
        return  (value + count - 1) / count;
    }
    
    public int getRunLevel()
    {
        return mRunLevel;
    }
    
    public int getSampleRate( int type )
    {
        int samplerate = -1;
        
        if ( type == WAVE_IN )
        {
            samplerate = mWaveInSampleRate;
        }
        else if ( type == WAVE_OUT )
        {
            samplerate = mWaveOutSampleRate;
        }
        
        return samplerate;
    }
    
    /**
     * Only levels 1 to 3 are stored; anything else returns -1 and keeps the current level.
     * Playback reads the level when it is built and again when its thread starts.
     */
    public int setRunLevel(int level)
    {
        // level 1:normal 2:fast 3:fastest
        int ret = 0;
        
        if( ( level == 1 ) || ( level == 2 ) || ( level == 3 ) )
        {
            this.mRunLevel = level;
        }
        else
        {
            ret = -1;
        }
        
        return ret;
    }
    
    /**
     * Each row starts with a base rate, followed by the fallback rates to try, in order of
     * preference, when the platform rejects that base rate.
     */
    private static int[][] mDefaultSamplerate = 
    {
        { 48000, 24000, 16000,  8000, 32000, 44100, 22050 },
        { 44100, 22050, 48000, 24000, 32000, 16000,  8000 },
        { 32000, 16000,  8000, 24000, 48000, 44100, 22050 },
        { 24000, 48000,  8000, 16000, 32000, 44100, 22050 },
        { 22050, 44100, 24000, 32000, 48000, 16000,  8000 },
        { 16000, 32000, 48000,  8000, 24000, 22050, 44100 },
        {  8000, 16000, 24000, 32000, 48000, 22050, 44100 }
    };
    
    private static int mDefaultSamplerateCount = mDefaultSamplerate.length;

    /**
     * Owns one AudioTrack and the thread that feeds it. The thread reads fixed-size chunks from
     * mPcmStream, regroups them into mBufSize blocks in write, and tracks an estimate of unplayed
     * bytes in mTotalWritten. write adds to that estimate, and onPeriodicNotification subtracts
     * from it.
     */
    private class Playback implements Runnable, AudioTrack.OnPlaybackPositionUpdateListener
    {
        String TAG = "SFAudioAdapter#Playback";
        
        /**
         * The wait loop releases the monitor, which lets run enter its synchronized block, set
         * mStarted and notify. It guards against spurious wakeups by rechecking mStarted.
         */
        private synchronized void start()
        {
            Log.v(TAG, "start()");
            
            mBufCursor = 0;
            this.mStarted = false;
            this.mThread = new Thread(this, "Playback Thread");
            this.mThread.start();
            
            try
            {
                synchronized (this)
                {
                    while ( 0 != 1 )
                    {
                        if ( !this.mStarted )
                        {
                            Log.v(TAG, "start() wait");
                            this.wait();
                        }
                        else
                        {
                            break;
                        }
                    }
                }
            }
            catch (InterruptedException e)
            {
                Log.e(TAG, "start() wait exception" + e.toString());
            }
        }
        
        private void stop()
        {
            Log.v(TAG, "stop()");
            this.stopThread();
        }
        
        /**
         * Must follow stop(), because run() pauses and flushes mTrack after its loop. This object
         * is not reused after release.
         */
        private synchronized void release()
        {
            Log.v(TAG, "release()");
            
            this.mTrack.release();
            this.mTrack = null;

            mBuffer = null;
            mBufSize = 0;
        }
        
        final int PRELOAD_INITIAL = 40;
        final int ANTINOISE_INITIAL = 500;

        public void run()
        {
            Log.v(TAG, "run()");
            // set priority 
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            
            synchronized( this )
            {
                mStarted = true;
                mStopRequest = false;
                
                notifyAll();
            }
            
            // Preloading applies only in MODE_NORMAL. Example at 48000: 3840 bytes of chunks are
            // written twice before writes go single.
            long preloadSize = (mRunLevel == MODE_NORMAL) ? mPreloadSize : 0;
            long antinoiseSize = mAntinoiseSize;
            
            // mDiscard drops every chunk the stream already holds until its first empty read, so
            // playback starts from fresh data.
            mPreload = true;
            mDiscard = true;
            
            mTotalWritten = 0;
            int bufSize = (int)mFrameSizeInBytes;
            byte[] buffer = new byte[bufSize];
            
            // If the track cannot start, the thread reports error code -10 through the listener
            // and exits without entering the loop.
            try{
                mTrack.play();
            }catch( Exception e ){
                Log.e( TAG, e.toString() );
                mTrack.flush();
                mCallbackListener.onErrorNotify(-1, -1, -10);
                return;
            }
            Log.v( TAG, "playback start");
            
            while (!mStopRequest)
            {
                int cnt = mPcmStream.readPcmData(buffer, bufSize);
                if (cnt > 0)
                {
                    if (mDiscard)
                    {
                        continue;
                    }
                    // The first mAntinoiseSize bytes (48000 at 48000 Hz) are written as silence;
                    // the counter is reduced per chunk, so the last silenced chunk may overshoot
                    // it.
                    if (antinoiseSize > 0)
                    {
                        for (int i = 0; i < cnt; ++i)
                        {
                            buffer[i] = 0;
                        }
                        antinoiseSize -= cnt;
                    }

                    if (preloadSize > 0)
                    {
                        write(buffer, cnt);
                        preloadSize -= cnt;
                    }
                    
                    write(buffer, cnt);
                }
                else // cnt == 0
                {
                    // An empty read ends the discard phase for the rest of this thread's life.
                    mDiscard = false;
                    if (mRunLevel == MODE_NORMAL)
                    {
                        // Nothing is counted as queued and preloading is exhausted, so preloading
                        // is re-armed to refill the track before it starves again.
                        if( (mTotalWritten <= 0) && (preloadSize <= 0) ){
                            Log.e( TAG, "mTotalWritten=" + mTotalWritten + " preloadSize += " + mPreloadSize );
                            preloadSize = mPreloadSize;
                        }
                        // Some data is queued but less than the preload size, so the loop polls
                        // the stream again at once instead of sleeping.
                        if (mTotalWritten < mPreloadSize && mTotalWritten > 0)
                        { // while data is in the buffer
                            continue;
                        }
                        try
                        {
                            // Issue a moment wait because no data is in the buffer
                            mSemPlayback.tryAcquire( 10, TimeUnit.MILLISECONDS );
                        }
                        catch (InterruptedException e)
                        {
                            Log.e(TAG, e.toString() );
                        }
                    }
                    
                } // cnt = 0
            } // loop
            // This runs only after a stop request, or never if play() failed; the track is left
            // paused and empty for release().
            mTrack.pause();
            mTrack.flush();
            Log.v(TAG, "playback thread loop exit");
        }
        
        void setVolume(float volume)
        {
            if (mTrack != null) {
                mTrack.setStereoVolume(volume,volume);
            }
        }
        
        
      /**
       * The semaphore release wakes a run loop blocked in tryAcquire, so the join does not wait
       * out the 10 ms timeout. The semaphore is nulled afterwards, which is why a stopped Playback
       * is not started again.
       */
      public void stopThread()
      {
          Log.v( TAG, "stopThread Playback Thread");
          synchronized(this)
          {
              mStopRequest = true;
              mSemPlayback.release(); // release wait
          }
          
          try {
              mThread.join();
          } catch (InterruptedException e) {
              Log.e(TAG, e.toString() );
          }
          
          mSemPlayback = null;
          mThread = null;
          mStopRequest = false;
          mStarted = false;
      }

      /**
       * Copies count bytes into mBuffer at mBufCursor. Whenever the block fills, all mBufSize
       * bytes go to the track and the cursor resets. Example with a 3840-byte block: cursor 3000
       * plus 1920 bytes means 840 bytes fill and flush the block, and the remaining 1080 bytes are
       * left with the cursor at 1080.
       */
      private void write(byte[] buffer, int count) {
            int residual = count;

            while (mBufCursor + residual >= mBufSize) {
                int cnt = mBufSize - mBufCursor;
                System.arraycopy(buffer, count - residual, mBuffer, mBufCursor, cnt);
                int size = mTrack.write(mBuffer, 0, mBufSize);
                // A short or failed write is not added to mTotalWritten, but the cursor still
                // resets, so that block is not retried.
                if (size != mBufSize)
                {
                    Log.e(TAG, "mTrack.write() error: " + size);
                }
                else
                {
                    // Locked because onPeriodicNotification on the callback thread changes
                    // mTotalWritten too. This is also why stop() must not hold this monitor while
                    // joining the thread.
                    synchronized( this )
                    {
                        mTotalWritten += size;
                    }
                }
                mBufCursor = 0;
                residual -= cnt;
            }
            
            if (residual > 0) {
                System.arraycopy(buffer, count - residual, mBuffer, mBufCursor, residual);
                mBufCursor += residual;
            }
        }

        @Override
        public void onMarkerReached(AudioTrack track) {
            
        }

        /**
         * Called by the track every NOTIFICATION_PERIOD frames. The first call ends the preload
         * phase.
         */
        @Override
        public void onPeriodicNotification(AudioTrack track) {
            
            synchronized( this )
            {
                if ( mPreload == true )
                {
                    mPreload = false;
                    Log.v(TAG, "onPeriodicNotification: mPreload=" + mPreload + " mTotalWritten=" + mTotalWritten);
                }
                
                ++count;
                // The period is in frames and each mono 16-bit frame is 2 bytes, so 960 frames at
                // 48000 Hz remove 1920 bytes from the queued estimate.
                mTotalWritten -=  NOTIFICATION_PERIOD * 2;
                if ( mTotalWritten <= 0 )
                {
                    Log.e(TAG, "onPeriodicNotification: mTotalWritten=" + mTotalWritten);
                }
            }
        }
        
        /**
         * Example at 48000 Hz in normal mode: 160 ms gives 15360 bytes. If the platform minimum is
         * larger, that minimum is used instead. With 3840-byte chunks the result is 4 chunks.
         */
        private int getChunksForAudioTrack(int minimalSize) {
            // Track buffer size [ms] 
            
            int bufSize = mBufferDuration * mSampleRate * 2 / 1000;
            int minSize = AudioTrack.getMinBufferSize(mSampleRate, mChannelWaveOut, mAudioFormat);
            
            if ( bufSize < minSize ) bufSize = minSize;
            Log.v(TAG, "getChunksForAudioTrack: bufferSize:" + bufSize + " chunkSize:" + minimalSize );
            return CountRoundUp(bufSize, minimalSize);
        }
        
      /**
       * STREAM_MUSIC for device id 1 and STREAM_VOICE_CALL otherwise.
       */
      private int getAudioStreamType() {
          int streamType = AudioManager.STREAM_VOICE_CALL;
          if (mWaveOutDeviceId == 1) {
              streamType = AudioManager.STREAM_MUSIC;
          }
          return streamType;
      }
      
      /**
       * On any IOException the stream stays null, so writeFile and closeFile become no-ops.
       */
      private void createFile( String path )
      {
          file = new File( path );
          try
          {
              file.createNewFile();
              file.setWritable( true );
              fos = new FileOutputStream( file );
              
          }
          catch (IOException e)
          {
              Log.e( TAG, e.toString() );
              fos = null;
          }
      }
      
      /**
       * Each write is flushed straight away; errors are logged and do not stop the caller.
       */
      private void writeFile( byte[] buffer, int size )
      {
          if( fos != null )
          {
              try
              {
                  fos.write( buffer, 0, size );
                  fos.flush();
              }
              catch (IOException e)
              {
                  Log.e( TAG, e.toString() );
              }
              catch( IndexOutOfBoundsException e )
              {
                  Log.e( TAG, "" + e.toString() );
              }
          }
      }
      
      /**
       * The fields are cleared even if close fails, so a later createFile starts fresh.
       */
      private void closeFile()
      {
          if( fos != null )
          {
              try
              {
                  fos.close();
              }
              catch (IOException e)
              {
                  Log.e( TAG, e.toString() );
              }
          }
          fos = null;
          file = null;
      }
        /**
         * A positive set marks a pending start time. The interval since then updates min and max
         * (where -1 means unset), the sum and count for the average, and the count of intervals of
         * at least 20 ms. set is then reset to -1 so each mark is counted once.
         */
        private void periodicWriteStatistics() {
            now = System.currentTimeMillis();

            if (count > 0 && count%50 == 0)
            {
                Log.v(TAG, " System.currentTimeMillis() now=" + now );
            }
            
            if( set > 0 )
            {
                long write_interval = now-set;
                if( max < 0 || max < write_interval )
                {
                    max = write_interval;
                }
                if( min < 0 || min > write_interval )
                {
                    min = write_interval;
                }
                ave += write_interval;
                ++cnt;
                
                if( write_interval >= 20 )
                {
                    ++o20;
                }
                
                set = -1;
            }
        }
        
        /**
         * The average is integer division of the summed intervals by their count, or 0 when none
         * were recorded.
         */
        private void logWriteStatistics()
        {
            long write_interval_ave = 0;
            if( cnt != 0 )
                write_interval_ave = ave/cnt;
            
            Log.d( TAG, "write interval min=" + min + " max=" + max + " ave=" + write_interval_ave + " cnt=" + cnt + " o20=" + o20 );
        }
        
      long now;
      int count;
        Thread mThread;
        volatile boolean mStarted = false;
        volatile boolean mStopRequest = false;
      
        volatile boolean mPreload = false;

      volatile boolean mDiscard = false;

      volatile Semaphore mSemPlayback;

      /**
       * Field initializers run in textual order at construction, so every size below uses the
       * wave-out rate as it stood when this Playback was built.
       */
      final int mSampleRate = mWaveOutSampleRate;
        final int mFrameTime = 40;
        /**
         * At 48000 Hz this is 1920, the number of bytes read from the stream per loop pass.
         */
        final int mFrameSizeInBytes = mSampleRate * mFrameTime / 1000;
      /**
       * At 48000 Hz this is 960 frames, which is 1920 bytes of mono 16-bit audio.
       */
      final int NOTIFICATION_PERIOD = mSampleRate * (mFrameTime/2) / 1000;

      final long mPreloadSize = mSampleRate * (mFrameTime*2) / 1000;
      final long mAntinoiseSize = mSampleRate * 1000 / 1000;

      int mTotalWritten;
      
      byte[] mBuffer;
      int mBufCursor;
      int mBufSize;
      
        long ave = 0, cnt = 0, o20 = 0, set = -1, max = -1, min = -1;
        File file = null;
        FileOutputStream fos = null;

        int mBufferDuration = mNormalPlaybackBufferDuration;
        int mTrackBufferSize;
        AudioTrack mTrack;
        
        /**
         * The buffer duration follows the run level at construction (160, 80 or 40 ms). The track
         * buffer is a whole number of 2-frame blocks, 15360 bytes at 48000 Hz in normal mode.
         */
        public Playback()
        {
        	super();
        	
            if( mRunLevel == MODE_NORMAL )
            {
                mBufferDuration = mNormalPlaybackBufferDuration;
            }
            else if( mRunLevel == MODE_FAST )
            {
                mBufferDuration = mFastPlaybackBufferDuration;
            }
            else if( mRunLevel == MODE_FASTEST )
            {
                mBufferDuration = mFastestPlaybackBufferDuration;
            }
            
            //audio
            int bufSize = mFrameSizeInBytes * 2;
            int blockCount = getChunksForAudioTrack(bufSize);

            // The device id decides speakerphone routing: id 1 turns the speaker on and any other
            // id turns it off.
            mWaveOutDeviceId = mPcmStream.getCurrentDeviceID(WAVE_OUT);
            if (mAudioManager != null) {
                mAudioManager.setSpeakerphoneOn(mWaveOutDeviceId == 1);
                Log.v(TAG, "Speaker phone is " + mAudioManager.isSpeakerphoneOn());
            }

            mTrackBufferSize = bufSize * blockCount;
            Log.v(TAG, "SFAudioAdapter.Playback: minBufSize = " + (bufSize) + " rate = " + mSampleRate + " chunks = " + blockCount + " BUFSIZE = " + mTrackBufferSize);
            
            mBuffer = new byte[bufSize];
            mBufSize = bufSize;

            mTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, mSampleRate, mChannelWaveOut, mAudioFormat,
                mTrackBufferSize, AudioTrack.MODE_STREAM);
            
         // set notify period
                
            mTrack.setPlaybackPositionUpdateListener(this);
            mTrack.setPositionNotificationPeriod(NOTIFICATION_PERIOD);
            
            // Created with no permits, so tryAcquire in run() waits until the timeout or until
            // stopThread releases a permit.
            mSemPlayback = new Semaphore( 0, true );
            
            mTotalWritten = 0;
        }
        

    }
    
    
    /**
     * Owns the capture thread, which creates an AudioRecord, reads fixed-length chunks and hands
     * each one to mPcmStream.writePcmData until a stop request or a read error.
     */
    private class Capture implements Runnable
    {
        String TAG = "SFAudioAdapter#Capture";
        
        Thread mThread;
        volatile boolean mStarted = false;
        volatile boolean mStopRequest = false;

        
        AudioRecord mRecord;
        final int mSampleRate = mWaveInSampleRate;
        int mRecordBufferSize;
        
        /**
         * Example at 48000 Hz: an 80 ms chunk is 3840 bytes, and a 40 ms capture duration also
         * gives 3840, so 1 chunk is used unless the platform minimum is larger. The recorder
         * itself is created later, in run().
         */
        Capture()
        {            
            final int mFrameTime = 80;//20 * 4
            final int frameSizeInBytes = (int)(mSampleRate * mFrameTime / 1000);
            int minBufSize = frameSizeInBytes;
            Log.v( TAG, "AudioRecord.getMinBufferSize = " + minBufSize );
            
            int blockCount = getChunksForAudioRecord(minBufSize);
            mRecordBufferSize = minBufSize * blockCount;
            mRecord = null;
        }
        
        public void run()
        {
            Log.v( TAG, "run()");
            // set priority 
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            
            synchronized( this )
            {
                mStarted = true;
                mStopRequest = false;
                
                notifyAll();
            }
            
            // The device id is read at thread start, so the audio source follows the stream's
            // current input device.
            mWaveInDeviceId = mPcmStream.getCurrentDeviceID(WAVE_IN);
            mRecord = new AudioRecord( getAudioSource(), mSampleRate, mChannelWaveIn, mAudioFormat, mRecordBufferSize );
            
            try
            {
                mRecord.startRecording();
            }
            catch(IllegalStateException e)
            {
                Log.e( TAG, e.toString());
                mRecord.release();
                mRecord = null;
                return;
            }
            // Reads use 40 ms chunks, 1920 bytes at 48000 Hz. That is always smaller than the
            // buffer, which is at least one 80 ms chunk.
            final int mFrameTime = 40;
            final int frameSizeInBytes = (int)(mSampleRate * mFrameTime / 1000);
            
            byte[] buffer= new byte[mRecordBufferSize];
        Log.v( TAG, "capture start");
            while (!mStopRequest)
            {
                int cnt = read(buffer, frameSizeInBytes);
                // A zero or negative read ends capture. The recorder is still stopped and released
                // below.
                if (cnt <= 0) {
                    Log.e( TAG, "read = " + cnt );
                    break;
                }
                mPcmStream.writePcmData( buffer, cnt );
            }
            mRecord.stop();
            mRecord.release();
            mRecord = null;
            
            Log.v( TAG, "capture stopped");
            Log.v( TAG, "capture thread loop exit");
        }
    
        private synchronized void start()
        {
            Log.v(TAG, "start()");
            this.mStarted = false;
            mThread = new Thread( this, "Capture Thread" );
            mThread.start();        
            
            try
            {
                synchronized ( this )
                {
                    while( 0 != 1 )
                    {
                        if( !mStarted )
                        {
                            wait();
                        }else
                        {
                            break;
                        }
                    }
                }
            }
            catch(InterruptedException e)
            {
                Log.e(TAG, "start() error " + e.toString() );
            }
        }
        
        /**
         * Holding this monitor while joining is possible because run() takes it only once, at
         * startup, and start() has already waited for that. The null check covers a recorder that
         * run() did not clear.
         */
        private synchronized void stop()
        {
            Log.v(TAG, "stop()");
            if( mThread != null )
            {
                stopThread();
            }

            if( mRecord != null )
            {
                mRecord.stop();
            }
        }
        
        private synchronized void release()
        {
            Log.v( TAG, "release()" );
            if( mRecord != null )
            {
                mRecord.release();
                mRecord = null;
            }
        }       
    
        /**
         * The notifyAll does not unblock a pending read; the loop sees the flag only after its
         * current read returns.
         */
        public void stopThread()
      {
          Log.v( TAG, "stopThread() stop Capture Thread");
          synchronized( this )
          {
              mStopRequest = true;
              notifyAll();
          }
          
          try {
              mThread.join();
          } catch (InterruptedException e) {
              Log.e(TAG, e.toString() );
          }
                
          mThread = null;
          mStopRequest = false;
          mStarted = false;
      }

        /**
         * Keeps reading until length bytes arrive. The first zero or negative result is returned
         * as it is, which discards bytes already read in this call.
         */
        private int read(byte[] buffer, int length) {
            int offset = 0;
            int residual = length;
            
            while (mRecord != null && residual > 0) {
                int size = mRecord.read(buffer, offset, residual);
                if (size > 0) {
                    residual -= size;
                    offset += size;
                }
                else {
                    //  return when error
                    return size;
                }
            }
            return offset;
        }
      
      /**
       * Same sizing as the playback side, using mCaptureBufferDuration: 40 ms at 48000 Hz gives
       * 3840 bytes, or the platform minimum if that is larger.
       */
      private int getChunksForAudioRecord(int minimalSize) {
          int bufSize = mCaptureBufferDuration * mSampleRate * 2 / 1000;
          int minSize = AudioRecord.getMinBufferSize(mSampleRate, mChannelWaveIn, mAudioFormat);
          
          if ( bufSize < minSize ) bufSize = minSize;
          Log.v(TAG, "getChunksForAudioRecord: bufferSize:" + bufSize + " chunkSize:" + minimalSize );
          return CountRoundUp(bufSize, minimalSize);
      }
      
      /**
       * Device 1 selects MIC, devices 2 and 3 select VOICE_COMMUNICATION, and any other id keeps
       * DEFAULT.
       */
      private int getAudioSource() {
            int audioSource = MediaRecorder.AudioSource.DEFAULT;

            switch (mWaveInDeviceId) {
            case 1:
                audioSource = MediaRecorder.AudioSource.MIC;
                break;
            case 2:
            case 3:
                audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                break;
            }
            return audioSource;
      }
    }
    
    /**
     * readPcmData returns the number of bytes placed in the buffer; a result of 0 or less counts
     * as no data and makes playback wait or poll. writePcmData receives each captured chunk.
     * setSampleRate is called once for each direction before its worker is built.
     */
    public interface IPcmStream
    {
        public int readPcmData(byte[] buffer, int bytes);
        public void writePcmData(byte[] buffer, int bytes);
        public int getCurrentDeviceID( int dir );
        public int setSampleRate( int type, int rate );
        public int getBaseSampleRate();
    }
    
    private final int mChannelWaveIn = AudioFormat.CHANNEL_IN_MONO ;
    private final int mChannelWaveOut = AudioFormat.CHANNEL_OUT_MONO;
    private final int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private final int bytesPerSample = 2;
    private final int mFrameTime = 20;// ms
    
    Playback mPlayback;
    /**
     * Static, so one capture slot is shared by every SFAudioAdapter instance.
     */
    static Capture mCapture;
    private IPcmStream mPcmStream;

    
    private SFAudioEngine.CallbackListener mCallbackListener;
    
    private Context mContext;
    
    static final String TAG = "SFAudioAdapter";
    
    private AudioManager mAudioManager;
    
    /**
     * Written by the workers from the stream's device ids. They select speakerphone routing and
     * the recording source.
     */
    private int mWaveInDeviceId = 0;
    private int mWaveOutDeviceId = 0;

    /**
     * These hold 48000 until setSampleRate or auto-detection replaces them. Auto-detection can
     * store -1.
     */
    private int mWaveInSampleRate = 48000; // input sampling rate
    private int mWaveOutSampleRate = 48000; // output sampling rate
    

    
      //Capture 
    private int mCaptureBufferDuration = 40;//ms 
    
    //Playback
      // mode := 1:normal 2:fast 3:fastest
    private int mFastestPlaybackBufferDuration = 40;//ms
    private int mFastPlaybackBufferDuration = 80;//ms
    /**
     * Playback track buffer lengths, chosen by run level.
     */
    private int mNormalPlaybackBufferDuration = 160;//ms
    
    private int mRunLevel = MODE_NORMAL;
    
    public SFAudioEngine.AudioMode mAudioMode;
    
    float mPlaybackVolume = 1.0f;
    
    /**
     * Cleared by setSampleRate for that direction; while set, each start probes the rate again.
     */
    private boolean mAutoDetectWaveInSamplerate = true;
    private boolean mAutoDetectWaveOutSamplerate = true;
}
