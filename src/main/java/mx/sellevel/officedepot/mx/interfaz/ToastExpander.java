package mx.sellevel.officedepot.mx.interfaz;

import android.widget.Toast;

public class ToastExpander {

	public static final String TAG = "ToastExpander";

	/**
	 * Returns at once. The toast is re-shown from a background thread, so the caller is never
	 * blocked.
	 */
	public static void showFor(final Toast aToast, final long durationInMilliseconds) {
		aToast.setDuration(Toast.LENGTH_SHORT);

		// Set up a thread to show the toast for the desired amount of time
		Thread t = new Thread() {
			long timeElapsed = 0;

			@Override
			public void run() {
				try {
					// Re-shows the toast about every 1750 ms until the elapsed time exceeds the
					// duration. A duration of 0 still shows it once; a negative one never shows
					// it.
					while (timeElapsed <= durationInMilliseconds) {
						long start = System.currentTimeMillis();
						aToast.show();
						sleep(1750);
						timeElapsed += System.currentTimeMillis() - start;
					}
				} catch (InterruptedException e) {
				}
			}
		};
		t.start();
	}

}
