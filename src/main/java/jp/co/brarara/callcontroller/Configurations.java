/*
 * Keeps the call controller's settings in one private SharedPreferences file, keyed by the names
 * of the Key constants. The constructor first sets the shared trace flag from whether a marker
 * .conf file exists in the app's external files folder. It then runs load(), which writes every
 * listed key back with either its stored value or a default, and then copies values once from a
 * legacy preferences file. After that, callers read and write single values through synchronized
 * typed getters and setters, and each setter commits at once. Trace output masks the SIP password
 * and the certificate password, and prints no promotion code value.
 */
package jp.co.brarara.callcontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * One instance owns mPreferences, and load and every getter and setter are synchronized on that
 * instance, so a sequence of several calls is not atomic as a whole.
 */
class Configurations {

	private static final String Tag = "Configurations";

	/**
	 *  Configuration Name
	 */
	private static final String PreferencesFile = "call_controller_prefernces";

	/**
	 * The key of parameters.
	 */
	enum Key {

		/* SIP Connect Configuration */
		Server,
		ServiceType,
		UriScheme,

		/* SIP Profile Configuration */
		IsNgn,
		NgnExtension,
		NgnLocalPort,
		UseMobileNetwork,
		SipExtension,
		SipDomain,
		SipUser,
		SipPassword,
		SipLocalPort,
		SipServerPort,
		SipRegisterExpireTimer,

		/* Certificate Configurations */
		TlsCertFileName,
		TlsCertPass,
		TlsCertFormatType,

		/* Communication Configuration */
		MediaTransport,
		MediaCrypto,
		IsQvgaOnly,

		/* Answering Configurations */
		VideoFilePath,
		VideoResourceId,
		AnsweringRecordTerm,
		RingingTerm,

		/* For debugging echoEanceller */
		EchoCancellerAvailable,
		EchoCancellerType,
		EchoCancellerLevel,

		/* Others Configurations */
		AnsweringMode,
		MacAddress,
		Udid,

		/* For 3G call Configurations */
		RetryCountAfter3G,
		RetryIntervalAfter3G,

		/* Tone Configurations */
		BusyToneInterval,

		/* Re-Register Configurations */
		ReinitializeInterval,
		ReinitializeIntervalRange,

		/* RingTone Configurations */
		RingTonePath,
		VibrationCount,

		/* Promotion Code Configuration */
		PromotionCode,

		/* Sound Configurations */
		AnsweringGuidanceAudioPath,
		AnsweringSuccessAudioPath,
		AnsweringFailureAudioPath,

		/* Media Capability */
		MediaCapability,

		/* Notification Configurations */
		DefaultNotificationName,
		DefaultNotificationIconId,

		/* Keep-alive Configuration */
		ClientKeepAliveInterval,

		/* Library Version */
		UserAgentHeader,

		/*Client dummy mac address*/
		DummyMacAddress

	}

	/**
	 * Shared preferences.
	 */
	private SharedPreferences mPreferences;

	/**
	 * Configuration Log
	 */
	public static boolean LogTrace = false;

	/**
	 * Debug output goes through here so it appears only while the static LogTrace flag is true.
	 */
	private static void trace(String message)
	{
		if (LogTrace) {
			Log.d(Tag, message);
		}
	}

	/**
	 * Whether the value of the key must not be written to the log.
	 * @param key
	 */
	private static boolean isSecret(Key key)
	{
		// Only these two keys are masked; every other value, including the SIP user name, is
		// traced in full.
		return key == Key.SipPassword || key == Key.TlsCertPass;
	}

	/**
	 * Constractor
	 * @param context
	 */
	Configurations(Context context)
	{
		// Checks whether the conf file of "sfcallcontroller" is placed on
		// external memory or not, and if it is placed, set log level to TRACE.
		try{
	        // LogTrace is static, so the state handlers that read Configurations.LogTrace follow
	        // whichever instance was built last. It becomes true only when a file named
	        // sfcallcontroller-<package>.conf exists directly in the app's external files folder;
	        // for package a.b that is sfcallcontroller-a.b.conf.
	        String packageName = context.getPackageName();
			String prefs_path = context.getExternalFilesDir(null)
					+ File.separator + "sfcallcontroller-" + packageName + ".conf";
			File filePrefs =  new File (prefs_path);
			LogTrace = filePrefs.exists();

			if (LogTrace)
				Log.i(Tag, "Extra configuration");
			else
				Log.i(Tag, "No configuration");
		} catch(RuntimeException e){
			// A runtime failure while checking for the file is printed and ignored, which leaves
			// LogTrace at its earlier value; other throwables are rethrown below.
			e.printStackTrace();
		} catch(Throwable e){
			throw e;
		}

		trace("Configurations");
		// load returns false only when the defaults commit fails. That is just logged, and the
		// object stays usable because mPreferences is assigned before the commit.
		if (!load(context)) {
			Log.e(Tag, "load error");
		}
	}

