/*
 * Builds the SDP media capability sets offered by the call controller and answers related media
 * questions: which codecs are offered, what video bit rate and bandwidth to use, which ports to
 * use, and whether an offered video profile can be accepted. getMediaCapability picks one of four
 * builders from the license state, a native CPU check and the qvga and ngn flags. Each builder
 * combines the shared static EncodingInfo constants into audio-only and audio-plus-video sets.
 * Every set gets a crypto list from createMediaCryptoList and a transport code from
 * convertSupreeMediaTransport. All members are static, so the class keeps no per-call state apart
 * from its shared random generator.
 */
package jp.co.brarara.callcontroller;

import android.util.Log;

import java.util.Random;

import jp.co.brarara.callcontroller.CallConstants.LicenseState;
import jp.co.brarara.callcontroller.CallConstants.MediaCrypto;
import jp.co.brarara.callcontroller.CallConstants.MediaTransport;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.callcontroller.CallConstants.VideoResolution;
import jp.co.brarara.supree.SupreeEmbedded.AudioEncodingSet;
import jp.co.brarara.supree.SupreeEmbedded.AudioVideoEncodingSet;
import jp.co.brarara.supree.SupreeEmbedded.EncodingInfo;
import jp.co.brarara.supree.SupreeEmbedded.MediaCapabilities;
import jp.co.brarara.supree.SupreeEmbedded.MediaCryptoInfo;

class Capabilities
{
	/**
	 * Log tag used by trace and by the error logs in onOfferedMedia and getProfileLevelId.
	 */
	private static final String Tag = "Capabilities";

	/**
	 * @brief Default SIP UDP Port Number.
	 */
	private static final int SipUdpPort = 5060;

	/**
	 * @brief Default SIP TLS Port Number.
	 */
	private static final int SipTlsPort = 5061;

	/**
	 * @brief The maximum port number.
	 */
	private static final int MaxPortNumber = 65535;

	/**
	 * @brief The minimum port number.
	 */
	private static final int MinPortNumber = 0;

	/**
	 * Frame rate given to every video encoding here, and the upper limit that onOfferedMedia
	 * clamps offered frame rates down to.
	 */
	private static final int VideoFrameRate = 15;

	/**
	 * Bit rate of Mp4vQvgaNb only; the narrow-band thresholds in getVideoBitrate and
	 * getVideoBandwidth use their own literal 384, so changing this value leaves those thresholds
	 * unchanged.
	 */
	private static final int NallowBand = 384;

	private static final String PcmuWbParam = "mode-set=4";

	/**
	 * Null, so both Opus encodings carry no format parameter.
	 */
	private static final String OpusParam = null;

	/**
	 * getProfileLevelId accepts only format parameters that begin with exactly this text, with no
	 * leading spaces or other parameters before it.
	 */
	private static final String ProfileLevelPrefix = "profile-level-id=";
	/**
	 * Compared as one-character strings against the single character that getProfileLevelId
	 * returns, so a multi-character id such as "10" would be read as "1".
	 */
	private static final String ProfileLevelIdVga = "4";
	private static final String ProfileLevelIdQvga = "3";
	/**
	 * Begins with the prefix followed by "3", so getProfileLevelId reads "3" from it; both QVGA
	 * encodings share this parameter.
	 */
	private static final String Mp4vQvgaParam =
		"profile-level-id=3; config=000001B003000001B50900000100000001200086C4003E85020F0A21";
	private static final String Mp4vVgaParamNgn =
		"profile-level-id=4; config=000001b004000001b50900000100000001200086c4003e8a021e0a21";
	/**
	 * Its profile id also reads as "3" under getProfileLevelId, the same value as
	 * ProfileLevelIdQvga, even though it is used by Mp4vVgaSip.
	 */
	private static final String Mp4vVgaParamSip =
		"profile-level-id=3; config=000001B003000001B58913000001000000012000C488800F514043C1443F";

	// randomizer
	private static final Random mRandomizer = new Random();

	/**
	 * The only encoding here with a fixed Pt (0) and a Ptime (20); it ends every audio list and is
	 * the only codec in createLimitedCapability.
	 */
	private static final EncodingInfo Pcmu =
		new EncodingInfo (
			1,												// Type (audio)
			"PCMU",											// Name
			0,												// Pt
			8000,											// ClockRate
			0,												// BitRate
			null,											// Channel
			null,											// FormatParam
			20,												// Ptime
			0												// FrameRate
		);

