/*
 * Maps thirteen fixed ISO sensitivities, from 100 to 1600, to localized display strings, and
 * resolves an entry back from either a localized label or a numeric value. Both lookups scan
 * values() in declaration order and return null when nothing matches, so callers must handle null.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

public enum AppIsoSpeed {
    ISO100(100, R.string.isospeed_100),
    ISO125(125, R.string.isospeed_125),
    ISO160(160, R.string.isospeed_160),
    ISO200(200, R.string.isospeed_200),
    ISO250(250, R.string.isospeed_250),
    ISO320(320, R.string.isospeed_320),
    ISO400(400, R.string.isospeed_400),
    ISO500(500, R.string.isospeed_500),
    ISO640(640, R.string.isospeed_640),
    ISO800(800, R.string.isospeed_800),
    ISO1000(1000, R.string.isospeed_1000),
    ISO1250(1250, R.string.isospeed_1250),
    ISO1600(1600, R.string.isospeed_1600);

    private int isoSpeed;
    private int nameStringResourceId;

    public static final AppIsoSpeed DEFAULT_ISO_SPEED = ISO400;

    AppIsoSpeed(int isoSpeed, int nameStringResourceId) {
        this.isoSpeed = isoSpeed;
        this.nameStringResourceId = nameStringResourceId;
    }

    /**
     * Compares name against each constant's label resolved through the given context, so a label
     * from another locale, or a null name, returns null.
     */
    public static AppIsoSpeed getFromName(String name, Context context) {
        for (AppIsoSpeed isoSpeed : AppIsoSpeed.values()) {
            if (context.getString(isoSpeed.nameStringResourceId).equals(name)) {
                return isoSpeed;
            }
        }

        return null;
    }

    /**
     * Exact match only: 300 lies between ISO250 and ISO320 and returns null rather than the
     * nearest step.
     */
    public static AppIsoSpeed getFromValue(int isoValue) {
        for (AppIsoSpeed isoSpeed : AppIsoSpeed.values()) {
            if (isoSpeed.getIsoSpeed() == isoValue) {
                return isoSpeed;
            }
        }

        return null;
    }

    public int getIsoSpeed() {
        return isoSpeed;
    }

    /**
     * Gives the localized label, while the plain toString() still gives the constant name.
     */
    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }
}
