/*
 * Lists the alarm lead times a match alarm can use, each paired with a stored integer code from -1
 * to 18. value() and toString() give that code, and fromValue maps a code back to its constant.
 * The receivers use these codes when they store and restore alarms in the league JSON.
 */
package com.nortevel.aigo.worldcup2014.alarm;

public enum AlarmType {

    /**
     * Codes run in order from NONE at -1 to TWO_WEEK at 18. They are stored in the JSON, so
     * changing a code changes how saved alarms are read.
     */
    NONE(-1), ON_TIME(0), ONE_MINUTE(1), FIVE_MINUTE(2), TEN_MINUTE(3), FIFTEEN_MINUTE(
            4), TWENTY_MINUTE(5), TWENTYFIVE_MINUTE(6), THIRTY_MINUTE(7), FOURTYFIVE_MINUTE(
            8), ONE_HOUR(9), TWO_HOUR(10), THREE_HOUR(11), SIX_HOUR(12), TWELVE_HOUR(
            13), TWENTYFOUR_HOUR(14), TWO_DAY(15), THREE_DAY(16), ONE_WEEK(17), TWO_WEEK(
            18);

    private int value;

    private AlarmType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Returns the numeric code rather than the constant name; for example, THIRTY_MINUTE prints as
     * "7".
     */
    @Override
    public String toString() {
        return String.valueOf(value);
    }

    /**
     * Codes outside -1..18 map to NONE; for example, 19 or -5 give NONE, and 7 gives
     * THIRTY_MINUTE.
     */
    public static AlarmType fromValue(int value) {
        AlarmType type;
        if (value < -1 || value > 18) {
            type = NONE;
        } else {
            switch (value) {
            case -1:
                type = NONE;
                break;
            case 0:
                type = ON_TIME;
                break;
            case 1:
                type = ONE_MINUTE;
                break;
            case 2:
                type = FIVE_MINUTE;
                break;
            case 3:
                type = TEN_MINUTE;
                break;
            case 4:
                type = FIFTEEN_MINUTE;
                break;
            case 5:
                type = TWENTY_MINUTE;
                break;
            case 6:
                type = TWENTYFIVE_MINUTE;
                break;
            case 7:
                type = THIRTY_MINUTE;
                break;
            case 8:
                type = FOURTYFIVE_MINUTE;
                break;
            case 9:
                type = ONE_HOUR;
                break;
            case 10:
                type = TWO_HOUR;
                break;
            case 11:
                type = THREE_HOUR;
                break;
            case 12:
                type = SIX_HOUR;
                break;
            case 13:
                type = TWELVE_HOUR;
                break;
            case 14:
                type = TWENTYFOUR_HOUR;
                break;
            case 15:
                type = TWO_DAY;
                break;
            case 16:
                type = THREE_DAY;
                break;
            case 17:
                type = ONE_WEEK;
                break;
            // The range check above means default can never be reached here, so it only shares the
            // TWO_WEEK branch.
            default:
            case 18:
                type = TWO_WEEK;
                break;
            }
        }
        return type;
    }
}