	/**
	 * Wideband PCMU variant at 16000 Hz, carrying PcmuWbParam; it follows Opus in every list that
	 * contains Opus.
	 */
	private static final EncodingInfo PcmuWb =
	    new EncodingInfo (
			1,												// Type (audio)
			"PCMU-WB",										// Name
			-1,												// Pt
			16000,											// ClockRate
			0,												// BitRate
			null,											// Channel
			PcmuWbParam,									// FormatParam
			0,												// Ptime
			0												// FrameRate
	    );

	/**
	 * Identical to OpusNgn except for BitRate 0 instead of 100; the builders use this one when ngn
	 * is false.
	 */
	private static final EncodingInfo OpusSip =
		new EncodingInfo (
			1,												// Type (audio)
			"opus",											// Name
			-1,												// Pt
			48000,											// ClockRate
			0,												// BitRate
			"2",											// Channel
			OpusParam,										// FormatParam
			0,												// Ptime
			0												// FrameRate
		);

	private static final EncodingInfo OpusNgn =
		new EncodingInfo (
			1,												// Type (audio)
			"opus",											// Name
			-1,												// Pt
			48000,											// ClockRate
			100,											// BitRate
			"2",											// Channel
			OpusParam,										// FormatParam
			0,												// Ptime
			0												// FrameRate
		);

	/**
	 * Differs from Mp4vVgaSip only in its format parameter; the builders choose between the two
	 * with the ngn flag.
	 */
	private static final EncodingInfo Mp4vVgaNgn =
		new EncodingInfo (
			2,												// Type (video)
			"MP4V-ES",										// Name
			-1,												// Pt
			90000,											// ClockRate
			2000,											// BitRate
			null,											// Channel
			Mp4vVgaParamNgn,								// FormatParam
			0,												// Ptime
			VideoFrameRate									// FrameRate
		);

	/**
	 * Full-rate QVGA video at BitRate 2000; Mp4vQvgaNb is the same encoding limited to NallowBand
	 * (384).
	 */
	private static final EncodingInfo Mp4vQvga =
		new EncodingInfo (
			2,												// Type (video)
			"MP4V-ES",										// Name
			-1,												// Pt
			90000,											// ClockRate
			2000,											// BitRate
			null,											// Channel
			Mp4vQvgaParam,									// FormatParam
			0,												// Ptime
			VideoFrameRate									// FrameRate
		);

	private static final EncodingInfo Mp4vQvgaNb =
		new EncodingInfo (
				2,												// Type (video)
				"MP4V-ES",										// Name
				-1,												// Pt
				90000,											// ClockRate
				NallowBand,										// BitRate
				null,											// Channel
				Mp4vQvgaParam,									// FormatParam
				0,												// Ptime
				VideoFrameRate									// FrameRate
			);

	private static final EncodingInfo Mp4vVgaSip =
		new EncodingInfo (
			2,												// Type (video)
			"MP4V-ES",										// Name
			-1,												// Pt
			90000,											// ClockRate
			2000,											// BitRate
			null,											// Channel
			Mp4vVgaParamSip,								// FormatParam
			0,												// Ptime
			VideoFrameRate									// FrameRate
		);

	/**
	 * Key method string placed in every MediaCryptoInfo that createMediaCryptoList builds.
	 */
	public static final String CRYPTO_KEY_METHOD = "inline";

	// The nominal bitrate QVGA size
	private static final int VideoBitrateQvgaNb = 120;

	/**
	 * getVideoBitrate returns these three bit rates: 120 for narrow band, otherwise 384 for QVGA
	 * or 600 for VGA.
	 */
	private static final int VideoBitrateQvga = 384;

	private static final int VideoBitrateVga = 600;

	/**
	 * getVideoBandwidth returns these values, and only for offers: 200 for narrow band, and 1100
	 * for both QVGA and VGA.
	 */
	private static final int VideoBandwidthQvgaNb = 200;

	private static final int VideoBandwidthQvga = 1100;

	private static final int VideoBandwidthVga = 1100;

	/**
	 * Writes debug logs only while Configurations.LogTrace is set; every public entry point calls
	 * it with its own name.
	 */
	private static void trace (String msg)
	{
		if (Configurations.LogTrace)
		{
			Log.d (Tag, msg);
		}
	}

