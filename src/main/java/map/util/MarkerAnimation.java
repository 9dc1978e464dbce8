/*
 * Moves a marker from where it is now to a target through the given LatLngInterpolator. The GB
 * method steps by posts to the main looper, the HC method by a ValueAnimator, and ICS hands over
 * to HC.
 */
package map.util;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/** Moves a marker to a point over 1 s, by the means each Android version offers. */
public class MarkerAnimation {

	private static final long DURATION = 1000;

	public static void animateMarkerToGB(final Marker marker, final LatLng to, final LatLngInterpolator interpolator) {
		final LatLng from = marker.getPosition();
		final Handler handler = new Handler(Looper.getMainLooper());
		final long start = SystemClock.uptimeMillis();
		handler.post(new Runnable() {
			public void run() {
				// The fraction follows elapsed uptime, capped at 1, so the last frame lands
				// exactly on to. After 500 ms t is 0.5.
				float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) DURATION);
				marker.setPosition(interpolator.interpolate(t, from, to));
				if (t < 1) {
					// Re-posts about every 16 ms, near 60 frames a second, until t reaches 1.
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	public static void animateMarkerToHC(final Marker marker, final LatLng to, final LatLngInterpolator interpolator) {
		final LatLng from = marker.getPosition();
		// The animator's default interpolator eases the fraction in and out, so unlike GB the
		// speed is not constant.
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				marker.setPosition(interpolator.interpolate(animation.getAnimatedFraction(), from, to));
			}
		});
		animator.setDuration(DURATION);
		animator.start();
	}

	public static void animateMarkerToICS(Marker marker, LatLng to, LatLngInterpolator interpolator) {
		animateMarkerToHC(marker, to, interpolator);
	}
}