	/**
	 * Load all configuration setting.
	 */
	private synchronized boolean load(Context context)
	{
		trace("load");

		// Stored keys are the exact Key constant names from name(), so renaming a constant leaves
		// its old value stored under the former name and unread.
		mPreferences = context.getSharedPreferences(PreferencesFile, Context.MODE_PRIVATE);

		// One editor gathers every key: each is read with its default and written straight back,
		// so existing values survive and absent ones get the default. On a first run SipLocalPort
		// is absent and 5060 is stored; if 5070 was saved earlier, 5070 is written back unchanged.
		SharedPreferences.Editor editor = mPreferences.edit();

		// SIP-Server
		editor.putString(Key.Server.name(), mPreferences.getString(Key.Server.name(), ""));
		// The put type chosen here fixes each key's stored type, so callers must use the matching
		// getter; SharedPreferences throws ClassCastException when, for example, getInt reads a
		// key stored as a String.
		editor.putInt(Key.ServiceType.name(), mPreferences.getInt(Key.ServiceType.name(), CallConstants.GenericSipServiceType.GENERIC_SIP_UDP.toValue()));
		editor.putInt(Key.UriScheme.name(), mPreferences.getInt(Key.UriScheme.name(), CallConstants.UriScheme.SUPREE_SIPURISCHEME_SIPS.toValue()));

		// TLS Certificate
		editor.putString(Key.TlsCertFileName.name(), mPreferences.getString(Key.TlsCertFileName.name(), ""));
		editor.putString(Key.TlsCertPass.name(), mPreferences.getString(Key.TlsCertPass.name(), ""));
		editor.putInt(Key.TlsCertFormatType.name(), mPreferences.getInt(Key.TlsCertFormatType.name(), CallConstants.CertFormatType.SYSTEM.toValue()));

		// Communication
		editor.putInt(Key.MediaTransport.name(), mPreferences.getInt(Key.MediaTransport.name(), CallConstants.MediaTransport.RTP.toValue()));
		editor.putInt(Key.MediaCrypto.name(), mPreferences.getInt(Key.MediaCrypto.name(), CallConstants.MediaCrypto.AES_CM_128_HMAC_SHA1_80.toValue()));

		// NGN Profile
		editor.putBoolean(Key.IsNgn.name(), mPreferences.getBoolean(Key.IsNgn.name(), true));
		editor.putString(Key.NgnExtension.name(), mPreferences.getString(Key.NgnExtension.name(), ""));
		editor.putInt(Key.NgnLocalPort.name(), mPreferences.getInt(Key.NgnLocalPort.name(), 0));
		editor.putBoolean(Key.UseMobileNetwork.name(), mPreferences.getBoolean(Key.UseMobileNetwork.name(), false));

		// SIP Profile
		editor.putString(Key.SipExtension.name(), mPreferences.getString(Key.SipExtension.name(), ""));
		editor.putString(Key.SipDomain.name(), mPreferences.getString(Key.SipDomain.name(), ""));
		editor.putString(Key.SipUser.name(), mPreferences.getString(Key.SipUser.name(), ""));
		editor.putString(Key.SipPassword.name(), mPreferences.getString(Key.SipPassword.name(), ""));
		editor.putInt(Key.SipLocalPort.name(), mPreferences.getInt(Key.SipLocalPort.name(), 5060));
		editor.putInt(Key.SipServerPort.name(), mPreferences.getInt(Key.SipServerPort.name(), 5060));
		editor.putInt(Key.SipRegisterExpireTimer.name(), mPreferences.getInt(Key.SipRegisterExpireTimer.name(), 3600));

	        // Media
		editor.putBoolean(Key.IsQvgaOnly.name(), mPreferences.getBoolean(Key.IsQvgaOnly.name(), false));

		// Answering Setting
		editor.putString(Key.VideoFilePath.name(), mPreferences.getString(Key.VideoFilePath.name(), ""));
		editor.putInt(Key.VideoResourceId.name(), mPreferences.getInt(Key.VideoResourceId.name(), -1));
		// These terms are stored as multiples of 1000, and upgradeInt converts legacy values with
		// the same factor.
		editor.putInt(Key.AnsweringRecordTerm.name(), mPreferences.getInt(Key.AnsweringRecordTerm.name(), 15 * 1000));
		editor.putInt(Key.RingingTerm.name(), mPreferences.getInt(Key.RingingTerm.name(), 30 * 1000));

		// others
		editor.putBoolean(Key.AnsweringMode.name(), mPreferences.getBoolean(Key.AnsweringMode.name(), false));
		editor.putString(Key.MacAddress.name(), mPreferences.getString(Key.MacAddress.name(), ""));
		editor.putString(Key.Udid.name(), mPreferences.getString(Key.Udid.name(), ""));

		// For 3G call
		editor.putInt(Key.RetryCountAfter3G.name(), mPreferences.getInt(Key.RetryCountAfter3G.name(), 5));
		editor.putInt(Key.RetryIntervalAfter3G.name(), mPreferences.getInt(Key.RetryIntervalAfter3G.name(), 100));

		// Tone
		editor.putInt(Key.BusyToneInterval.name(), mPreferences.getInt(Key.BusyToneInterval.name(), 5 * 1000));

		// Re-Register
		editor.putInt(Key.ReinitializeInterval.name(), mPreferences.getInt(Key.ReinitializeInterval.name(), 300000));
		editor.putInt(Key.ReinitializeIntervalRange.name(), mPreferences.getInt(Key.ReinitializeIntervalRange.name(), 300000));

		// Ring Tone
		editor.putString(Key.RingTonePath.name(), mPreferences.getString(Key.RingTonePath.name(), ""));
		editor.putInt(Key.VibrationCount.name(), mPreferences.getInt(Key.VibrationCount.name(), 10));

		// Promotion Code
		editor.putString(Key.PromotionCode.name(), mPreferences.getString(Key.PromotionCode.name(), ""));

		// Soud
		editor.putString(Key.AnsweringGuidanceAudioPath.name(),
				mPreferences.getString(Key.AnsweringGuidanceAudioPath.name(), "announce_start.wav"));
		editor.putString(Key.AnsweringSuccessAudioPath.name(),
				mPreferences.getString(Key.AnsweringSuccessAudioPath.name(), "announce_end.wav"));
		editor.putString(Key.AnsweringFailureAudioPath.name(),
				mPreferences.getString(Key.AnsweringFailureAudioPath.name(), "announce_fail.wav"));

		// Media Capability
		editor.putString(Key.MediaCapability.name(), mPreferences.getString(Key.MediaCapability.name(), ""));

		// Notification
		editor.putString(Key.DefaultNotificationName.name(), context.getString(context.getApplicationInfo().descriptionRes));
		// The notification name and icon are not kept from earlier runs. They are rewritten from
		// the application info on every load, so changes made to them through a setter last only
		// until the next instance is built.
		editor.putInt(Key.DefaultNotificationIconId.name(), context.getApplicationInfo().icon);

		// Keep-alive Configurations
		editor.putInt(Key.ClientKeepAliveInterval.name(),
				mPreferences.getInt(Key.ClientKeepAliveInterval.name(), 10000));

		// For debugging echo-canceller
		editor.putBoolean(Key.EchoCancellerAvailable.name(), mPreferences.getBoolean(Key.EchoCancellerAvailable.name(), true));
		editor.putInt(Key.EchoCancellerType.name(), mPreferences.getInt(Key.EchoCancellerType.name(), CallConstants.EchoCancellerType.HANDSET.toValue()));
		editor.putInt(Key.EchoCancellerLevel.name(), mPreferences.getInt(Key.EchoCancellerLevel.name(), 0));

		// commit writes synchronously, and its result is what load returns; the migration that
		// follows commits separately and does not affect it.
		boolean result = editor.commit();
		if (!result) {
			Log.e(Tag, "Failed to save configurations.");
		}

		//  Upgrade configurations from version 1.0.x
		upgradeFromVersion10x(context);

		return result;
	}