	/**
	 * Returns null for any license state other than BOUGHT, IN_TRIAL or TRIAL_EXPIRED. For
	 * example, an IN_TRIAL device that passes the CPU check and has qvga=false gets the six-set
	 * VGA/QVGA capability, while an IN_TRIAL device that fails the check gets audio only.
	 * TRIAL_EXPIRED ignores transport, crypto and ngn.
	 */
	static MediaCapabilities getMediaCapability (
		LicenseState state,
		boolean qvga,
		MediaTransport transport,
		MediaCrypto crypto,
		boolean ngn
	)
	{
		trace ("getMediaCapability");

		MediaCapabilities ret = null;

		switch (state)
		{
		case BOUGHT:
		case IN_TRIAL:
			{
				// Video needs NEON support
				if (isNeonAvailable ())
				{
					// A QVGA-only device gets a builder that leaves out every VGA set.
					if (qvga)
					{
						ret = createQvgaFullFreeCapability (
							transport,
							crypto,
							ngn
						);
					} // if
					else
					{
						ret = createFullFreeCapability (
							transport,
							crypto,
							ngn
						);
					} // else
				} // if
				else
				{
					ret = createVideolessFreeCapability (
						transport,
						crypto,
						ngn
					);
				} // else
			} // case
			break;

		case TRIAL_EXPIRED:
			{
				ret = createLimitedCapability ();
			} // case
			break;

		// Unlisted license states fall through with ret still null, so callers must handle a null
		// capability.
		default:
			break;
		}

		return ret;
	}

	/**
	 * Decides whether an offered video encoding can be accepted, and caps its frame rate as a side
	 * effect. A profile id of "3" is always accepted. An id of "4" is accepted unless qvga is
	 * true. A missing id or any other id is rejected. Example: "profile-level-id=4; config=..."
	 * with qvga=true gives false.
	 */
	static boolean onOfferedMedia (
		EncodingInfo info,
		boolean qvga
	)
	{
		trace ("onOfferedMedia");

		// The clamp is written into the caller's object before any check, so it stays in place
		// even when the method then returns false. The EncodingInfo constants here are shared by
		// every capability built, so passing one of them in would change it for all later calls.
		if (info.frameRate > VideoFrameRate)
		{
			trace ("Edit info.frameRate " + info.frameRate + " to " + VideoFrameRate);
			info.frameRate = VideoFrameRate;
		}

		// A null, empty or unprefixed format parameter gives null here, which the next check turns
		// into false.
		String profileLevel = getProfileLevelId (info.formatParam);
		if (profileLevel == null || profileLevel.isEmpty ())
		{
			// Can not handle without profile level
			return false;
		} // if

		boolean ret = true;
		if (!ProfileLevelIdQvga.equals (profileLevel))
		{
			if (ProfileLevelIdVga.equals (profileLevel))
			{
				if (qvga)
				{
					// QVGA only device
					trace ("This Device is only support QVGA");
					ret = false;
				} // if
			}
			else
			{
				// unexpected
				Log.e (Tag, ProfileLevelPrefix + profileLevel + " is unsupported");
				ret = false;
			}
		}

		return ret;
	} // onOfferedMedia

	/**
	 * Returns just the one character that follows "profile-level-id=". For example,
	 * "profile-level-id=3; config=..." gives "3", and "profile-level-id=" alone gives null through
	 * the length check. Null, empty and unprefixed input also give null, each with an error log.
	 */
	private static String getProfileLevelId (String formatParam)
	{
		if (formatParam == null || formatParam.isEmpty ())
		{
			Log.e (Tag, "invalid formatParam");
			return null;
		}
		if (!formatParam.startsWith (ProfileLevelPrefix))
		{
			Log.e (Tag, "invalid profile level prefix");
			return null;
		}

		int lengthPrefix = ProfileLevelPrefix.length ();
		// This check makes sure at least one character follows the prefix, so the one-character
		// substring below cannot go out of range.
		if (formatParam.length () <= lengthPrefix)
		{
			Log.e (Tag, "missing profile level value");
			return null;
		}

		// one character right after the prefix
		return formatParam.substring (lengthPrefix, lengthPrefix + 1);
	} // getProfileLevelId

	/**
	 * Returns the native CPU check result for IN_TRIAL and BOUGHT, and false for every other
	 * state.
	 */
	static boolean isVideoAvailable (LicenseState state)
	{
		trace ("isVideoAvailable");

		boolean ret = false;

		switch (state)
		{
		// There is no break here, so control falls into default; this has no effect because
		// default only breaks.
		case IN_TRIAL:
		case BOUGHT:
			{
				ret = isNeonAvailable ();
			}

		default:
			break;
		}

		return ret;
	}

