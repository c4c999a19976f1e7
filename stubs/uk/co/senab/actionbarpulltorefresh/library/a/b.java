// Stand-in for the pull-to-refresh library's refresh listener, by the name the app uses: a(View)
// is called with the pulled view when a refresh starts.
package uk.co.senab.actionbarpulltorefresh.library.a;

import android.view.View;

public interface b {
    void a(View view);
}
