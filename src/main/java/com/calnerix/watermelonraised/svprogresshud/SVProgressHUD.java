package com.calnerix.watermelonraised.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading/info HUD drawn over an activity's content (android.R.id.content): a dark translucent
 * box with a spinner or a sign and a white status text. Info and success messages dismiss
 * themselves after a short time. The views are built in code and added to the content frame
 * when shown, so the HUD may be created before setContentView.
 */
public class SVProgressHUD {

	/** How the HUD treats the screen behind it. */
	public enum SVProgressHUDMaskType {
		/** Touches reach the screen behind the HUD. */
		None,
		/** Touches behind the HUD are swallowed; the screen is not dimmed. */
		Clear,
		/** Touches behind the HUD are swallowed and the screen is dimmed. */
		Black
	}

	/**
	 * Time in ms that info and success messages stay before dismiss() runs.
	 */
	private static final long AUTO_DISMISS_MS = 1500;
	private static final int GRAVITY = Gravity.CENTER;

	private final Activity activity;
	/**
	 * Main looper, so the posted dismiss and detach run on the UI thread, where the views may be
	 * touched.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final FrameLayout rootView;
	private final LinearLayout box;
	private final ProgressBar spinner;
	private final TextView sign;
	private final TextView status;
	private SVProgressHUDMaskType maskType = SVProgressHUDMaskType.None;
	private boolean showing;

	private final Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	private final Runnable detachRunnable = new Runnable() {
		@Override
		public void run() {
			// Guards against removing a HUD that was shown again after dismiss() posted this.
			if (!showing) {
				detach();
			}
		}
	};

	public SVProgressHUD(Context context) {
		// context must be an Activity; any other Context throws ClassCastException here.
		this.activity = (Activity) context;
		rootView = new FrameLayout(context);
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The root fills the content frame, so consuming the touch here is what keeps it
				// from the views below.
				return maskType != SVProgressHUDMaskType.None;
			}
		});
		box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		int pad = dp(16);
		box.setPadding(pad, pad, pad, pad);
		box.setMinimumWidth(dp(100));
		GradientDrawable bg = new GradientDrawable();
		// Alpha 0xCC is 204 of 255, so the box is 80% opaque.
		bg.setColor(Color.argb(0xCC, 0x22, 0x22, 0x22));
		bg.setCornerRadius(dp(8));
		box.setBackgroundDrawable(bg);

		spinner = new ProgressBar(context);
		box.addView(spinner, new LinearLayout.LayoutParams(dp(40), dp(40)));
		sign = new TextView(context);
		sign.setTextColor(Color.WHITE);
		sign.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		sign.setGravity(Gravity.CENTER);
		box.addView(sign, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		status = new TextView(context);
		status.setTextColor(Color.WHITE);
		status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		status.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams statusLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		statusLp.topMargin = dp(8);
		box.addView(status, statusLp);

		FrameLayout.LayoutParams boxLp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, GRAVITY);
		rootView.addView(box, boxLp);
	}

	/** Shows the spinner with the given text until dismiss() is called; touches behind are held. */
	public void showWithStatus(String string) {
		show(string, null, SVProgressHUDMaskType.Clear, false);
	}

	/** Shows an info sign with the text; it dismisses itself after a short time. */
	public void showInfoWithStatus(String string, SVProgressHUDMaskType maskType) {
		show(string, "!", maskType, true);
	}

	/** Shows a success sign with the text; it dismisses itself after a short time. */
	public void showSuccessWithStatus(String string) {
		show(string, "\u2713", SVProgressHUDMaskType.None, true);
	}

	public boolean isShowing() {
		return showing;
	}

	/** Hides the HUD with its out animation and takes it off the content frame. */
	public void dismiss() {
		// Cancelled even when not showing, so an auto-dismiss from an earlier show never fires
		// late.
		handler.removeCallbacks(dismissRunnable);
		if (!showing) {
			return;
		}
		showing = false;
		int animId = SVProgressHUDAnimateUtil.getAnimationResource(GRAVITY, false);
		// Without an out animation or a parent, there is nothing to wait for, so the view is
		// removed at once.
		if (animId == -1 || rootView.getParent() == null) {
			detach();
			return;
		}
		Animation out = AnimationUtils.loadAnimation(activity, animId);
		// Keeps the box in its faded-out end state until detach, so it does not flash back between
		// the animation's end and its removal.
		out.setFillAfter(true);
		box.startAnimation(out);
		// The view leaves the content frame once the out animation has run, unless a show()
		// came in meanwhile (it cancels this).
		handler.postDelayed(detachRunnable, out.computeDurationHint());
	}

	private void show(String text, String signText, SVProgressHUDMaskType mask, boolean autoDismiss) {
		// Pending auto-dismiss and detach from an earlier show or dismiss are cancelled, so the
		// new message is not cut short or taken off while showing.
		handler.removeCallbacks(dismissRunnable);
		handler.removeCallbacks(detachRunnable);
		// A null mask is treated as None.
		maskType = mask == null ? SVProgressHUDMaskType.None : mask;
		rootView.setBackgroundColor(maskType == SVProgressHUDMaskType.Black
				? Color.argb(0x66, 0, 0, 0) : Color.TRANSPARENT);
		spinner.setVisibility(signText == null ? View.VISIBLE : View.GONE);
		sign.setVisibility(signText == null ? View.GONE : View.VISIBLE);
		sign.setText(signText);
		status.setText(text);
		// Empty or null text hides the status line, so the box holds only the spinner or sign.
		status.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
		// Stops a running out animation, whose fill-after would otherwise leave the box invisible.
		box.clearAnimation();
		// Added only once; later shows reuse the attached view.
		if (rootView.getParent() == null) {
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			content.addView(rootView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Keeps the HUD above views added to the content frame after it.
		rootView.bringToFront();
		showing = true;
		int animId = SVProgressHUDAnimateUtil.getAnimationResource(GRAVITY, true);
		if (animId != -1) {
			box.startAnimation(AnimationUtils.loadAnimation(activity, animId));
		}
		if (autoDismiss) {
			handler.postDelayed(dismissRunnable, AUTO_DISMISS_MS);
		}
	}

	private void detach() {
		box.clearAnimation();
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

	private int dp(int value) {
		// Rounds to the nearest pixel, e.g. dp(5) at density 1.5 is 7.5 and gives 8.
		return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
	}
}
