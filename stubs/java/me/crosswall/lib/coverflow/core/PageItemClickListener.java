// Stand-in for the CoverFlow library's page click callback
// (me.crosswall.lib.coverflow.core.PageItemClickListener, not served by any registry), as
// ChooseServicesActivity implements it.
package me.crosswall.lib.coverflow.core;

import android.view.View;

public interface PageItemClickListener {
    /** A tap on a page: the page's view and its adapter position. */
    void onItemClick(View view, int position);
}