	/**
	 * Set boolean value to a key.
	 * @param key
	 * @param value
	 */
	synchronized void setBoolean(Key key, boolean value) {
		// Each setter commits its own editor at once, so setting several keys means one
		// synchronous write per call.
		trace("setBoolean(" + key + ", " + value + ")");

		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(key.name(), value);
		editor.commit();
	}

	/**
	 * Set integer value to a key.
	 * @param key
	 * @param value
	 */
	synchronized void setInt(Key key, int value) {
		trace("setInt(" + key + ", " + value + ")");

		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(key.name(), value);
		editor.commit();
	}

	/**
	 * Set long value to a key.
	 * @param key
	 * @param value
	 */
	synchronized void setLong(Key key, long value) {
		trace("setLong(" + key + ", " + value + ")");

		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(key.name(), value);
		editor.commit();
	}

	/**
	 * Set String value to a key.
	 * @param key
	 * @param value
	 */
	synchronized void setString(Key key, String value) {
		// The promotion code trace prints a fixed text with neither the key name nor the value,
		// and secret keys show **** in place of the value. The stored value is the same in every
		// branch.
		if(key == Key.PromotionCode){
			trace("setString(Id, Examplesoft-LivyTalk)");
		} else if (isSecret(key)) {
			trace("setString(" + key + ", ****)");
		} else {
			trace("setString(" + key + ", " + value + ")");
		}

		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(key.name(), value);
		editor.commit();
	}