	/**
	 * Returns true only for IN_TRIAL and BOUGHT. Unlike isVideoAvailable, it does not run the CPU
	 * check.
	 */
	static boolean isAudioAvailable (LicenseState state)
	{
		trace ("isAudioAvailable");

		boolean ret = false;

		switch (state)
		{
		case IN_TRIAL:
		case BOUGHT:
			{
				ret = true;
			}

		default:
			break;
		}

		return ret;
	}

	/**
	 * Creates a new CpuChecker on every call. It returns false if initialize does not report
	 * Result.SUCCESSFUL, and cleanup is called only after a successful initialize.
	 */
	private static boolean isNeonAvailable ()
	{
		boolean ret = false;

		CpuChecker checker = new CpuChecker ();
		if (checker.initialize () == Result.SUCCESSFUL.toValue ())
		{
			ret = checker.isNeonSupported ();

			checker.cleanup ();
		} // if
		return ret;
	}

	/**
	 * A positive bandwidth of up to 384 always gives the narrow-band rate, whatever the
	 * resolution. For example, bandwidth 200 gives 120. A bandwidth of 0 or below, or above 384,
	 * gives 600 for VGA or 384 for QVGA. Any other resolution gives -1. clockRate is not read.
	 */
	public static int getVideoBitrate (
		VideoResolution resolution,
		int bandwidth,
		int clockRate
	)
	{
		trace ("getVideoBitrate");

		int ret = -1;

		// In cases where the call is established via a narrow band...
		if ((0 < bandwidth) && (bandwidth <= 384))
		{
			ret = VideoBitrateQvgaNb;
		}
		else
		{
			switch (resolution)
			{
			case VGA:
				ret = VideoBitrateVga;
				break;

			case QVGA:
				ret = VideoBitrateQvga;
				break;

			default:
				break;
			}
		}

		return ret;
	}

