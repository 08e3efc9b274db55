/*
 * Holds one user's preferences as a mutable bean: speech rate and pitch, a language code, a
 * from/to time pair with a do-not-disturb flag, switches that turn off SMS, caller ID or all
 * processing, repeat counts, and ad display bookkeeping. Every field starts at the default given
 * in its declaration. Each field changes only through its own setter, which stores the value
 * exactly as given, with no range or null check. No method reads a field other than its own, so
 * the order of calls never matters. toString writes most settings one per line for logging.
 */
package com.raldero.apps.lib.talkingplus.model;

import com.raldero.apps.lib.talkingplus.util.Constants;

public class Settings {
	
	private boolean eul = false;
    /**
     * Both speech multipliers start at 1.0f; the setters accept any float, including zero or
     * negative values.
     */
    private float speechRate = 1.0f;
    private float speechPitch = 1.0f;
    /**
     * Starts as the code string "eng_usa"; any String a caller stores, null included, is kept
     * unchanged.
     */
    private String language = "eng_usa";
    /**
     * The window bounds default to the texts in Constants and stay plain strings; nothing in this
     * class parses or compares them, and setting doNotDisturbBetween leaves them untouched.
     */
    private String fromTime = Constants.FROM_TIME_TEXT;
    private String toTime = Constants.TO_TIME_TEXT;
    private boolean smsDoNotReadLoud = false;
    private boolean smsReadContactNameOnly = false;
    private boolean doNotDisturbBetween = false;
    
    private boolean smsProcessingDeactivate = false;
    /**
     * Starts as the literal "no_unique_key" rather than null, so getUniqueKey returns a non-null
     * value until a caller stores null.
     */
    private String uniqueKey ="no_unique_key";
    
    private boolean globalProcessingDeactivate=false; 
    private boolean callerIDProcessingDeactivate=false;
    
    /**
     * Repeat counts default to 1 for SMS and 5 for caller ID; the setters take any int, so 0 or a
     * negative count is stored as is.
     */
    private int smsRepeatCount = 1;
    private int callerIDRepeatCount = 5;
    
    private boolean callerIDReadOnlyKnownContacts =false; 
    
	/**
	 * isILikeAds starts true, while the popup time and the display count both start at 0; none of
	 * these three fields appears in toString.
	 */
	private boolean isILikeAds = true;
	private long lastPopUpAdDisplayTime = 0;
	private int adDisplayCount = 0;
    
	/**
	 * @return the smsRepeatCount
	 */
	public int getSmsRepeatCount() {
		return smsRepeatCount;
	}
	/**
	 * @param smsRepeatCount the smsRepeatCount to set
	 */
	public void setSmsRepeatCount(int smsRepeatCount) {
		this.smsRepeatCount = smsRepeatCount;
	}
	/**
	 * @return the callerIDRepeatCount
	 */
	public int getCallerIDRepeatCount() {
		return callerIDRepeatCount;
	}
	/**
	 * @param callerIDRepeatCount the callerIDRepeatCount to set
	 */
	public void setCallerIDRepeatCount(int callerIDRepeatCount) {
		this.callerIDRepeatCount = callerIDRepeatCount;
	}
	public boolean isGlobalProcessingDeactivate() {
		return globalProcessingDeactivate;
	}
	public void setGlobalProcessingDeactivate(boolean globalProcessingDeactivate) {
		this.globalProcessingDeactivate = globalProcessingDeactivate;
	}
	public boolean isCallerIDProcessingDeactivate() {
		return callerIDProcessingDeactivate;
	}
	public void setCallerIDProcessingDeactivate(boolean callerIDProcessingDeactivate) {
		this.callerIDProcessingDeactivate = callerIDProcessingDeactivate;
	}
    