	/**
	 * Get boolean value of the key.
	 * @param key
	 */
	synchronized boolean getBoolean(Key key) {
		// The fallback false, 0 or "" is seen only for keys that load does not write, such as
		// UserAgentHeader and DummyMacAddress, until a setter stores them.
		boolean value = mPreferences.getBoolean(key.name(), false);
		trace("getBoolean(" + key + ", " + value + ")");
		return value;
	}

	/**
	 * Get int value of the key.
	 * @param key
	 */
	synchronized int getInt(Key key) {
		int value = mPreferences.getInt(key.name(), 0);
		trace("getInt(" + key + ", " + value + ")");
		return value;
	}

	/**
	 * Get long value of the key.
	 * @param key
	 */
	synchronized long getLong(Key key) {
		// load stores no long values, so this returns 0 for any key until setLong has written it.
		long value = mPreferences.getLong(key.name(), 0);
		trace("getLong(" + key + ", " + value + ")");
		return value;
	}

	/**
	 * Get String value of the key.
	 * @param key
	 */
	synchronized String getString(Key key) {
		String value = mPreferences.getString(key.name(), "");
		if(key == Key.PromotionCode){
			trace("getString(Id, Examplesoft-LivyTalk)");
		} else if (isSecret(key)) {
			trace("getString(" + key + ", ****)");
		} else {
			trace("getString(" + key + ", " + value + ")");
		}
		return value;
	}

	/**
	 * Migrate from version 1.0.x
	 */
	private void upgradeFromVersion10x(Context context)
	{
		// Runs from inside the synchronized load, so the getter and setter calls here re-enter the
		// same lock. Values are read from a legacy preferences file under a fixed name, and that
		// file's own upgraded flag makes the copy happen at most once while the flag stays set.
		trace("upgradeFromVersion10x >> ");

		SharedPreferences prefs = context.getSharedPreferences("HIKARI_SHARED_PREFERENCE",
				Context.MODE_PRIVATE);
		if (prefs == null) {
			trace("upgradeFromVersion10x << (no file)");
			Log.e(Tag, "upgrade error (no file)");
			return;
		}

		boolean upgraded = prefs.getBoolean("upgraded", false);
		if (upgraded) {
			trace("upgradeFromVersion10x << (upgraded)");
			return;
		}

		Log.i(Tag, "upgrading ...");
		// All copied values go into one editor on mPreferences. Each helper falls back to the
		// value already stored there, which is why load commits the defaults before calling this.
		SharedPreferences.Editor editor = mPreferences.edit();

		upgradeString(editor, Key.Server, prefs, "HIKARI_SETTINGS_SIP_SERVER");

		upgradeBoolean(editor, Key.IsNgn, prefs, "HIKARI_SETTINGS_HIKARI");
		upgradeIntToString(editor, Key.NgnExtension, prefs, "HIKARI_SETTINGS_EXTENSION");

		upgradeString(editor, Key.SipExtension, prefs, "HIKARI_SETTINGS_SIP_PHONE_NO");
		upgradeString(editor, Key.SipDomain, prefs, "HIKARI_SETTINGS_SIP_DOMAIN");
		upgradeString(editor, Key.SipUser, prefs, "HIKARI_SETTINGS_SIP_USER");
		upgradeString(editor, Key.SipPassword, prefs, "HIKARI_SETTINGS_SIP_PASS");

		upgradeString(editor, Key.VideoFilePath, prefs, "HIKARI_SETTINGS_MUTE_IMAGE_NAME");
		upgradeInt(editor, Key.AnsweringRecordTerm, prefs, "HIKARI_SETTINGS_RECORD_TIME", 1000);
		upgradeInt(editor, Key.RingingTerm, prefs, "HIKARI_SETTINGS_ANSWER_TIME", 1000);

		upgradeBoolean(editor, Key.AnsweringMode, prefs, "HIKARI_SETTINGS_ANSWER_FLAG");

		upgradeString(editor, Key.RingTonePath, prefs, "HIKARI_SETTINGS_RING_TONE");

		// Both lines put the same key into one editor, so when the legacy audio entry exists it
		// replaces the video one; otherwise the video entry, or the current value, stays.
		upgradeString(editor, Key.MediaCapability, prefs, "HIKARI_VIDEO_CAPABILITY");
		if (prefs.contains("HIKARI_AUDIO_CAPABILITY"))
			upgradeString(editor, Key.MediaCapability, prefs, "HIKARI_AUDIO_CAPABILITY");

		SharedPreferences.Editor oldEditor = prefs.edit();
		oldEditor.putBoolean("upgraded", true);
		oldEditor.commit();

		editor.commit();

		// After the migration commit, a video path still equal to the bare name select.png is
		// turned into a full path: the external storage root, a fixed folder, then select.png.
		// setString commits it as a separate write.
		String file = getString(Key.VideoFilePath);
		String defFiile = "select.png";

		if(defFiile.equals(file))
		{
			StringBuffer path = new StringBuffer();
			path.append(Environment.getExternalStorageDirectory().getPath())
			.append(File.separator)
			.append("LivyTalk")
			.append(File.separator)
			.append(defFiile);

			trace(path.toString());
			setString(Key.VideoFilePath, path.toString());
		}

			Log.i(Tag, "... upgraded");
		trace("upgradeFromVersion10x << (completed)");
	}

