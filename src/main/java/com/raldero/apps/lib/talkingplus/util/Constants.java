/*
 * Holds app-wide static constants: string keys, speech pitch and rate multipliers, on/off flags,
 * dialog ids, tab indexes and a permission request code. Every class reads the same single copy.
 * Most fields are final, but AD_DISPLAY_TIME_SPAN and NO_UNIQUE_KEY are not, so any caller can
 * reassign them at runtime and every later reader sees the new value.
 */
package com.raldero.apps.lib.talkingplus.util;

public class Constants {
    public static final int MAX_AD_DISPLAY_COUNT = 1;
    /**
     * LogUtil copies this flag into all three of its logging switches, so while it is false no
     * LogUtil call writes anything to the log.
     */
    public static final boolean ENABLE_TEST_ADS = false; // false means actual ads now.
    /**
     * Milliseconds in one day: 24 * 60 * 60 * 1000 = 86,400,000. The product is computed in int
     * arithmetic, which it fits well within, and is then widened to long.
     */
    public static long AD_DISPLAY_TIME_SPAN = 24 * 60 * 60 * 1000;
    public static final String UNIQUE_KEY = "UNIQUE_KEY";
    public static String NO_UNIQUE_KEY = "no_unique_key";
    public static final String SHARED_PREFERENCES = "talkingplus_shared_preferences";
    public static final String EULA_KEY = "EULA_KEY_TALKINGPLUS";
    public static final String CALLER_ID_REPEAT_COUNT = "CALLER_ID_REPEAT_COUNT";
    public static final String SMS_REPEAT_COUNT = "SMS_REPEAT_COUNT";
    public static final String AD_DISPLAY_COUNT = "AD_DISPLAY_COUNT";
    public static final String IS_STOP_TALKING = "IS_STOP_TALKING";
    public static final String LAST_POPUP_AD_DISPLAY_TIME = "LAST_POPUP_AD_DISPLAY_TIME";

    /**
     * The stored key strings differ from the field names, for example SMS_PROCESSING_DEACTIVATE
     * maps to "SWITCH_STATUS", so match on the value, not the name, when reading or writing stored
     * data.
     */
    public static final String SMS_PROCESSING_DEACTIVATE = "SWITCH_STATUS";
    public static final String CALLERID_PROCESSING_DEACTIVATE = "CALLERID_SWITCH_STATUS";
    public static final String GLOBAL_PROCESSING_DEACTIVATE = "GLOBAL_SWITCH_STATUS";
    /**
     * Paired numeric states, 1 for on and 0 for off, for the deactivate event id.
     */
    public static final int EVENT_DEACTIVATE_ID_ON = 1;
    public static final int EVENT_DEACTIVATE_ID_OFF = 0;
    public static final String READ_CONTACT_NAME_ONLY = "READ_CONTACT_NAME_ONLY";
    public static final String SMS_DO_NOT_READ_LOUD = "SMS_DO_NOT_READ_LOUD";
    public static final String SMS_TEXT_MESSAGE = "com.talkingplus.android.SMS_TEXT_MESSAGE";
    public static final String CALLER_ID = "CALLER_ID";
    public static final String SMS_SENDER_NUMBER = "SMS_SENDER_NUMBER";
    public static final String SMS_SENDER_NAME = "SMS_SENDER_NAME";
    public static final String SMS_TIME_STAMP = "SMS_TIME_STAMP";

    public static final String DO_NOT_DISTURB_BETWEEN= "SMS_DO_NOT_DISTURB";
    public static final String SPEECH_PITCH = "SPEECH_PITCH";
    public static final String SPEECH_RATE= "SPEECH_RATE";
    public static final String LANGUAGE_SELECTION = "LANGUAGE_SELECTION";

    /**
     * Pitch multipliers relative to SPEECH_PITCH_NORMAL at 1.0, so HIGH doubles the base pitch and
     * LOW halves it.
     */
    public static final float SPEECH_PITCH_HIGH = 2.0f;
    public static final float SPEECH_PITCH_NORMAL = 1.0f;
    public static final float SPEECH_PITCH_LOW = 0.5f;
    public static final float SPEECH_PITCH_LOWER = 0.3f;

    /**
     * Rate multipliers on the same scale: NORMAL is 1.0, FAST at 2.0 is twice that and SLOWER at
     * 0.3 is under a third of it.
     */
    public static final float SPEECH_RATE_FAST = 2.0f;
    public static final float SPEECH_RATE_NORMAL = 1.0f;
    public static final float SPEECH_RATE_SLOW = 0.5f;
    public static final float SPEECH_RATE_SLOWER = 0.3f;

    /**
     * Defaults are three-letter lowercase codes, not two-letter ones.
     */
    public static final String LANGUAGE_DEFAULT = "eng";
    public static final String COUNTRY_DEFAULT = "usa";

    public static final String SETTINGS_DATA = "SETTINGS_DATA";

    public static final int FINISH_EVENT_CHILD = 501;
    public static final boolean CALLER_ID_POP_UP_AD_FLAG = true;
    public static final String I_LIKE_ADS = "I_LIKE_ADS";
    public static final boolean isHideAd = true;

    public static final boolean isTracker = true;

    public static final String EVENT_CATEGORY_CLICK = "Click";
    public static final String EVENT_ACTION_CLICK_CHECKBOX = "CheckBox";
    public static final String EVENT_ACTIVE = "Active";
    public static final String EVENT_DEACTIVATE = "Deactivate";

    public static final String URL_RATE_APP = "market://details?id=com.example.talkingapp";
    public static final String URL_MORE_APPS = "market://search?q=com.example";
    public static final String URL_GET_PAID_APP= "market://details?id=com.example.talkingapp";

    // for google analytics
    public static final String ANALYTICS_TRACKER_NUMBER = "UA-00000000-0";


    /**
     * The two time dialog ids must stay distinct so that the From and To pickers can be told
     * apart.
     */
    public static final int FROM_TIME_DIALOG_ID = 0;
    public static final int TO_TIME_DIALOG_ID = 1;
    public static final String FROM_TIME_STRING = "FROM_TIME_STRING";
    public static final String TO_TIME_STRING = "TO_TIME_STRING";
    public static final String FROM_TIME_TEXT = "From Time";
    public static final String TO_TIME_TEXT = "To Time";

    // for tab position in the call settings
    public static final int CALL_SETTING_TAB_INDEX = 2;
    public static final String DISPLAY_CALL_SETTING_TAB = "DISPLAY_CALL_SETTING_TAB";

    public static final String TAB_KEY = "TAB_KEY";
    public static final String TAB_CONTACTS_CALL_LOGS = "TAB_CONTACTS_CALL_LOGS";
    public static final String TAB_CONTACTS_SMS = "TAB_CONTACTS_SMS";
    public static final String TAB_CONTACTS_NAMES = "TAB_CONTACTS_NAMES";
    public static final String CALLERID_READ_KNOWN_CONTACTS_ONLY = "CALLERID_READ_KNOWN_CONTACTS_ONLY";

    /**
     * Request code for a multi-permission request; the result callback must compare against this
     * same value.
     */
    public static final int PERMISSIONS_MULTIPLE_REQUEST = 7001;
}
