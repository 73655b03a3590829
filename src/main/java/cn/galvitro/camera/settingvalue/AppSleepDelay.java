/*
 * Holds the sleep delays in seconds. getFromValue rounds a stored number of seconds up to the next
 * listed delay, getOffDelay derives a power-off delay from it, and two paths build the labels.
 * NO_SLEEP uses the value 0xFFFF and is labelled as off rather than in minutes.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public enum AppSleepDelay {

    SLEEP_3MIN(180),
    SLEEP_5MIN(300),
    SLEEP_7MIN(420),
    SLEEP_10MIN(600),
    NO_SLEEP(0xFFFF);

    // Added to the sleep delay to get the power-off delay
    private final static int DELAY_5MIN = 300;
    private final static int STRING_ID_MINUTES = R.string.timelapse_interval_minutes_unit;
    private final static int STRING_ID_OFF = R.string.text_choice_off;

    public static final AppSleepDelay DEFAULT = SLEEP_3MIN;

    private int sleepDelay;

    AppSleepDelay(int sleepDelay) {
        this.sleepDelay = sleepDelay;
    }

    /**
     * Relies on the constants being in ascending order and returns the first that is at least the
     * input. For example, 200 gives SLEEP_5MIN (180 < 200 ≤ 300), any value up to 180 gives
     * SLEEP_3MIN, and anything above 0xFFFF throws IllegalArgumentException.
     */
    public static AppSleepDelay getFromValue(int sleepDelay) {
        for (AppSleepDelay appSleepDelay : AppSleepDelay.values()) {
            if (appSleepDelay.getSleepDelay() >= sleepDelay) {
                return appSleepDelay;
            }
        }
        throw new IllegalArgumentException();
    }

    public int getSleepDelay() {
        return sleepDelay;
    }

    /**
     * SLEEP_3MIN gives 180 + 300 = 480 seconds; NO_SLEEP returns its own value unchanged.
     */
    public int getOffDelay() {
        return NO_SLEEP == this ? sleepDelay : sleepDelay + DELAY_5MIN;
    }

    /**
     * Gives the whole minutes followed by the minutes unit string, so 180 becomes "3" plus that
     * unit; toMinutes truncates any leftover seconds.
     */
    public String toString(Context context) {
        switch (this) {
            default:
                return TimeUnit.SECONDS.toMinutes(sleepDelay) + context.getString(STRING_ID_MINUTES);
            case NO_SLEEP:
                return context.getString(STRING_ID_OFF);
        }
    }

    /**
     * Builds the same labels as toString(context), in declaration order, so index i matches
     * values()[i]. The formatting is repeated here, so a change to one must be made in the other
     * too.
     */
    public static List<String> getStringList(Context context) {
        List<String> stringList = new ArrayList<>();
        for (AppSleepDelay appSleepDelay : AppSleepDelay.values()) {
            switch (appSleepDelay) {
                default:
                    stringList.add(TimeUnit.SECONDS.toMinutes(appSleepDelay.getSleepDelay()) + context.getString(STRING_ID_MINUTES));
                    break;
                case NO_SLEEP:
                    stringList.add(context.getString(STRING_ID_OFF));
                    break;
            }
        }
        return stringList;
    }
}
