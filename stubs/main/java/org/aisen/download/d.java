// Stand-in for the download library org.aisen.download: an observer of the downloads, called on the
// main thread (register it with DownloadManager.getInstance().c().a(observer)).
package org.aisen.download;

import java.util.List;

public interface d {

    /** One download changed: its state, or its bytes and speed while it runs. */
    void a(DownloadMsg msg);

    /** Every download the manager keeps, finished ones included (asked for by DownloadManager.b()). */
    void a(List<DownloadMsg> msgs);
}
