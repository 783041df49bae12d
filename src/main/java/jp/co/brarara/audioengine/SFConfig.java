package jp.co.brarara.audioengine;

import android.media.MediaRecorder;

/*!
  @brief   オーディ?のコントロールで使用する定数群
*/
public class SFConfig {

  // 
  // オーディ?関??
  // 
  /** audio source: ***default*** */
  public static final int  AUDIO_SOURCE_DEFAULT               = MediaRecorder.AudioSource.DEFAULT; // default
  /** audio source: ***MICを使用*** */
  public static final int  AUDIO_SOURCE_MIC                   = MediaRecorder.AudioSource.MIC;
  /** audio source: ***VOICE_COMMUNICATIONを使用*** */
  public static final int  AUDIO_SOURCE_VOICE_COMMUNICATION   = 0x03; // 3:
  /** audio source: ***VOIPを使用*** */
  public static final int  AUDIO_SOURCE_VOIP                  = 0x02; // 2:

  /** 音??サ??ょっと大き? */
  public static final int  AUDIO_SINK_DEFAULT                 = 0x00; // 0:
  /** 音??サ???ーカ?　*/
  public static final int  AUDIO_SINK_SPEAKER                 = 0x01; // 1:
  /** 音??サ??レ?バー（通話時）　*/
  public static final int  AUDIO_SINK_RECEIVER                = 0x02; // 2:

  /** audio output settings：AudioTrack，使用*/
  public static final int  AUDIO_AUDIO_TRACK_FLAG            = 0x01; // 1： AudioTrack使用
  
  /** 音声入力*/
  public static final int  WAVE_IN                            = 0x01; // 1： 音声入力
  /** 音声出力*/
  public static final int  WAVE_OUT                           = 0x02; // 2： 音声出力
  //
  // 音響デ?スID
  //
  /** ??ッドセ??ー */
  public static final int  AUDIO_DEVICE_EAR_SPEAKER_ID       = 0x05; // 5：??ッドセ??ーに出?
  /**
   * The AUDIO_DEVICE_* IDs are what SFBluetoothAdapter accepts as outputDeviceId and are numbered
   * apart from the AUDIO_SINK_* values. It maps them so that 3 becomes sink 1 (speaker), while 5
   * and any other ID become sink 2 (receiver).
   */
  public static final int  AUDIO_DEVICE_SPEAKER_ID           = 0x03; // 3：ス?ーカ?
}
