/*
 * Builds a centered, undimmed dialog with a transparent background that offers to close a reward
 * video or keep watching, around a RewardVideoCloseView inflated from a named layout.
 * showCloseDialog shows the dialog at once, and buildDialog returns it unshown. In both, the
 * caller's listener is wrapped so that each button choice first dismisses the dialog and then
 * forwards to the caller. A back press or a tap outside the dialog cancels it, which is reported
 * as continuing the video. The close view takes its message from the caller's getTitle and its
 * confirm-button text and background from the wrapper.
 */
package com.elravo.adn.huichuan.view.rewardvideo.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.adn.huichuan.view.ui.dialog.CommonDialog;
import com.elravo.sdk.util.ResourceUtil;

public class RewardVideoDialog {

	public static void showCloseDialog(Context context, final RewardVideoDialogListener listener) {

		final RewardVideoCloseView closeView = new RewardVideoCloseView(context);
		closeView.inflateLayout(context, "noah_adn_dialog_rewardvideo_close");

		final CommonDialog dialog = new CommonDialog.CommonDialogBuilder(context)
				.setContentView(closeView)
				.setBackground(new ColorDrawable(Color.TRANSPARENT))
				.setGravity(Gravity.CENTER)
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.setDimEnabled(false)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Cancelling by back press or an outside tap is reported as onContinueVideo,
					// not onCancel, so dismissing the dialog resumes playback.
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						if (null != listener) {
							listener.onContinueVideo();
						}
					}
				}).build();

		// The wrapper dismisses the dialog before forwarding. Its fallbacks for a null listener,
		// "" and -1, are exactly the values bindContent treats as "keep the layout default".
		closeView.setOnRewardVideoCloseListener(new RewardVideoDialogListener() {
			@Override
			public void onCancel() {
				dialog.dismiss();
				if (null != listener) {
					listener.onCancel();
				}
			}

			@Override
			public void onContinueVideo() {
				dialog.dismiss();
				if (null != listener) {
					listener.onContinueVideo();
				}
			}

			@Override
			public String getTitle() {
				return null != listener ? listener.getTitle() : null;
			}

			@Override
			public String getConfirmText() {
				return null != listener ? listener.getConfirmText() : "";
			}

			@Override
			public int getConfirmBgDrawableId() {
				return null != listener ? listener.getConfirmBgDrawableId() : -1;
			}
		});
		// This must run after setOnRewardVideoCloseListener, because bindContent reads the confirm
		// text and background id from that listener. Called earlier, the continue button would
		// keep its layout text and background.
		closeView.bindContent(context, listener.getTitle());
		dialog.show();
	}

	/**
	 * Same wiring as showCloseDialog but with a different layout resource. The dialog is returned
	 * unshown, so the caller decides when to call show().
	 */
	public static CommonDialog buildDialog(Context context, final RewardVideoDialogListener listener) {
		final RewardVideoCloseView closeView = new RewardVideoCloseView(context);
		closeView.inflateLayout(context, "noah_hc_reward_video_dialog");

		final CommonDialog dialog = new CommonDialog.CommonDialogBuilder(context)
				.setContentView(closeView)
				.setBackground(new ColorDrawable(Color.TRANSPARENT))
				.setGravity(Gravity.CENTER)
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.setDimEnabled(false)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						if (null != listener) {
							listener.onContinueVideo();
						}
					}
				}).build();

		closeView.setOnRewardVideoCloseListener(new RewardVideoDialogListener() {
			@Override
			public void onCancel() {
				dialog.dismiss();
				if (null != listener) {
					listener.onCancel();
				}
			}

			@Override
			public void onContinueVideo() {
				dialog.dismiss();
				if (null != listener) {
					listener.onContinueVideo();
				}
			}

			@Override
			public String getTitle() {
				return null != listener ? listener.getTitle() : null;
			}

			@Override
			public String getConfirmText() {
				return null != listener ? listener.getConfirmText() : "";
			}

			@Override
			public int getConfirmBgDrawableId() {
				return null != listener ? listener.getConfirmBgDrawableId() : -1;
			}
		});
		closeView.bindContent(context, listener.getTitle());
		return dialog;
	}

	/**
	 * The dialog's content view, which maps clicks on its buttons and on its own area to listener
	 * calls and binds the message and continue-button style.
	 */
	public static class RewardVideoCloseView extends RelativeLayout implements View.OnClickListener {

		private RewardVideoDialogListener listener;
		private TextView                  continueButton;

		public RewardVideoCloseView(Context context) {
			this(context, null);
		}

		public RewardVideoCloseView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setOnRewardVideoCloseListener(RewardVideoDialogListener listener) {
			this.listener = listener;
		}

		/**
		 * This must run before bindContent, since it assigns continueButton. The layout must
		 * contain the continue, close and main views, while the cancel button is optional and only
		 * wired when present.
		 */
		public void inflateLayout(Context context, String layoutName) {
			LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(layoutName), this);
			continueButton = (TextView) this.findViewById(ResourceUtil.getIdId("noah_dialog_rewardvideo_btn_continue"));
			continueButton.setOnClickListener(this);
			findViewById(ResourceUtil.getIdId("noah_dialog_rewardvideo_btn_close")).setOnClickListener(this);
			// Setting a null click listener still marks the main panel clickable, so taps inside
			// it are consumed. They never reach the root's own listener, which would otherwise
			// resume the video.
			findViewById(ResourceUtil.getIdId("noah_dialog_rewardvideo_close_main")).setOnClickListener(null);

			View cancelView = findViewById(ResourceUtil.getIdId("noah_dialog_rewardvideo_btn_cancel"));
			if (cancelView != null) {
				cancelView.setOnClickListener(this);
			}

			// A tap on the root itself, outside the main panel, reaches onClick with v == this and
			// is treated as continue.
			setOnClickListener(this);
		}

		public void bindContent(Context context, String title) {
			TextView textView = (TextView) findViewById(ResourceUtil.getIdId("noah_continue_message"));
			textView.setText(title);

			if (continueButton != null && null != listener) {
				// An empty confirm text leaves the layout's label in place, and -1 leaves its
				// background. A listener returning "" and -1 therefore changes nothing on the
				// button.
				if (!TextUtils.isEmpty(listener.getConfirmText())) {
					continueButton.setText(listener.getConfirmText());
				}
				if (listener.getConfirmBgDrawableId() != -1) {
					continueButton.setBackgroundResource(listener.getConfirmBgDrawableId());
				}
			}
		}

		@Override
		public void onClick(View v) {
			// The continue button, the optional cancel button and the root view all resume the
			// video. Only the close button leads to onCancel.
			int vid = v.getId();
			if (vid == ResourceUtil.getIdId("noah_dialog_rewardvideo_btn_continue")
					|| vid == ResourceUtil.getIdId("noah_dialog_rewardvideo_btn_cancel")) {
				if (null != listener) {
					listener.onContinueVideo();
				}
			} else if (vid == ResourceUtil.getIdId("noah_dialog_rewardvideo_btn_close")) {
				if (null != listener) {
					listener.onCancel();
				}
			} else if (v == this) {
				if (null != listener) {
					listener.onContinueVideo();
				}
			}
		}
	}

	/**
	 * Implemented by the caller. onCancel is triggered only by the close button, and
	 * onContinueVideo by every other choice; the getters supply text and the confirm background,
	 * with -1 meaning none.
	 */
	public interface RewardVideoDialogListener {

		void onCancel();

		void onContinueVideo();

		String getTitle();

		String getConfirmText();

		int getConfirmBgDrawableId();
	}
}
