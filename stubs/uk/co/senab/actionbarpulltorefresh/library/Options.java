// Stand-in for the pull-to-refresh library's options, made with Options.Builder:
// refreshOnUp(true) starts the refresh when the finger is lifted past the pull distance, false as
// soon as the pull passes it; minimize(delay) shrinks the refreshing header to a bar with no text
// after delay milliseconds; build() gives the options for ActionBarPullToRefresh's options().
package uk.co.senab.actionbarpulltorefresh.library;

public final class Options {
    public boolean refreshOnUp;
    /** Milliseconds before the refreshing header is minimized; negative never minimizes it. */
    public int minimizeDelay = -1;

    public static class Builder {
        private final Options options = new Options();

        public Builder refreshOnUp(boolean enabled) {
            options.refreshOnUp = enabled;
            return this;
        }

        public Builder minimize(int delay) {
            options.minimizeDelay = delay;
            return this;
        }

        public Options build() {
            return options;
        }
    }
}
