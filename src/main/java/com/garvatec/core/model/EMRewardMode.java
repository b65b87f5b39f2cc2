/*
 * Holds the int reward mode constants, with -1 for unspecified, and a source-retained IntDef
 * annotation, RewardMode, so lint can check that annotated ints take one of these four values.
 */
package com.garvatec.core.model;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EMRewardMode {
    public static final int REWARD_MODE_UNSPECIFIED = -1;
    public static final int REWARD_MODE_GC = 0;
    public static final int REWARD_MODE_AT = 1;
    public static final int REWARD_MODE_AT_MULTI = 2;

    @IntDef({REWARD_MODE_UNSPECIFIED,REWARD_MODE_GC,REWARD_MODE_AT,REWARD_MODE_AT_MULTI})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RewardMode {}
}