	/**
	 * Returns 0 unless bandwidth is positive and offering is true. For an offer, bandwidth 384
	 * gives 200, bandwidth 385 with VGA or QVGA gives 1100, and any other resolution gives 0.
	 * clockRate is not read.
	 */
	public static int getVideoBandwidth (
        VideoResolution resolution,
        int bandwidth,
        int clockRate,
        boolean offering
    )
	{
		trace ("getVideoBandwidth");

		int ret = 0;

		if (0 < bandwidth)
		{
			// The Offer SDP
			if (offering)
			{
				if (bandwidth <= 384)
				{
					ret = VideoBandwidthQvgaNb;
				}
				else
				{
					switch (resolution)
					{
					case VGA:
						ret = VideoBandwidthVga;
						break;

					case QVGA:
						ret = VideoBandwidthQvga;
						break;

					default:
						break;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * nextInt(8191) yields 0 to 8190; adding 24576 and doubling maps this to the even numbers from
	 * 49152 to 65532. The result stays below MaxPortNumber, and it is always even because of the
	 * doubling.
	 */
	public static int generateDynamicMediaPort ()
	{
		trace ("generateDynamicMediaPort");

		// even port number
		int ret = (mRandomizer.nextInt (8191) + 24576) * 2;

		return ret;
	}

	// Returns the default SIP UDP Port Number.
	public static int getSipUdpPort ()
	{
		trace ("getSipUdpPort");

		return SipUdpPort;
	}

	// Returns the default SIP TLS Port Number.
	public static int getSipTlsPort ()
	{
		trace ("getSipTlsPort");

		return SipTlsPort;
	}

	// Returns the maximum port number.
	public static int getMaxPortNumber ()
	{
		trace ("getMaxPortNumber");

		return MaxPortNumber;
	}

	// Returns the minimum port number.
	public static int getMinPortNumber ()
	{
		trace ("getMinPortNumber");

		return MinPortNumber;
	}

	/**
	 * Builds the widest capability. It has three audio-only sets, from Opus down to PCMU alone,
	 * and six audio-video sets that pair the two longer audio lists with VGA, QVGA and narrow-band
	 * QVGA video. The PCMU-only list is never paired with video.
	 */
	private static final MediaCapabilities createFullFreeCapability (
		MediaTransport transport,
		MediaCrypto crypto,
		boolean ngn
	)
	{
		trace ("createFullFreeCapability");

		// Only MediaTransport.SRTP becomes transport code 1; every other transport becomes 0.
		int supreeTransport = convertSupreeMediaTransport (transport);

		MediaCryptoInfo[] mediaCryptoList = null;

		// SRTP uses the requested crypto, otherwise only the NULL option
		if (supreeTransport == 1)
		{
			// The caller's crypto choice is used only over SRTP. Over any other transport the list
			// holds crypto id 2 instead.
			mediaCryptoList = createMediaCryptoList (crypto);
		}
		else
		{
			mediaCryptoList = createMediaCryptoList (MediaCrypto.AES_CM_128_NULL_AUTH);
		}

		// Each array slot holds a reference to a shared static EncodingInfo, not a copy.
		AudioEncodingSet[] audioEncodingSets = new AudioEncodingSet[3];

		//  E[0]  Opus
		//  E[1]  PCMU-WB
		//  E[2]  PCMU
		{
			EncodingInfo[] encodingInfos = new EncodingInfo[3];
			if (ngn)
			{
				encodingInfos[0] = OpusNgn;
				encodingInfos[1] = PcmuWb;
				encodingInfos[2] = Pcmu;
			}
			else
			{
				encodingInfos[0] = OpusSip;
				encodingInfos[1] = PcmuWb;
				encodingInfos[2] = Pcmu;
			}

			audioEncodingSets[0] = new AudioEncodingSet (
				supreeTransport,
				encodingInfos,
				mediaCryptoList
			);
		}

		//  E[0]  PCMU-WB
		//  E[1]  PCMU
		{
			EncodingInfo[] encodingInfos = new EncodingInfo[2];
			encodingInfos[0] = PcmuWb;
			encodingInfos[1] = Pcmu;

			audioEncodingSets[1] = new AudioEncodingSet (
				supreeTransport,
				encodingInfos,
				mediaCryptoList
			);
		}

		//  E[0]  PCMU
		{
			EncodingInfo[] encodingInfos = new EncodingInfo[1];
			encodingInfos[0] = Pcmu;

			audioEncodingSets[2] = new AudioEncodingSet (
				supreeTransport,
				encodingInfos,
				mediaCryptoList
			);
		}

		// Set order: three-codec audio with VGA, QVGA and narrow-band QVGA, then PCMU-WB/PCMU
		// audio with the same three video options.
		AudioVideoEncodingSet[] audioVideoEncodingSets = new AudioVideoEncodingSet[6];

		// Opus, PCMU-WB, PCMU + VGA
		{
			EncodingInfo[] audios = new EncodingInfo[3];
			if (ngn)
			{
				audios[0] = OpusNgn;
				audios[1] = PcmuWb;
				audios[2] = Pcmu;
			}
			else
			{
				audios[0] = OpusSip;
				audios[1] = PcmuWb;
				audios[2] = Pcmu;
			}

			EncodingInfo[] videos = new EncodingInfo[1];
			if (ngn)
			{
				videos[0] = Mp4vVgaNgn;
			}
			else
			{
				videos[0] = Mp4vVgaSip;
			}

			// Video uses only the NULL crypto option
			MediaCryptoInfo[] videoMediaCryptoList =
					createMediaCryptoList (MediaCrypto.AES_CM_128_NULL_AUTH);

			// The audio side uses mediaCryptoList, while the video side always uses crypto id 2,
			// even when audio is on SRTP with a real crypto suite. Session bandwidth is 0 in every
			// set.
			audioVideoEncodingSets[0] = new AudioVideoEncodingSet (
				supreeTransport,
				audios,
				mediaCryptoList,
				0,						// sessionBandwidth
				videos,
				videoMediaCryptoList
			);
		}

		// Opus, PCMU-WB, PCMU + QVGA
		{
			EncodingInfo[] audios = null;
			if (ngn)
			{
				audios = new EncodingInfo[]
				{
					OpusNgn,
					PcmuWb,
					Pcmu
				};
			}
			else
			{
				audios = new EncodingInfo[]
				{
					OpusSip,
					PcmuWb,
					Pcmu
				};
			}

			EncodingInfo[] videos = new EncodingInfo[1];
			videos[0] = Mp4vQvga;

			// Video uses only the NULL crypto option
			MediaCryptoInfo[] videoMediaCryptoList =
					createMediaCryptoList (MediaCrypto.AES_CM_128_NULL_AUTH);

			audioVideoEncodingSets[1] = new AudioVideoEncodingSet (
				supreeTransport,
				audios,
				mediaCryptoList,
				0,						// sessionBandwidth
				videos,
				videoMediaCryptoList
			);
		}

		// Opus, PCMU-WB, PCMU + narrow band QVGA
		{
			EncodingInfo[] audios = null;
			if (ngn)
			{
				audios = new EncodingInfo[]
				{
					OpusNgn,
					PcmuWb,
					Pcmu
				};
			}
			else
			{
				audios = new EncodingInfo[]
				{
					OpusSip,
					PcmuWb,
					Pcmu
				};
			}

			EncodingInfo[] videos = new EncodingInfo[1];
			videos[0] = Mp4vQvgaNb;

			// Video uses only the NULL crypto option
			MediaCryptoInfo[] videoMediaCryptoList =
					createMediaCryptoList (MediaCrypto.AES_CM_128_NULL_AUTH);

			audioVideoEncodingSets[2] = new AudioVideoEncodingSet (
				supreeTransport,
				audios,
				mediaCryptoList,
				0,						// sessionBandwidth
				videos,
				videoMediaCryptoList
			);
		}

		// PCMU-WB, PCMU + VGA
		{
			EncodingInfo[] audios = new EncodingInfo[2];
			audios[0] = PcmuWb;
			audios[1] = Pcmu;

			EncodingInfo[] videos = new EncodingInfo[1];
			if (ngn)
			{
				videos[0] = Mp4vVgaNgn;
			}
			else
			{
				videos[0] = Mp4vVgaSip;
			}

			// Video uses only the NULL crypto option
			MediaCryptoInfo[] videoMediaCryptoList =
					createMediaCryptoList (MediaCrypto.AES_CM_128_NULL_AUTH);

			audioVideoEncodingSets[3] = new AudioVideoEncodingSet (
				supreeTransport,
				audios,
				mediaCryptoList,
				0,						// sessionBandwidth
				videos,
				videoMediaCryptoList
			);
		}

		// PCMU-WB, PCMU + QVGA
		{
			EncodingInfo[] audios = new EncodingInfo[2];
			audios[0] = PcmuWb;
			audios[1] = Pcmu;

			EncodingInfo[] videos = new EncodingInfo[1];
			videos[0] = Mp4vQvga;

			// Video uses only the NULL crypto option
			MediaCryptoInfo[] videoMediaCryptoList =
					createMediaCryptoList (MediaCrypto.AES_CM_128_NULL_AUTH);

			audioVideoEncodingSets[4] = new AudioVideoEncodingSet (
				supreeTransport,
				audios,
				mediaCryptoList,
				0,						// sessionBandwidth
				videos,
				videoMediaCryptoList
			);
		}

		// PCMU-WB, PCMU + narrow band QVGA
		{
			EncodingInfo[] audios = new EncodingInfo[2];
			audios[0] = PcmuWb;
			audios[1] = Pcmu;

			EncodingInfo[] videos = new EncodingInfo[1];
			videos[0] = Mp4vQvgaNb;

			// Video uses only the NULL crypto option
			MediaCryptoInfo[] videoMediaCryptoList =
					createMediaCryptoList (MediaCrypto.AES_CM_128_NULL_AUTH);

			audioVideoEncodingSets[5] = new AudioVideoEncodingSet (
				supreeTransport,
				audios,
				mediaCryptoList,
				0,						// sessionBandwidth
				videos,
				videoMediaCryptoList
			);
		}

		// The middle argument is null in every builder here; only the audio-only and audio-video
		// arrays are filled.
		MediaCapabilities mediaCapabilities = new MediaCapabilities (
			audioEncodingSets,
			null,
			audioVideoEncodingSets
		);

		return mediaCapabilities;
	}

	/**
	 * Same construction as createFullFreeCapability, but only the four QVGA and narrow-band QVGA
	 * sets are built, so no VGA encoding is offered. It also skips the trace call.
	 */
	private static final MediaCapabilities createQvgaFullFreeCapability (
		MediaTransport transport,
		MediaCrypto crypto,
		boolean ngn
	)
	{
		int supreeTransport = convertSupreeMediaTransport (transport);

		// SRTP uses the requested crypto, otherwise only the NULL option
		MediaCryptoInfo[] mediaCryptoList = null;
		if (supreeTransport == 1)
		{
			mediaCryptoList = createMediaCryptoList (crypto);
		}
		else
		{
			mediaCryptoList = createMediaCryptoList (MediaCrypto.AES_CM_128_NULL_AUTH);
		}

		AudioEncodingSet[] audioEncodingSets = new AudioEncodingSet[3];

		//  E[0]  Opus
		//  E[1]  PCMU-WB
		//  E[2]  PCMU
		{
			EncodingInfo[] encodingInfos = new EncodingInfo[3];
			if (ngn)
			{
				encodingInfos[0] = OpusNgn;
				encodingInfos[1] = PcmuWb;
				encodingInfos[2] = Pcmu;
			}
			else
			{
				encodingInfos[0] = OpusSip;
				encodingInfos[1] = PcmuWb;
				encodingInfos[2] = Pcmu;
			}

			audioEncodingSets[0] = new AudioEncodingSet (
				supreeTransport,
				encodingInfos,
				mediaCryptoList
			);
		}

		//  E[0]  PCMU-WB
		//  E[1]  PCMU
		{
			EncodingInfo[] encodingInfos = new EncodingInfo[2];
			encodingInfos[0] = PcmuWb;
			encodingInfos[1] = Pcmu;

			audioEncodingSets[1] = new AudioEncodingSet (
				supreeTransport,
				encodingInfos,
				mediaCryptoList
			);
		}

		//  E[0]  PCMU
		{
			EncodingInfo[] encodingInfos = new EncodingInfo[1];
			encodingInfos[0] = Pcmu;

			audioEncodingSets[2] = new AudioEncodingSet (
				supreeTransport,
				encodingInfos,
				mediaCryptoList
			);
		}

		AudioVideoEncodingSet[] audioVideoEncodingSets = new AudioVideoEncodingSet[4];

		// Opus, PCMU-WB, PCMU + QVGA
		{
			EncodingInfo[] audios = null;
			if (ngn)
			{
				audios = new EncodingInfo[]
				{
					OpusNgn,
					PcmuWb,
					Pcmu
				};
			}
			else
			{
				audios = new EncodingInfo[]
				{
					OpusSip,
					PcmuWb,
					Pcmu
				};
			}

			EncodingInfo[] videos = new EncodingInfo[1];
			videos[0] = Mp4vQvga;
			MediaCryptoInfo[] videoMediaCryptoList =
					createMediaCryptoList(MediaCrypto.AES_CM_128_NULL_AUTH);
			audioVideoEncodingSets[0] = new AudioVideoEncodingSet (
				supreeTransport,
				audios,
				mediaCryptoList,
				0,						// sessionBandwidth
				videos,
				videoMediaCryptoList
			);
		}

		// Opus, PCMU-WB, PCMU + narrow band QVGA
		{
			EncodingInfo[] audios = null;
			if (ngn)
			{
				audios = new EncodingInfo[]
				{
					OpusNgn,
					PcmuWb,
					Pcmu
				};
			}
			else
			{
				audios = new EncodingInfo[]
				{
					OpusSip,
					PcmuWb,
					Pcmu
				};
			}

			EncodingInfo[] videos = new EncodingInfo[1];
			videos[0] = Mp4vQvgaNb;
			MediaCryptoInfo[] videoMediaCryptoList =
					createMediaCryptoList(MediaCrypto.AES_CM_128_NULL_AUTH);
			audioVideoEncodingSets[1] = new AudioVideoEncodingSet (
				supreeTransport,
				audios,
				mediaCryptoList,
				0,						// sessionBandwidth
				videos,
				videoMediaCryptoList
			);
		}

		// PCMU-WB, PCMU + QVGA
		{
			EncodingInfo[] audios = new EncodingInfo[2];
			audios[0] = PcmuWb;
			audios[1] = Pcmu;

			EncodingInfo[] videos = new EncodingInfo[1];
			videos[0] = Mp4vQvga;
			MediaCryptoInfo[] videoMediaCryptoList =
					createMediaCryptoList(MediaCrypto.AES_CM_128_NULL_AUTH);
			audioVideoEncodingSets[2] = new AudioVideoEncodingSet (
				supreeTransport,
				audios,
				mediaCryptoList,
				0,						// sessionBandwidth
				videos,
				videoMediaCryptoList
			);
		}

		// PCMU-WB, PCMU + narrow band QVGA
		{
			EncodingInfo[] audios = new EncodingInfo[2];
			audios[0] = PcmuWb;
			audios[1] = Pcmu;

			EncodingInfo[] videos = new EncodingInfo[1];
			videos[0] = Mp4vQvgaNb;
			MediaCryptoInfo[] videoMediaCryptoList =
					createMediaCryptoList(MediaCrypto.AES_CM_128_NULL_AUTH);
			audioVideoEncodingSets[3] = new AudioVideoEncodingSet (
				supreeTransport,
				audios,
				mediaCryptoList,
				0,						// sessionBandwidth
				videos,
				videoMediaCryptoList
			);
		}

		MediaCapabilities mediaCapabilities = new MediaCapabilities (
			audioEncodingSets,
			null,
			audioVideoEncodingSets
		);

		return mediaCapabilities;
	}

	/**
	 * Builds the same three audio-only sets as the other builders and passes null for audio-video
	 * sets, so no video is offered.
	 */
	private static final MediaCapabilities createVideolessFreeCapability (
		MediaTransport transport,
		MediaCrypto crypto,
		boolean ngn
	)
	{
		int supreeTransport = convertSupreeMediaTransport (transport);

		// SRTP uses the requested crypto, otherwise only the NULL option
		MediaCryptoInfo[] mediaCryptoList = null;
		if (supreeTransport == 1)
		{
			mediaCryptoList = createMediaCryptoList (crypto);
		}
		else
		{
			mediaCryptoList = createMediaCryptoList (MediaCrypto.AES_CM_128_NULL_AUTH);
		}

		AudioEncodingSet[] audioEncodingSets = new AudioEncodingSet[3];
		{
			//  E[0]  Opus
			//  E[1]  PCMU-WB
			//  E[2]  PCMU
			{
				EncodingInfo[] encodingInfos = new EncodingInfo[3];
				if (ngn)
				{
					encodingInfos[0] = OpusNgn;
					encodingInfos[1] = PcmuWb;
					encodingInfos[2] = Pcmu;
				}
				else
				{
					encodingInfos[0] = OpusSip;
					encodingInfos[1] = PcmuWb;
					encodingInfos[2] = Pcmu;
				}

				audioEncodingSets[0] = new AudioEncodingSet (
					supreeTransport,
					encodingInfos,
					mediaCryptoList
				);
			}

			//  E[0]  PCMU-WB
			//  E[1]  PCMU
			{
				EncodingInfo[] encodingInfos = new EncodingInfo[2];
				encodingInfos[0] = PcmuWb;
				encodingInfos[1] = Pcmu;

				audioEncodingSets[1] = new AudioEncodingSet (
					supreeTransport,
					encodingInfos,
					mediaCryptoList
				);
			}

			//  E[0]  PCMU
			{
				EncodingInfo[] encodingInfos = new EncodingInfo[1];
				encodingInfos[0] = Pcmu;

				audioEncodingSets[2] = new AudioEncodingSet (
					supreeTransport,
					encodingInfos,
					mediaCryptoList
				);
			}
		}

		MediaCapabilities mediaCapabilities = new MediaCapabilities (
			audioEncodingSets,
			null,
			null
		);

		return mediaCapabilities;
	}

    /**
     * Transport is fixed at 0 and crypto at id 2, so the caller's transport and crypto settings
     * have no effect; the only codec offered is PCMU.
     */
    private static final MediaCapabilities createLimitedCapability ()
    {
        AudioEncodingSet[] audioEncodingSets = new AudioEncodingSet[]
        {
			new AudioEncodingSet (
				0,
				new EncodingInfo[] { Pcmu },
				createMediaCryptoList (MediaCrypto.AES_CM_128_NULL_AUTH)
			)
		};

		MediaCapabilities caps = new MediaCapabilities (audioEncodingSets, null, null);
		return caps;
	}

	/**
	 * Maps a MediaCrypto value to the numeric id listed below. Any value other than the two HMAC
	 * suites, including AES_CM_128_NULL_AUTH, maps to 2.
	 */
	private static MediaCryptoInfo[] createMediaCryptoList (MediaCrypto p)
	{
		int cry;
		// Crypto ID
		//    AES_CM_128_HMAC_SHA1_32 = 0;
		//    AES_CM_128_HMAC_SHA1_80 = 1;
		//    NONE = 2;
		switch (p)
		{
		case AES_CM_128_HMAC_SHA1_32:
			cry = 0;
			break;

		case AES_CM_128_HMAC_SHA1_80:
			cry = 1;
			break;

		default:
			cry = 2;
			break;
		}

		// Always returns a new one-element array, so the sets never share a crypto array across
		// calls.
		MediaCryptoInfo[] ret =
		{
			new MediaCryptoInfo (
				cry,
				null,
				CRYPTO_KEY_METHOD,
				null,
				null
			)
		};

		return ret;
	}

	/**
	 * Only SRTP gives 1; every other value, including new enum constants, gives 0.
	 */
	private static int convertSupreeMediaTransport (MediaTransport p)
	{
		int ret = 0;		// RTP

		switch (p)
		{
		case SRTP:
			ret = 1;		// SRTP
			break;

		default:
			break;
		}

		return ret;
	}

}// class
