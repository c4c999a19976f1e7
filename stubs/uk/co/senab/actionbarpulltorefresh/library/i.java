// Stand-in for the pull-to-refresh library's options, by the name the app uses. Taken to mean:
// a(boolean) - true starts the refresh when the finger is lifted past the pull distance, false as
// soon as the pull passes it; a(int) - the pull distance, in pixels, that starts a refresh;
// a() - builds the options for a_2.a(i).
package uk.co.senab.actionbarpulltorefresh.library;

public class i {
    boolean refreshOnUp = true;
    int pullDistance = 300;

    public i a(boolean refreshOnUp) {
        this.refreshOnUp = refreshOnUp;
        return this;
    }

    public i a(int pullDistance) {
        this.pullDistance = pullDistance;
        return this;
    }

    public i a() {
        i options = new i();
        options.refreshOnUp = refreshOnUp;
        options.pullDistance = pullDistance;
        return options;
    }
}
