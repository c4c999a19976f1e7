package uk.co.syvaro.android.bus.adapter;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import co.uk.syvaro.android.londonnextbus.R;

import com.nineoldandroids.animation.ObjectAnimator;

import uk.co.syvaro.android.bus.model.BusStop;
import uk.co.syvaro.android.bus.util.ViewUtils;
import uk.co.syvaro.android.bus.widget.BookmarkImageButton;

/**
 * View holder class for a {@link BusStop}. Keeps references to the name,
 * direction, distance and bookmark views to save on repeated calls to
 * {@link View#findViewById(int)}.
 */
public class BusStopViewHolder {

	public final View indicatorView;
	public final TextView nameView;
	public final TextView directionView;
	public final TextView distanceView;
	public final BookmarkImageButton bookmarkButton;

	ObjectAnimator nameSlideAnimator;
	ObjectAnimator directionSlideAnimator;
	private ObjectAnimator fadeAnimator;
	BusStop busStop;

	/**
	 * Create a new {@code BusStopViewHolder} using the view.
	 * @param view the bus stop view.
	 */
	public BusStopViewHolder(final View view) {
		indicatorView = ViewUtils.findView(view, R.id.indicator);
		nameView = ViewUtils.findView(view, R.id.bus_stop_name);
		directionView = ViewUtils.findView(view, R.id.bus_stop_direction);
		distanceView = ViewUtils.findView(view, R.id.bus_stop_distance_textview);
		bookmarkButton = ViewUtils.findView(view, R.id.bookmark_imageview);

		// The fade runs alpha from 0 to 1, so start() shows the indicator and reverse() hides it.
		fadeAnimator = ObjectAnimator.ofFloat(indicatorView, "alpha", 0f, 1f);
		// The slide distance depends on the indicator width, which is only known once laid out
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override public boolean onPreDraw() {
				// The listener removes itself so the slide animators are built only once, on the
				// first draw. Until then they are null, which is why every use checks for null.
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				// Both labels slide right by the indicator's laid-out width. For example, a 24 px
				// indicator moves them from 0 to 24.
				nameSlideAnimator = ObjectAnimator.ofFloat(nameView, "translationX", 0f, indicatorView.getWidth());
				directionSlideAnimator = ObjectAnimator.ofFloat(directionView, "translationX", 0f, indicatorView.getWidth());
				return true;
			}
		});
	}

	/**
	 * Call this function to animate the header in
	 *
	 * @param animate set to <tt>false</tt> to stop the header from animating
	 */
	public void animateIn(boolean animate) {
		// Running animations are cancelled first so an in and an out animation never run on the
		// same view together.
		fadeAnimator.cancel();
		if (nameSlideAnimator != null) {
			nameSlideAnimator.cancel();
			directionSlideAnimator.cancel();
		}

		if (animate) {
			fadeAnimator.setDuration(300).start();
			// Both slide animators are assigned together, so checking one covers the other.
			if (nameSlideAnimator != null) {
				nameSlideAnimator.setDuration(300).start();
				directionSlideAnimator.setDuration(300).start();
			}
		} else {
			// A zero duration jumps straight to the end state, as used when binding without
			// animation.
			fadeAnimator.setDuration(0).start();
			if (nameSlideAnimator != null) {
				nameSlideAnimator.setDuration(0).start();
				directionSlideAnimator.setDuration(0).start();
			}
		}
	}

	/**
	 * Call this function to animate the header out
	 *
	 * @param animate set to <tt>false</tt> to stop the header from animating
	 */
	public void animateOut(boolean animate) {
		fadeAnimator.cancel();
		if (nameSlideAnimator != null) {
			nameSlideAnimator.cancel();
			directionSlideAnimator.cancel();
		}

		if (animate) {
			// Reversing runs from the end back to the start: the indicator fades out and the
			// labels slide back to 0.
			fadeAnimator.setDuration(300).reverse();
			if (nameSlideAnimator != null) {
				nameSlideAnimator.setDuration(300).reverse();
				directionSlideAnimator.setDuration(300).reverse();
			}
		} else {
			fadeAnimator.setDuration(0).reverse();
			if (nameSlideAnimator != null) {
				nameSlideAnimator.setDuration(0).reverse();
				directionSlideAnimator.setDuration(0).reverse();
			}
		}
	}
}