    public boolean isEul() {
		return eul;
	}
	public void setEul(boolean eul) {
		this.eul = eul;
	}
	public float getSpeechRate() {
		return speechRate;
	}
	public void setSpeechRate(float speechRate) {
		this.speechRate = speechRate;
	}
	public float getSpeechPitch() {
		return speechPitch;
	}
	public void setSpeechPitch(float speechPitch) {
		this.speechPitch = speechPitch;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getFromTime() {
		return fromTime;
	}
	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}
	public String getToTime() {
		return toTime;
	}
	public void setToTime(String toTime) {
		this.toTime = toTime;
	}
	public boolean isSmsDoNotReadLoud() {
		return smsDoNotReadLoud;
	}
	public void setSmsDoNotReadLoud(boolean smsDoNotReadLoud) {
		this.smsDoNotReadLoud = smsDoNotReadLoud;
	}
	public boolean isSmsReadContactNameOnly() {
		return smsReadContactNameOnly;
	}
	public void setSmsReadContactNameOnly(boolean smsReadContactNameOnly) {
		this.smsReadContactNameOnly = smsReadContactNameOnly;
	}
	public boolean isDoNotDisturbBetween() {
		return doNotDisturbBetween;
	}
	public void setDoNotDisturbBetween(boolean doNotDisturbBetween) {
		this.doNotDisturbBetween = doNotDisturbBetween;
	}
	
	public boolean isSmsProcessingDeactivate() {
		return smsProcessingDeactivate;
	}
	public void setSmsProcessingDeactivate(boolean smsProcessingDeactivate) {
		this.smsProcessingDeactivate = smsProcessingDeactivate;
	}
	
	
	
	public String getUniqueKey() {
		return uniqueKey;
	}
	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}
	
	
	 /** (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Each of the 16 appends adds a line break and then a space before its name=value pair, so
        // the result begins with a line break and holds 16 lines, ending after
        // callerIDReadOnlyKnownContacts.
        StringBuilder sb = new StringBuilder();
        sb.append("\n").append(" eul=" + eul);
        sb.append("\n").append(" speechRate=" + speechRate);
        sb.append("\n").append(" speectPitch=" + speechPitch);
        sb.append("\n").append(" language=" + language);
        sb.append("\n").append(" fromTime=" + fromTime);
        sb.append("\n").append(" toTime=" + toTime);
        sb.append("\n").append(" smsDoNotReadLoud=" + smsDoNotReadLoud);
        sb.append("\n").append(" smsReadContactNameOnly=" + smsReadContactNameOnly);
        sb.append("\n").append(" doNotDisturbBetween=" + doNotDisturbBetween);
        sb.append("\n").append(" smsProcessingDeactivate=" + smsProcessingDeactivate);
        sb.append("\n").append(" uniqueKey=" + uniqueKey);
        sb.append("\n").append(" globalProcessingDeactivate=" + globalProcessingDeactivate);
        sb.append("\n").append(" callerIDProcessingDeactivate=" + callerIDProcessingDeactivate);
        sb.append("\n").append(" smsRepeatCount=" + smsRepeatCount);
        sb.append("\n").append(" callerIDRepeatCount=" + callerIDRepeatCount);
        
        sb.append("\n").append(" callerIDReadOnlyKnownContacts=" + callerIDReadOnlyKnownContacts);
        
        
        return sb.toString();
    }
	
	
	public void setCallerIDReadOnlyKnownContacts(boolean callerIDReadOnlyKnownContacts) {
		this.callerIDReadOnlyKnownContacts = callerIDReadOnlyKnownContacts;
	}
	public boolean isCallerIDReadOnlyKnownContacts() {
		return callerIDReadOnlyKnownContacts;
	}
	public void setILikeAds(boolean isILikeAds) {
		this.isILikeAds = isILikeAds;
	}
	public boolean isILikeAds() {
		return isILikeAds;
	}
	public void setLastPopUpAdDisplayTime(long lastPopUpAdDisplayTime) {
		this.lastPopUpAdDisplayTime = lastPopUpAdDisplayTime;
	}
	public long getLastPopUpAdDisplayTime() {
		return lastPopUpAdDisplayTime;
	}
	public void setAdDisplayCount(int adDisplayCount) {
		this.adDisplayCount = adDisplayCount;
	}
	public int getAdDisplayCount() {
		return adDisplayCount;
	}
}
