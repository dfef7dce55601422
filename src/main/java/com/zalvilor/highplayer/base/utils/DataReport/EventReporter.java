/*
 * Interface for passing a ReportBean on, with or without an immediate flag.
 */
package com.zalvilor.highplayer.base.utils.DataReport;

import com.zalvilor.highplayer.base.utils.analytics.ReportBean;

public interface EventReporter {
    void report(ReportBean bean);

    void report(ReportBean bean, boolean immediate);
}
