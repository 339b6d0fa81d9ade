// Stand-in for the library Chanven CommonPullToRefresh (cptr), which no registry serves.
package com.chanven.lib.cptr;

import android.view.View;

/**
 * Decides whether a pull may start and is told when a refresh begins.
 */
public interface PtrHandler {

    /**
     * @param header always null in this stand-in (it draws no header)
     */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