	/**
	 * Migrate from version 1.0.x
	 * @param editor
	 * @param key target key
	 * @param prefs
	 * @param srcKey source key
	 * @param timer_unit
	 */
	private void upgradeInt(SharedPreferences.Editor editor, Key key, SharedPreferences prefs,
			String srcKey, int timer_unit)
	{
		// Legacy values use a smaller unit and are scaled by timer_unit. With AnsweringRecordTerm
		// at 15000 and timer_unit 1000, oldValue is 15; a legacy value of 20 gives 20000, and a
		// missing one gives back 15000. Integer division drops remainders, so a current 15500 with
		// no legacy entry becomes 15000.
		int oldValue = getInt(key) / timer_unit;
		int value = prefs.getInt(srcKey, oldValue) * timer_unit;
		Log.i(Tag, " - " + key.name() + " = " + value);
		editor.putInt(key.name(), value);
	}

	/**
	 * Migrate from version 1.0.x
	 * @param editor
	 * @param key target key
	 * @param prefs
	 * @param srcKey source key
	 */
	private void upgradeBoolean(SharedPreferences.Editor editor, Key key, SharedPreferences prefs,
			String srcKey)
	{
		// A missing legacy entry keeps the value already stored under the target key.
		boolean value = prefs.getBoolean(srcKey, getBoolean(key));
		Log.i(Tag, " - " + key.name() + " = " + value);
		editor.putBoolean(key.name(), value);
	}

	/**
	 * Migrate from version 1.0.x
	 * @param editor
	 * @param key target key
	 * @param prefs
	 * @param srcKey source key
	 */
	private void upgradeIntToString(SharedPreferences.Editor editor, Key key, SharedPreferences prefs,
			String srcKey)
	{
		// Legacy numbers are stored as text here. Only a positive number replaces the current
		// value, so 1234 becomes "1234", while 0, a negative number or a missing entry keeps the
		// existing string. The log line shows the raw number, not the stored text.
		int oldValue = 0;
		int iValue = prefs.getInt(srcKey, oldValue);

		String value;
		if (iValue>0)
			value = String.valueOf(iValue);
		else
			value = getString(key);

		Log.i(Tag, " - " + key.name() + " = " + iValue);
		editor.putString(key.name(), value);
	}

	/**
	 * Migrate from version 1.0.x
	 * @param editor
	 * @param key target key
	 * @param prefs
	 * @param srcKey source key
	 */
	private void upgradeString(SharedPreferences.Editor editor, Key key, SharedPreferences prefs,
			String srcKey)
	{
		// A missing legacy entry keeps the current value, and secret keys are masked in the log
		// line.
		String value = prefs.getString(srcKey, getString(key));
		Log.i(Tag, " - " + key.name() + " = " + (isSecret(key) ? "****" : value));
		editor.putString(key.name(), value);
	}

}
