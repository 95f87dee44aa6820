/*
 * Collects the fixed values other classes share: tournament sizes, date-time patterns for display
 * and for the bundled JSON, stage labels, team codes, language codes, preference names, the
 * default score text and the action used for alarm broadcasts. Nothing here is computed except
 * FILTER_ALARM_GO_OFF, which is built once when the class loads.
 */
package com.nortevel.aigo.worldcup2014;

import android.content.IntentFilter;

/**
 * This class stores constant data.
 *
 */
public class Constant {
	
	/**
	 * Application name
	 */
	public static final String APP_NAME = "MyWorldCup";
	/**
	 * Number of groups
	 */
	public static final int NUMBER_GROUP = 8;
	/**
	 * Number of stages excluding group stage
	 */
	public static final int NUMBER_STAGE = 5;
	/**
	 * HH:mm date-time format
	 */
	public static final String SHORT_TIME_FORMAT = "HH:mm";	
	/**
	 * dd MMM yyyy - HH:mm  date-time format
	 */
	public static final String FULL_DATETIME_FORMAT_DISP = "dd MMM yyyy - HH:mm";
	/**
	 * yyyy-MM-dd HH:mm date-time format
	 */
	public static final String FULL_DATETIME_FORMAT_JSON = "yyyy-MM-dd HH:mm";
	
	/**
	 * Stage names
	 */
	public static final String STAGE_FINAL 			= "Final";
	/**
	 * Stage labels are plain English text, so any equality check against them needs the exact
	 * spelling, case and hyphen included.
	 */
	public static final String STAGE_THIRD_PLACE 	= "Third place";
	public static final String STAGE_SEMI_FINAL 	= "Semi-finals";
	public static final String STAGE_QUARTER_FINAL 	= "Quarter-finals";
	public static final String STAGE_SECOND 	    = "Round of 16";
	public static final String STAGE_GROUP 	        = "Group Stage";
	
	/**
	 * Thirty-two lowercase three-letter team codes, one constant per team.
	 */
	public static final String CTRY_BRA 	    = "bra";
	public static final String CTRY_CRO 	    = "cro";
	public static final String CTRY_MEX 		= "mex";
	public static final String CTRY_CMR 	    = "cmr";
	public static final String CTRY_ESP 	    = "esp";
	public static final String CTRY_NED 	    = "ned";
	public static final String CTRY_CHI 	    = "chi";
	public static final String CTRY_AUS 	    = "aus";
	public static final String CTRY_COL 	    = "col";
	public static final String CTRY_GRE 		= "gre";
	public static final String CTRY_CIV 	    = "civ";
	public static final String CTRY_JPN 	    = "jpn";
	public static final String CTRY_URU 		= "uru";
	public static final String CTRY_CRC 	    = "crc";
	public static final String CTRY_ENG 	    = "eng";
	public static final String CTRY_ITA 	    = "ita";
	public static final String CTRY_SUI 	    = "sui";
	public static final String CTRY_ECU 	    = "ecu";
	public static final String CTRY_FRA 	    = "fra";
	public static final String CTRY_HON 		= "hon";
	public static final String CTRY_ARG 	    = "arg";
	public static final String CTRY_BIH 	    = "bih";
	public static final String CTRY_IRN 	    = "irn";
	public static final String CTRY_NGA 	    = "nga";
	public static final String CTRY_GER 	    = "ger";
	public static final String CTRY_POR 	    = "por";
	public static final String CTRY_GHA 	    = "gha";
	public static final String CTRY_USA 	    = "usa";
	public static final String CTRY_BEL 		= "bel";
	public static final String CTRY_ALG 	    = "alg";
	public static final String CTRY_RUS 	    = "rus";
	public static final String CTRY_KOR 	    = "kor";
	
	/**
	 * Locale
	 */
	public static final String LANG_VN = "vi";
	/**
	 * Two-letter ISO 639-1 language codes, the form java.util.Locale takes as its language.
	 */
	public static final String LANG_EN = "en";
	public static final String LANG_FR = "fr";
	
	/**
	 * Shared Preferences
	 */
	public static final String AIGO_PREFERENCES = "aigo.worldcup.preferences";
	/**
	 * A value saved under a preferences name or key is found again only with the identical string,
	 * so editing one of these strings loses whatever was stored under the old text.
	 */
	public static final String PREF_LANGUAGE = "aigo.worldcup.pref.language";
	public static final String PREF_LIVE_SCORE_SERVICE = "aigo.woldcup.pref.livescoreservice";
	
	/**
	 *  JSON Config
	 */
	public static final String JSON_FILENAME = "world_cup_2014.json";
	
	public static final String APP_MARKET_URI = "https://play.google.com/store/apps/details?id=com.acmedev.aigo.worldcup2014";
	
	/**
	 * Result score when a match is not started
	 */
	public static final String DEFAULT_MATCH_SCORE				= "-:-";
	
	/**
	 * Alarm Manager
	 */
	public static final String ACTION_ALARM						= "com.acmedev.worldcup.ALARM";
	
	/**
	 * The rate of loading data in scores and matches
	 */
	public static final int REFRESH_RATE = 30;
	
	/**
	 * Local Broadcast Action and receivers
	 */
	public static final String ACTION_ALARM_GO_OFF 				= "com.nortevel.worldcup.action.alarm_go_off";
	/**
	 * A single IntentFilter built from ACTION_ALARM_GO_OFF, which MatchDetailActivity registers
	 * its local receiver with, so only intents carrying exactly that action reach the receiver. It
	 * is one shared object, so adding actions to it would affect every registration that uses it.
	 */
	public static final IntentFilter FILTER_ALARM_GO_OFF 		= new IntentFilter(ACTION_ALARM_GO_OFF);
}
