/*
 * Groups static helpers used across the app: phone-number and SMS-address normalization, contact
 * lookups through the contacts provider, do-not-disturb time checks, ad gating and loading,
 * runtime-permission requests, and dialogs and store links. canProcessCall chains several of them,
 * reading Settings from DataStoreHelper and applying the deactivate flags, the do-not-disturb
 * window, the known-contacts rule and the block list in that order. isShowAd reads and writes the
 * persisted display count and window start in Settings, so each call that returns true counts as
 * one display. The language helpers convert between stored ISO3 "lang_COUNTRY" strings and Locale
 * objects.
 */
package com.raldero.apps.lib.talkingplus.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.raldero.apps.lib.talkingplus.R;
import com.raldero.apps.lib.talkingplus.activity.CallerIDAdActivity;
import com.raldero.apps.lib.talkingplus.activity.MainActivity;
import com.raldero.apps.lib.talkingplus.dao.DataStoreHelper;
import com.raldero.apps.lib.talkingplus.model.Settings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Common Util Methods.
 */
public class Util {

	private static final String LOG_TAG = "Util";

	/**
	 * Looks up the display name of a contact matching the number through the PhoneLookup filter
	 * URI; returns null when nothing matches or when the query or read fails, since every
	 * Throwable is swallowed.
	 */
	public static String getContactName(String phoneNumber, Context context) {

		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

		String[] projection = new String[]{PhoneLookup.DISPLAY_NAME};

		String contactName = null;
		Cursor cursor = null;
		try {

			cursor = context.getContentResolver().query(uri, projection, null, null, null);

			// Only the first row is read, so when several contacts share the number the first
			// one's name is returned.
			if (cursor.moveToNext()) {
				contactName = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Throwable throwable) {
		}

		return contactName;
	}


	public static String removeSpecialChars(String number) {

		// Strips every "-", "+", "#", space and parenthesis, then one leading "1" regardless of
		// length. For example, "+1-555-123-4567" becomes "5551234567", and so do "(555) 123-4567"
		// and the SMS sender form " 555 123 4567" that parsePhoneNumber gives.
		number = number.replace("-", "").replace("+", "").replace("#", "").replace(" ", "")
				.replace("(", "").replace(")", "");

		// Any leading 1 is removed even from short input, so "123" becomes "23"; parseSMSAddress,
		// by contrast, strips it only when more than ten characters remain.
		if (number.startsWith("1")) {
			number = number.substring(1, number.length());
		}

		return number;
	}

	/**
	 * Drops one leading "+", then one leading "-", then a leading "1" only when more than ten
	 * characters remain; "+15551234567" gives "5551234567", while "1234" stays as it is.
	 */
	public static String parseSMSAddress(String address) {

		if (address.startsWith("+")) {
			address = address.substring(1, address.length());
		}

		if (address.startsWith("-")) {
			address = address.substring(1, address.length());
		}

		if ((address.startsWith("1")) && address.length() > 10) {
			address = address.substring(1, address.length());
		}

		return address;
	}

	/**
	 * Strips the prefix the same way as parseSMSAddress, then inserts spaces 4, 8 and 12
	 * characters from the end. Trace: "+15551234567" loses "+" and the leading "1" to give
	 * "5551234567", then becomes "555123 4567", "555 123 4567" and finally " 555 123 4567", with a
	 * leading space.
	 */
	public static String parsePhoneNumber(String number) {

		// Input with no digit at all, such as an alphabetic sender name, is returned unchanged.
		if (!number.matches(".*\\d+.*")) {
			// Means its not a number its a non phone and Alpha number only
			return number;
		}

		try {

			if (number.startsWith("+")) {
				number = number.substring(1, number.length());
			}

			if (number.startsWith("-")) {
				number = number.substring(1, number.length());
			}

			if ((number.startsWith("1")) && number.length() > 10) {
				number = number.substring(1, number.length());
			}

			// Each insert runs on the already spaced string, so later offsets count the spaces
			// added before. When the string is too short the negative offset throws and that
			// insert is skipped; "12345" ends as "1 2345".
			try {
				number = new StringBuffer(number).insert(number.length() - 4, " ").toString();
			} catch (Exception e) {

			}

			try {
				number = new StringBuffer(number).insert(number.length() - 8, " ").toString();
			} catch (Exception e) {

			}

			// This last insert has no catch of its own; on short input it throws into the outer
			// catch, which keeps the spaces already added.
			number = new StringBuffer(number).insert(number.length() - 12, " ").toString();

		} catch (Exception e) {

		}

		return number;
	}

	/**
	 * True only when the do-not-disturb window is switched on in settings and the current time
	 * falls inside it; any exception, such as from a null settings object, yields false.
	 */
	public static boolean isDoNotDisturb(Settings settings) {
		try {
			if (settings.isDoNotDisturbBetween()) {
				if (isBetweenTime(settings.getFromTime(), settings.getToTime())) {
					LogUtil.debug(LOG_TAG, "isBetweenTime=TRUE");
					return true;
				}
			}

		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Builds today's dates from "HH:mm" strings and returns true only when now is strictly after
	 * the start and strictly before the end on the same day; with 22:00 to 07:00 the end precedes
	 * the start, so no time matches. Blank strings or the placeholder texts return false before
	 * parsing, and unparsable text returns false through the catch.
	 */
	public static boolean isBetweenTime(String sFromTime, String sTime) {

		if (sFromTime.trim().length() == 0 || sFromTime.equals(Constants.FROM_TIME_TEXT)
				|| sTime.trim().length() == 0 || sTime.equals(Constants.TO_TIME_TEXT)) {
			return false;
		}

		try {

			LogUtil.debug(LOG_TAG, "fromTime=" + sFromTime);
			LogUtil.debug(LOG_TAG, "toTime=" + sTime);

			int nHour = Integer.parseInt(sFromTime.split(":")[0]);
			int nMin = Integer.parseInt(sFromTime.split(":")[1]);

			// The new Date keeps the current seconds and milliseconds; only hours and minutes are
			// replaced.
			Date startDate = new Date();
			startDate.setHours(nHour);
			startDate.setMinutes(nMin);

			nHour = Integer.parseInt(sTime.split(":")[0]);
			nMin = Integer.parseInt(sTime.split(":")[1]);

			Date endDate = new Date();
			endDate.setHours(nHour);
			endDate.setMinutes(nMin);

			Date today = new Date();
			if (today.after(startDate)) {
				if (today.before(endDate)) {
					return true;
				}
			}

		} catch (Throwable e) {
		}

		return false;
	}

	/**
	 * Opens the app's store listing through a market: URI, which needs an installed activity that
	 * handles that scheme.
	 */
	public static void openRatingURL(Activity activity) {
		final Intent rateIntent = new Intent(Intent.ACTION_VIEW);
		rateIntent.setData(Uri.parse("market://details?id=com.raldero.android.talkingplus"));
		activity.startActivity(rateIntent);
	}

	public static void openHome(Activity activity) {
		activity.startActivity(new Intent(activity, MainActivity.class));
	}

	/**
	 * Logs every column of every row at the given URI as name=value, for inspecting provider
	 * contents.
	 */
	public static void printColumns(Context context, Uri uri) {

		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

		while (cursor.moveToNext()) {

			String[] cols = cursor.getColumnNames();
			for (int i = 0; i < cols.length; i++) {

				LogUtil.debug(LOG_TAG, cols[i] + "=" + cursor.getString(i));
			}
		}
		cursor.close();

	}

	public static void openMoreAppsURL(Activity activity) {
		final Intent rateIntent = new Intent(Intent.ACTION_VIEW);
		rateIntent.setData(Uri.parse("market://search?q=com.raldero.android"));
		activity.startActivity(rateIntent);
	}

	/**
	 * Returns the ring stream volume as an AudioManager step index, not a percentage.
	 */
	public static int getRingerVolume(Context context) {
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING);
	}

	public static int getRingerVolume(AudioManager audioManager) {
		return audioManager.getStreamVolume(AudioManager.STREAM_RING);
	}

	public static void trackEvent(GoogleAnalytics googleAnalyticsObj, String category, String action, String label, int value) {
	}

	public static void trackScreen(Object object, String strView) {
	}

	/**
	 * Scans every installed package for an exact package-name match; a null name returns false.
	 */
	public boolean isApplicationInstalledByPackageName(Context context, String packageName) {
		List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
		if (packageInfos != null && packageName != null) {
			for (PackageInfo pInfo : packageInfos) {
				if (packageName.equals(pInfo.packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Maps a ContactsContract phone type constant to an English label; custom or unknown types
	 * fall back to "Other".
	 */
	public static String getContactType(int nContactType) {

		if (Phone.TYPE_HOME == nContactType)
			return "Home";
		else if (Phone.TYPE_MOBILE == nContactType)
			return "Mobile";
		else if (Phone.TYPE_WORK == nContactType)
			return "Work";
		else if (Phone.TYPE_FAX_WORK == nContactType)
			return "Fax Work";
		else if (Phone.TYPE_FAX_HOME == nContactType)
			return "Fax Home";
		else if (Phone.TYPE_PAGER == nContactType)
			return "Pager";
		else if (Phone.TYPE_OTHER == nContactType)
			return "Other";
		else if (Phone.TYPE_CALLBACK == nContactType)
			return "Call Back";
		else if (Phone.TYPE_CAR == nContactType)
			return "Car";
		else if (Phone.TYPE_COMPANY_MAIN == nContactType)
			return "Company";
		else if (Phone.TYPE_ISDN == nContactType)
			return "Isdn";
		else if (Phone.TYPE_MAIN == nContactType)
			return "Main";
		else if (Phone.TYPE_OTHER_FAX == nContactType)
			return "Other Fax";
		else if (Phone.TYPE_RADIO == nContactType)
			return "Radio";
		else if (Phone.TYPE_TELEX == nContactType)
			return "Telex";
		else if (Phone.TYPE_TTY_TDD == nContactType)
			return "TTY";
		else if (Phone.TYPE_WORK_MOBILE == nContactType)
			return "Work Mobile";
		else if (Phone.TYPE_WORK_PAGER == nContactType)
			return "Work Pager";
		else if (Phone.TYPE_ASSISTANT == nContactType)
			return "Assistant";
		else if (Phone.TYPE_MMS == nContactType)
			return "MMS";

		return "Other";
	}

	/**
	 * Starts the caller ID ad screen in a new task only when isShowAd allows it; because isShowAd
	 * records the display as a side effect, each call that passes the check uses one slot.
	 */
	public void openCallerIDAdView(Context context) {

		if (!isShowAd(context)) {
			return;
		}

		Intent intent = new Intent();
		intent.setClass(context, CallerIDAdActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("Key", "Value");
		context.startActivity(intent);

	}

	/**
	 * Decides whether a pop-up ad may appear and records it. Once more than AD_DISPLAY_TIME_SPAN
	 * milliseconds have passed since the window start, the count resets to zero and a new window
	 * starts now; within a window ads are allowed while the count stays under
	 * MAX_AD_DISPLAY_COUNT. Say the limit were 3: counts 0, 1 and 2 are allowed and saved as 1, 2
	 * and 3, and the next call in that window is refused. Users who turned ads off always get
	 * false.
	 */
	public static boolean isShowAd(Context context) {

		boolean isDisplayAd = false;

		try {

			long currentTime = Calendar.getInstance().getTimeInMillis();

			Settings settings = DataStoreHelper.getSettings(context);

			if (!settings.isILikeAds()) {
				return false;
			}


			LogUtil.debug(LOG_TAG, "**Current**");
			LogUtil.debug(LOG_TAG, "currentTime=" + currentTime);
			LogUtil.debug(LOG_TAG, "lastPopUpAdDisplayTime=" + settings.getLastPopUpAdDisplayTime());
			LogUtil.debug(LOG_TAG, "adDisplayCount=" + settings.getAdDisplayCount());

			if ((currentTime - settings.getLastPopUpAdDisplayTime()) > Constants.AD_DISPLAY_TIME_SPAN) {
				settings.setAdDisplayCount(0);
				settings.setLastPopUpAdDisplayTime(currentTime);
				isDisplayAd = true;
			}

			// A refused call saves nothing, so the stored window start and count stay as they
			// were.
			if (isDisplayAd || settings.getAdDisplayCount() < Constants.MAX_AD_DISPLAY_COUNT) {
				settings.setAdDisplayCount(settings.getAdDisplayCount() + 1);
				DataStoreHelper.setSettings(context, settings);
				isDisplayAd = true;
			}

			LogUtil.debug(LOG_TAG, "**Changing to**");
			LogUtil.debug(LOG_TAG, "currentTime=" + currentTime);
			LogUtil.debug(LOG_TAG, "lastPopUpAdDisplayTime=" + settings.getLastPopUpAdDisplayTime());
			LogUtil.debug(LOG_TAG, "adDisplayCount=" + settings.getAdDisplayCount());

		} catch (Exception e) {
			LogUtil.debug(LOG_TAG, "Error");
		}
		return isDisplayAd;
	}

	/**
	 * Applies the call filters in order (either deactivate flag, the do-not-disturb window, the
	 * known-contacts rule, then the block list), and the first that applies returns false. The
	 * number comes from the TelephonyManager extra, which getStringExtra returns as null when
	 * absent.
	 */
	public static boolean canProcessCall(Context context, Intent incomingIntent) {

		DataStoreHelper dal = new DataStoreHelper(context);
		Settings settings = DataStoreHelper.getSettings(context);

		if (settings.isGlobalProcessingDeactivate() || settings.isCallerIDProcessingDeactivate()) {
			LogUtil.debug(LOG_TAG, "isTurnOffTalking==true");
			return false;
		}

		if (Util.isDoNotDisturb(settings)) {
			LogUtil.debug(LOG_TAG, "isDoNotDisturb==true");
			return false;
		}

		// ---get the incoming phone number---
		String phoneNumber = incomingIntent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		LogUtil.debug(LOG_TAG, "onReceive", "********Call from " + phoneNumber);
		LogUtil.debug(LOG_TAG, "onReceive", "Creating Intent");

		if (settings.isCallerIDReadOnlyKnownContacts()) {

			LogUtil.debug(LOG_TAG, "Read only known contacts");
			// getContactName returns null both for unknown numbers and for failed lookups, so
			// either one rejects the call here.
			if (getContactName(phoneNumber, context) == null) {
				LogUtil.debug(LOG_TAG, "Contact not in known contacts returning[" + phoneNumber + "]");
				return false;
			}
		}

		if (dal.isContactBlocked(phoneNumber)) {
			LogUtil.debug(LOG_TAG, "Block content " + phoneNumber);
			return false;
		}

		return true;
	}

	/**
	 * Logs each receiver registered for the SMS_RECEIVED broadcast together with its priority.
	 */
	public void printBroadcastListeners(Context context) {

		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		List<ResolveInfo> broadList = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		for (ResolveInfo info : broadList) {
			LogUtil.debug(LOG_TAG, "Receiver name:" + info.activityInfo.name + "; priority=" + info.priority);
		}

		intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		broadList = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		for (ResolveInfo info : broadList) {
			LogUtil.debug(LOG_TAG, "Receiver name:" + info.activityInfo.name + "; priority=" + info.priority);
		}

	}

	/**
	 * Returns true as soon as any locale known to the runtime is reported as exactly
	 * LANG_AVAILABLE; results such as LANG_COUNTRY_AVAILABLE do not count, and a null engine gives
	 * false.
	 */
	public static boolean isTTSLanguagePackAvailable(TextToSpeech mTts) {

		if (mTts != null) {
			Locale[] locales = Locale.getAvailableLocales();
			for (Locale locale : locales) {

				int res = mTts.isLanguageAvailable(locale);
				if (res == TextToSpeech.LANG_AVAILABLE) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Asks the user to install text-to-speech data: Yes starts the engine's install activity and
	 * No finishes the given activity. FLAG_ACTIVITY_NEW_TASK lets the intent start from a
	 * non-activity context.
	 */
	public static void promptTTSInstall(Context context, Activity activity) {
		try {
			final Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);

			// ask the user to install the missing language pack.

			showConfirmationDialog
					(
							context,
							context.getResources().getString(R.string.missing_lang),
							context.getResources().getString(R.string.download_from_android),
							intent, activity
					);

		} catch (Exception e) {
			LogUtil.debug(LOG_TAG, e.toString());
		}
	}

	/**
	 * Requests the whole list in one call when at least one permission is missing, including those
	 * already granted; the answer reaches the activity's onRequestPermissionsResult with
	 * actionCode.
	 */
	public static void checkAndRequestPermission(List<String> permissions, int
			actionCode, Activity context) {

		// flag ends as the last non-granted check result and stays PERMISSION_GRANTED (0) only
		// when every permission is granted.
		int flag = 0;
		for (String permission : permissions) {
			int permissionCheck = ContextCompat.checkSelfPermission(context,
					permission);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				flag = permissionCheck;
			}
		}

		if (flag != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(context,
					permissions.toArray(new String[0]),
					actionCode
			);
		} else {
			LogUtil.debug(LOG_TAG, "Permission has already been granted");
		}
	}

	/**
	 * The list holds only CALL_PHONE, so the result is that single permission's check.
	 */
	public static boolean checkCallPermission(Context context) {
		List<String> permissionsNeeded = new ArrayList<>();
		permissionsNeeded.add(Manifest.permission.CALL_PHONE);

		int permissionCheck = 7001;
		for (String permission : permissionsNeeded) {
			permissionCheck = ContextCompat.checkSelfPermission(context,
					permission);
		}
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	/**
	 * Same as checkCallPermission, with READ_SMS as the only entry.
	 */
	public static boolean checkSMSPermission(Context context) {
		List<String> permissionsNeeded = new ArrayList<>();
		permissionsNeeded.add(Manifest.permission.READ_SMS);

		int permissionCheck = 7001;
		for (String permission : permissionsNeeded) {
			permissionCheck = ContextCompat.checkSelfPermission(context,
					permission);
		}
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	/**
	 * Handles only PERMISSIONS_MULTIPLE_REQUEST. If any result is denied, a dialog offers to ask
	 * again with the same list (Yes) or finishes the activity (No). An empty result array, which
	 * Android delivers when the request is interrupted, does nothing.
	 */
	public static void onRequestPermissionsResult(final Activity activity, int requestCode, final String[] permissions, int[] grantResults) {
		if (requestCode == Constants.PERMISSIONS_MULTIPLE_REQUEST) {
			if (grantResults.length > 0) {
				int permissionResult = PackageManager.PERMISSION_GRANTED;
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						permissionResult = PackageManager.PERMISSION_DENIED;
						break;
					}
				}
				if (permissionResult == PackageManager.PERMISSION_DENIED) {
					new AlertDialog.Builder(activity)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle("Alert")
							.setMessage("Please Grant Required Permissions for app to function")
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Util.checkAndRequestPermission(Arrays.asList(permissions), Constants.PERMISSIONS_MULTIPLE_REQUEST, activity);
								}

							})
							.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									activity.finish();
								}
							}).show();
				}

			}
		}
	}

	/**
	 * Reads a meta-data entry from the application's manifest element, not an activity's. It
	 * returns the initial value when the lookup throws, including when the bundle is null, and
	 * null when the key is absent.
	 */
	@SuppressWarnings("deprecation")
	public static Object getActivityMetaData(String strMetaKey, Context context) {

		Object value = "";
		try {

			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			value = bundle.get(strMetaKey);


		} catch (Exception e) {
			LogUtil.debug(LOG_TAG, e.getMessage());
		}

		return value;
	}

	/**
	 * Yes starts startIntent from context and No finishes activity; the dialog is built on
	 * activity, and any failure to build or show it is only logged.
	 */
	public static void showConfirmationDialog(final Context context, String messageTitle, String messageBody, final Intent startIntent, final Activity activity) {
		try {
			new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(messageTitle)
					.setMessage(messageBody)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.startActivity(startIntent);
						}

					})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					}).show();

		} catch (Exception e) {
			LogUtil.debug(LOG_TAG, e.toString());
		}
	}

	/**
	 * The dialog has no buttons; cancelling it, for example with Back, finishes the activity.
	 */
	public static void showAlertDialog(String messageTitle, String messageBody, final Activity activity) {
		try {

			new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(messageTitle)
					.setMessage(messageBody)
					.setCancelable(true)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							activity.finish();
						}
					})
					.show();

		} catch (Exception e) {
			LogUtil.debug(LOG_TAG, e.toString());
		}
	}

	/**
	 * Returns the first index whose value equals pitch exactly, or -1 when none does; values are
	 * compared with float ==, with no tolerance.
	 */
	public static int getArrayIndex(float[] pitchPitchArray, float pitch) {
		for (int i = 0; i < pitchPitchArray.length; i++) {
			if (pitch == pitchPitchArray[i]) { return i; }
		}
		return -1;
	}

	/**
	 * Loads a banner only when the application meta-data "is_free_app" is true; MobileAds is
	 * initialized with APP_ID before the request on every call.
	 */
	public static void loadAd(AdView adView, Context context, final String APP_ID) {

		if (!(Boolean) getActivityMetaData("is_free_app", context)) {
			return ;
		}

		try {
			MobileAds.initialize(context, APP_ID);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

		} catch (Exception e) {
			LogUtil.debug(LOG_TAG, e.getMessage());
		}
	}

	/**
	 * Returns the first key, in the map's iteration order, whose value equals language ignoring
	 * case, or -1 when none does.
	 */
	public static Integer findLanguageIndex(Map<Integer, String> languageMapping, String language) {

		for (Integer key : languageMapping.keySet()) {

			final String val = languageMapping.get(key);
			if (val.equalsIgnoreCase(language)) {

				return key;
			}
		}
		return -1;
	}

	/**
	 * Reads back a language stored as ISO3 language and ISO3 country joined by "_", such as
	 * "eng_USA", as the Locale of the matching two-letter codes (en_US). A code without a
	 * two-letter form is kept as stored.
	 */
	public static Locale getStoredLocale(String language) {
		// The -1 limit keeps empty parts, and a string without "_", such as "eng", gives an empty
		// country.
		String[] codes = language.split("_", -1);
		String iso3Country = codes.length > 1 ? codes[1] : "";
		String lang = codes[0];
		String country = iso3Country;
		// Neither loop stops at a match, and a code with no match stays as stored, so "xxx_USA"
		// becomes xxx_US.
		for (String code : Locale.getISOLanguages()) {
			if (new Locale(code).getISO3Language().equalsIgnoreCase(codes[0])) {
				lang = code;
			}
		}
		for (String code : Locale.getISOCountries()) {
			if (new Locale("", code).getISO3Country().equalsIgnoreCase(iso3Country)) {
				country = code;
			}
		}
		return new Locale(lang, country);
	}

	/**
	 * Rebuilds each locale in the stored "lang_COUNTRY" ISO3 form, so en_US becomes "eng_USA", and
	 * returns the first key that matches ignoring case, or -1; this mirrors getStoredLocale.
	 */
	public static Integer findLocaleIndex(Map<Integer, Locale> languageMapping, String language) {

		for (Integer key : languageMapping.keySet()) {

			final Locale locale = languageMapping.get(key);
			final String iso3Language = locale.getISO3Language() + "_" + locale.getISO3Country();

			if (iso3Language.toLowerCase().equalsIgnoreCase(language)) {

				return key;
			}
		}
		return -1;
	}
}
