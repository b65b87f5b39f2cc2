/*
 * Holds a reward id and an HTML message; copy overwrites both from another instance.
 */
package com.garvatec.core.model;

public class EMTPopupSurvey {
    public String rewardId;
    public String messageHtml;

    public void copy(EMTPopupSurvey aSurvey) {
        this.rewardId = aSurvey.rewardId;
        this.messageHtml = aSurvey.messageHtml;
    }
}
