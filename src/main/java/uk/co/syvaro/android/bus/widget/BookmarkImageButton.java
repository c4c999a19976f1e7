package uk.co.syvaro.android.bus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import co.uk.syvaro.android.londonnextbus.R;

/**
 * An image button with a toggleable bookmarked state, exposed to drawables as a custom
 * drawable state.
 */
public class BookmarkImageButton extends ImageButton {

    /** Drawable state added while the button is bookmarked. */
    private static final int[] BOOKMARK_STATE_SET = {R.attr.bookmark};

    /** State of the button. */
    private boolean bookmarked = false;

    public BookmarkImageButton(final Context context) {
        super(context);
    }

    public BookmarkImageButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray ta = context.obtainStyledAttributes(
                attrs, R.styleable.BookmarkStateDrawable, defStyle, 0);
        try {
            // The button is unbookmarked when the attribute is unset.
            bookmarked = ta.getBoolean(R.styleable.BookmarkStateDrawable_bookmark, false);
        } finally {
            // Recycled even when reading throws, returning the array to the shared pool.
            ta.recycle();
        }
    }

    /**
     * Explicitly disables focus on the button.
     */
    public BookmarkImageButton(final Context context, final AttributeSet attrs) {
        // Only this XML-inflation path turns focus off. The other constructors leave it at the
        // default.
        this(context, attrs, 0);
        setFocusable(false);
    }

    @Override
    public int[] onCreateDrawableState(final int extraSpace) {
        final int[] drawableState;
        if (bookmarked) {
            // Ask for one extra slot so mergeDrawableStates has room for the bookmark state.
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, BOOKMARK_STATE_SET);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(final boolean bookmarked) {
        // Refresh only on a real change. The refresh makes onCreateDrawableState run again with
        // the new flag.
        if (bookmarked != this.bookmarked) {
            this.bookmarked = bookmarked;
            refreshDrawableState();
        }
    }

    @Override
    public void setPressed(final boolean pressed) {
        // Releasing is always passed on, so the button cannot stay stuck pressed.
        if (!pressed || !((View) getParent()).isPressed()) {
            // Don't take the pressed state over from a pressed parent
            super.setPressed(pressed);
        }
    }
}
