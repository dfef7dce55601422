/*
 * Passes report beans to the AnalyticsStore singleton and catches every Exception and Error, so a
 * failing store never reaches the caller.
 */
package com.zalvilor.highplayer.base.utils.DataReport;

import com.zalvilor.highplayer.base.utils.analytics.AnalyticsStore;
import com.zalvilor.highplayer.base.utils.analytics.ReportBean;

public class AnalyticsEventReporter implements EventReporter {

    @Override
    public void report(ReportBean bean) {
        try {
            AnalyticsStore.getInstance().saveEvent(bean);
        } catch (Exception | Error ignore) {
        }
    }

    @Override
    public void report(ReportBean bean, boolean immediate) {
        try {
            // This overload sends the event with sendEvent, while the one-argument overload only
            // saves it with saveEvent.
            AnalyticsStore.getInstance().sendEvent(bean);
        } catch (Exception | Error ignore) {
        }
    }
}
