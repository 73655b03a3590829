/*
 * Lists the ISO auto high-limit choices from 200 to 6400 in ascending order, each with a label
 * resource, plus separate defaults for still shooting and movie capture. Values map back by ISO
 * number through getFromValue and by ordinal through get. getNameStringArray produces labels whose
 * positions equal the ordinals, so a picker index can be passed straight to get.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.List;

public enum AppIsoAutoHighLimit
{
    ISO200(200, R.string.isospeed_200),
    ISO250(250, R.string.isospeed_250),
    ISO320(320, R.string.isospeed_320),
    ISO400(400, R.string.isospeed_400),
    ISO500(500, R.string.isospeed_500),
    ISO640(640, R.string.isospeed_640),
    ISO800(800, R.string.isospeed_800),
    ISO1000(1000, R.string.isospeed_1000),
    ISO1250(1250, R.string.isospeed_1250),
    ISO1600(1600, R.string.isospeed_1600),
    ISO2000(2000, R.string.isospeed_2000),
    ISO2500(2500, R.string.isospeed_2500),
    ISO3200(3200, R.string.isospeed_3200),
    ISO4000(4000, R.string.isospeed_4000),
    ISO5000(5000, R.string.isospeed_5000),
    ISO6400(6400, R.string.isospeed_6400);

    public static final AppIsoAutoHighLimit SHOOTING_DEFAULT = ISO1600;
    public static final AppIsoAutoHighLimit MOVIE_DEFAULT = ISO3200;
    private int isoSpeed;
    private int nameStringResourceId;

    private AppIsoAutoHighLimit(int isoSpeed, int nameStringResourceId) {
        this.isoSpeed = isoSpeed;
        this.nameStringResourceId = nameStringResourceId;
    }

    public int getIsoSpeed() {
        return this.isoSpeed;
    }

    /**
     * The setters change the shared enum constant for the whole process, which affects every later
     * getFromValue lookup and every label built from it.
     */
    public void setIsoSpeed(int isoSpeed){
        this.isoSpeed = isoSpeed;
    }

    public int getNameStringResourceId(){
        return this.nameStringResourceId;
    }

    public void setNameStringResourceId(int nameStringResourceId) {
        this.nameStringResourceId = nameStringResourceId;
    }

    public String toString(Context context){
        return context.getString(nameStringResourceId);
    }

    /**
     * ordinal must be in 0..15; values outside that range throw ArrayIndexOutOfBoundsException.
     */
    public static AppIsoAutoHighLimit get(int ordinal){
        return (AppIsoAutoHighLimit) AppIsoAutoHighLimit.values()[ordinal];
    }

    /**
     * Null gives SHOOTING_DEFAULT (ISO1600), while a number that is not one of the listed speeds,
     * such as 300, gives null; the Integer is unboxed for the == comparison.
     */
    public static AppIsoAutoHighLimit getFromValue(Integer isoAutoHigh) {
        if (isoAutoHigh == null) {
            return SHOOTING_DEFAULT;
        } else {
            for (AppIsoAutoHighLimit appIsoHighLimit : AppIsoAutoHighLimit.values()) {
                if (appIsoHighLimit.getIsoSpeed() == isoAutoHigh) {
                    return appIsoHighLimit;
                }
            }
            return null;
        }
    }

    /**
     * Labels follow declaration order, so index 0 is ISO 200 and index 15 is ISO 6400.
     */
    public static String[] getNameStringArray(Context context) {
          AppIsoAutoHighLimit[] appIsoAutoHighLimits = AppIsoAutoHighLimit.values();
        List<String> nameList = new ArrayList<> ();
        for( AppIsoAutoHighLimit s: appIsoAutoHighLimits) {
            nameList.add(s.toString(context));
        }
        return nameList.toArray(new String[appIsoAutoHighLimits.length]);
    }
}
