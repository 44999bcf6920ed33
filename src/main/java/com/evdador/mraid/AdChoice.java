/*
 * A small overlay control: a faded white square holds an ad-choice icon, and a tap expands it into
 * a text label beside a larger copy of the icon. The expanded box collapses by itself after 8000
 * ms, or at once when it is tapped. That tap also opens a dialog that shows the icon's opt-out
 * HTML or loads a page into a WebView, then tells the listener. Sizes, margins, the bitmap and the
 * opt-out text all come from the shared AdChoiceIcon instance. Every visible or logged string is
 * built at run time from byte tables by decodeString and decodeDialogString. The context must be
 * an Activity for the dialog to open.
 */
package com.evdador.mraid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds two children, collapsedView first and then expandedView. onClick and collapseRunnable keep
 * exactly one of them visible at a time.
 */
final class AdChoice extends LinearLayout implements View.OnClickListener
{
	/**
	 * onClosed is called from onClick only after the expanded box was tapped and the dialog was
	 * shown, and only when a listener was passed in.
	 */
	interface AdChoiceListener
	{
		void onStateChanged(boolean loaded);

		void onClosed();
	}

	/** The shared AdChoice icon: its bitmap, sizes and opt-out text */
	private AdChoiceIcon icon;

	/** Closed AdChoice view */
	private LinearLayout collapsedView;

	/** Expanded AdChoice view: the label and the icon */
	private LinearLayout expandedView;

	/** Context object */
	private Context context;

	/** AdChoice listener */
	private AdChoiceListener listener;


	/**
	 * Table read by decodeString. Several entries are also passed as decode arguments, so changing
	 * one byte can change strings decoded from other calls too.
	 */
	private static final byte[] encodedStrings = { 117, 4, 88, 67, 41, -4, 13, -75, 77, -2, 16, 3, -74, 71, 13, 1,
			-2, 12, -2, 3, 51, -9, 0, 23, -7, 9, -3, -67, 77, 9, -4, 13, -75, 77, -2, 16, 3, 55, -17, 6, 15, 8, -7,
			10, 3, -74, 83, -8, 4, 22, 1, 4, -9, 3, -64, 77, 9, -74, 72, 1, 4, -61, 71, 13, 1, -2, 12, 25, 11, 12,
			-10, 9, -3, -67, 84, 6, -5, 17, -17, 6, 26, -85, 84, 3, 1, 1, -2, 26, 39, -29, 41, 11, -2, -2, 6, 18 };
	private static int decodeKey = 147;

	/** Constructor */
	public AdChoice(Context context, AdChoiceListener listener) throws NullPointerException
	{
		super(context);
		// This call sits outside any try block, so a failure while decoding would escape the
		// constructor.
		Logger.info(decodeString(encodedStrings[15], encodedStrings[25], encodedStrings[3] + 1));
		this.context = context;
		this.listener = listener;
		// The sizes and margins are read once while the layout params are built, so later changes
		// on the icon do not resize this view.
		icon = AdChoiceIcon.getInstance(context, null);
		// White at 0.7 alpha is the collapsed look. collapseRunnable and the expanded-tap branch
		// restore exactly these values after onClick replaced the background with a rounded
		// drawable.
		setBackgroundColor(Color.WHITE);
		setAlpha(0.7F);

		collapsedView = new LinearLayout(context);
		collapsedView.setBackgroundColor(Color.WHITE);
		collapsedView.setAlpha(0.7F);
		// Square box, getCollapsedSize() on each side.
		collapsedView.setLayoutParams(new LinearLayout.LayoutParams(icon.getCollapsedSize(), icon.getCollapsedSize()));

		ImageView advtLogo = new ImageView(context);
		LinearLayout.LayoutParams parmsLogo = new LinearLayout.LayoutParams(icon.getIconSize(false), icon.getIconSize(false));
		parmsLogo.setMargins(icon.getIconMargin(), icon.getIconMargin(), icon.getIconMargin(), icon.getIconMargin());
		advtLogo.setLayoutParams(parmsLogo);
		advtLogo.setBackgroundColor(Color.TRANSPARENT);
		// The bitmap is set only here. If the icon has not loaded yet, this ImageView stays empty,
		// because nothing in this class sets it later.
		if (icon != null && icon.isLoaded()) advtLogo.setImageBitmap(icon.getBitmap());
		collapsedView.addView(advtLogo);


		expandedView = new LinearLayout(context);
		expandedView.setBackgroundColor(Color.WHITE);
		expandedView.setAlpha(0.7F);
		expandedView.setLayoutParams(new LinearLayout.LayoutParams(
				icon.getBoxWidth(), icon.getBoxHeight()));

		TextView expandedLabel = new TextView(context);
		LinearLayout.LayoutParams layoutTextView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutTextView.leftMargin = icon.getGapMedium();
		layoutTextView.bottomMargin = icon.getGapTiny();
		layoutTextView.rightMargin = icon.getGapSmall();
		expandedLabel.setLayoutParams(layoutTextView);
		expandedLabel.setMaxEms(50);
		// All three arguments are the same table entry, so the seed, the length and the offset are
		// equal.
		expandedLabel.setText(decodeString(encodedStrings[22], encodedStrings[22], encodedStrings[22]));
		expandedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
		expandedLabel.setTextColor(Color.BLACK);

		ImageView expandedIcon = new ImageView(context);
		LinearLayout.LayoutParams parmsIcon = new LinearLayout.LayoutParams(icon.getIconSize(true), icon.getIconSize(true));
		parmsIcon.topMargin = icon.getIconMarginThin();
		parmsIcon.bottomMargin = icon.getIconMarginThin();
		parmsIcon.rightMargin = icon.getIconMargin();
		expandedIcon.setLayoutParams(parmsIcon);
		expandedIcon.setBackgroundColor(Color.TRANSPARENT);
		if (icon != null && icon.isLoaded()) expandedIcon.setImageBitmap(icon.getBitmap());

		expandedView.addView(expandedLabel);
		expandedView.addView(expandedIcon);
		// Starts hidden, so only the collapsed box shows until the first tap.
		expandedView.setVisibility(LinearLayout.GONE);

		// Both children share this listener, and onClick tells them apart by reference equality.
		collapsedView.setOnClickListener(this);
		expandedView.setOnClickListener(this);

		addView(collapsedView);
		addView(expandedView);
	}

	/**
	 * Posted for 8000 ms each time the view expands. It repeats the collapse steps of the
	 * expanded-tap branch, but without the dialog or the listener call.
	 */
	Runnable collapseRunnable = new Runnable()
	{
		@Override
		public final void run()
		{
			expandedView.setVisibility(LinearLayout.GONE);
			setBackgroundColor(Color.WHITE);
			setAlpha(0.7F);
			collapsedView.setVisibility(LinearLayout.VISIBLE);
		}
	};

	@Override
	public final void onClick(View v)
	{
		try
		{
				if (v == collapsedView)
				{
					Logger.info(decodeString(encodedStrings[1], encodedStrings[41], encodedStrings[74]));
					GradientDrawable gradientDrawable = new GradientDrawable();
					gradientDrawable.setShape(GradientDrawable.RECTANGLE);
					gradientDrawable.setColor(Color.WHITE);
					// GradientDrawable takes radius pairs in this order: top-left, top-right,
					// bottom-right, bottom-left. Only the last pair is non-zero, so only the
					// bottom-left corner is rounded.
					gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, icon.getRadius(), icon.getRadius()});
					// setBackground exists from API 16 on. Older devices use the deprecated
					// setBackgroundDrawable, and both paths share one drawable instance.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					{
						expandedView.setBackground(gradientDrawable);
						this.setBackground(gradientDrawable);
					}
					else
					{
						expandedView.setBackgroundDrawable(gradientDrawable);
						this.setBackgroundDrawable(gradientDrawable);
					}
					expandedView.setVisibility(LinearLayout.VISIBLE);
					collapsedView.setVisibility(LinearLayout.GONE);
					// getHandler() is null while the view is detached from a window. In that case
					// the call throws, the catch below logs it, and the view stays expanded with
					// no timer.
					getHandler().postDelayed(collapseRunnable, 8000);
				}

				else if (v == expandedView)
				{
					Logger.info(decodeString(encodedStrings[25], encodedStrings[6], encodedStrings[49] - 1));
					// Cancels the pending auto-collapse, so it cannot run later on the already
					// collapsed view.
					getHandler().removeCallbacks(collapseRunnable);
					expandedView.setVisibility(LinearLayout.GONE);
					setBackgroundColor(Color.WHITE);
					setAlpha(0.7F);
					collapsedView.setVisibility(LinearLayout.VISIBLE);
					// If context is not an Activity, the cast throws. The view has already
					// collapsed by then, but onClosed is skipped because control jumps to the
					// catch.
					new AdChoiceDialog((Activity) context).show();
					if (listener != null) listener.onClosed();
				}
		}
		catch (Exception e)
		{
			// Catches failures from either branch, including failures while the dialog is built
			// (for example a bad color string). The state changes made before the failure stay in
			// place.
			Logger.warnWithThrowable(decodeString(-encodedStrings[9], encodedStrings[49], encodedStrings[20]), e);
		}
	}

	/**
	 * Every navigation in the dialog's WebView is handed to an ACTION_VIEW intent and reported as
	 * handled, so the WebView never leaves its first content. The first loadUrl does not pass
	 * through here. NEW_TASK lets the intent start from any context, and start failures are
	 * ignored.
	 */
	private final class UrlOpenerClient extends WebViewClient
	{

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			try
			{
				Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				openUrlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(openUrlIntent);
			}
			catch (Exception e)
			{
			}
			return true;
		}

	}

	/**
	 * Builds its whole layout in the constructor: a title bar pinned to the top, a button bar
	 * pinned to the bottom, and the WebView stretched between them.
	 */
	final class AdChoiceDialog extends Dialog
	{
		private static final byte[] encodedDialogStrings = { 45, 12, 25, 21, -24, -11, -28, 4, -29, -9, -10, 3, 14,
				-22, 4, -30, -7, 58, -68, -23, -4, -10, -52, -14, -15, 3, -46, -11, -11, -11, -11, -11, -48, -17, 4,
				-24, 2, -25, -12, 60, -32, -42, -29, 3, -10, 57, -44, -46, -29, 6, -24, -13, 0, -21, -1, -16, -4, 60,
				-77, -34, 78, -44, -51, -20, -9, -16, -9, 0, -23, -11, -7, 43, 0, -11, -63, -12, -21, 2, -26, 55, -62,
				-19, -20, -9, -16, -9, 0, 47, -64, -23, -9, 51, -61, -26, 54, -69, -16, -1, -12, -30, 63, -69, -23, -4,
				-10 };
		private static int dialogDecodeKey = 169;

		private final Activity activity;

		protected AdChoiceDialog(Activity wrappedActivity)
		{
			super(wrappedActivity, android.R.style.Theme_Holo_Dialog_MinWidth);
			this.activity = wrappedActivity;
			// The back key cancels the dialog, but a touch outside it does not.
			setCanceledOnTouchOutside(false);
			setCancelable(true);
			// requestFeature must run before setContentView below, or the framework throws.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			String adChoiceUrl = decodeDialogString(encodedDialogStrings[52], encodedDialogStrings[52] | 0x21, encodedDialogStrings[1]);
			// Multiplies dp values into pixels. At density 2.0 the 50 dp title bar becomes 100 px.
			float density = activity.getResources().getDisplayMetrics().density;
			RelativeLayout layout = new RelativeLayout(activity);
			layout.setLayoutParams(new FrameLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

			//TitleBar
			LinearLayout titleBar = new LinearLayout(activity);
			// The ids 10 and 11 are what the WebView's BELOW and ABOVE rules point to, so the two
			// must stay distinct.
			titleBar.setId(10);
			RelativeLayout.LayoutParams titleBarLP = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, (int) (50*density));
			titleBarLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			titleBar.setLayoutParams(titleBarLP);
			titleBar.setBackgroundColor(Color.DKGRAY);
			TextView titleText = new TextView(activity);
			LinearLayout.LayoutParams titleTextLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			titleTextLP.gravity = Gravity.CENTER;
			titleText.setLayoutParams(titleTextLP);
			titleText.setText(decodeDialogString(18, -encodedDialogStrings[40], encodedDialogStrings[71]));
			// The setTextAppearance(int) overload exists only from API 23. Older devices use the
			// overload that takes a context.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
				titleText.setTextAppearance(android.R.style.TextAppearance_DialogWindowTitle);
			else
				//noinspection deprecation
				titleText.setTextAppearance(activity, android.R.style.TextAppearance_DialogWindowTitle);
			titleText.setTextColor(Color.parseColor(decodeDialogString(encodedDialogStrings[3], encodedDialogStrings[36], 81)));
			titleText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			titleBar.addView(titleText);

			//Bottom Action Bar
			LinearLayout linearNavigation = new LinearLayout(activity);
			linearNavigation.setId(11);
			linearNavigation.setBackgroundColor(Color.DKGRAY);
			RelativeLayout.LayoutParams navigationLP = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			navigationLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			linearNavigation.setLayoutParams(navigationLP);

			Button closeButton = new Button(activity);
			closeButton.setAllCaps(false);
			LinearLayout.LayoutParams closeButtonParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// At density 1.5 the button gets 45 px side margins and 15 px top and bottom margins.
			int margin = (int) (30*density);
			int margin10dp = (int)(10*density);
			closeButtonParam.setMargins(margin, margin10dp, margin, margin10dp);
			closeButton.setLayoutParams(closeButtonParam);
			closeButton.setText(decodeDialogString(-encodedDialogStrings[19], encodedDialogStrings[52], encodedDialogStrings[52] | 0x31));
			closeButton.setTextColor(Color.WHITE);
			closeButton.setBackgroundColor(Color.parseColor(decodeDialogString(-encodedDialogStrings[40], encodedDialogStrings[36], 81)));
			closeButton.setTextColor(Color.WHITE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) closeButton.setTextAppearance( android.R.style.TextAppearance_Medium);
			else
			{
				//noinspection deprecation
				closeButton.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
			}
			linearNavigation.addView(closeButton);
			WebView webView = new WebView(activity);

			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The WebView takes MATCH_PARENT, and the two rules clip it to the space between the
			// bars.
			webViewParams.addRule(RelativeLayout.ABOVE, linearNavigation.getId());
			webViewParams.addRule(RelativeLayout.BELOW, titleBar.getId());
			webView.setLayoutParams(webViewParams);
			// The same decode call supplies the encoding passed to loadDataWithBaseURL below.
			webView.getSettings().setDefaultTextEncodingName(decodeDialogString(-encodedDialogStrings[8], encodedDialogStrings[52], encodedDialogStrings[52] | 0x1f));
			// File access, content access and cross-file URL access are turned off. The two
			// file-URL flags exist only from API 16, hence the version checks.
			webView.getSettings().setAllowFileAccess(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) webView.getSettings().setAllowContentAccess(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				webView.getSettings().setAllowFileAccessFromFileURLs(false);
				webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			}
			webView.setWebChromeClient(new WebChromeClient());
			webView.setWebViewClient(new UrlOpenerClient());
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			// Non-empty opt-out text from the icon is rendered in place; otherwise the page is
			// loaded from adChoiceUrl.
			if (icon.getOptOut() == null || icon.getOptOut().isEmpty()) webView.loadUrl(adChoiceUrl);
			else
			{
				String optOutHtml = icon.getOptOut();
				String mimeType = decodeDialogString(27, encodedDialogStrings[7], encodedDialogStrings[52]);
				// The base URL is null, so the opt-out HTML gets no origin of its own, and
				// relative links inside it have nothing to resolve against.
				webView.loadDataWithBaseURL(null, optOutHtml,mimeType, decodeDialogString(-encodedDialogStrings[8], encodedDialogStrings[52], encodedDialogStrings[52] | 0x1f), null);
			}

			layout.addView(titleBar);
			layout.addView(linearNavigation);
			layout.addView(webView);
			closeButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public final void onClick(View arg0)
				{
					// Only closes the dialog. The listener was already told in onClick before the
					// dialog opened.
					dismiss();
				}

			});
			setContentView(layout);
		}

		/** Decodes a string stored in encodedDialogStrings */
		private static String decodeDialogString(int offset, int length, int seed)
		{
			// Produces length + 5 bytes, reading the table from index 68 - 2 * offset onward, so
			// offset 18 starts at 32. The first byte is 116 - seed, and each later one is the
			// previous value minus the table byte minus 11, cut to a byte. All reads must stay
			// inside encodedDialogStrings.
			int start = 68 - offset * 2;
			byte[] source = encodedDialogStrings;
			int size = length + 5;
			int value = 116 - seed;
			byte[] data = new byte[size];
			int last = size - 1;
			int cursor;
			int index;
			if (source == null)
			{
				cursor = start;
				cursor++;
				value = -value + start - 11;
				index = 0;
			}
			else
			{
				cursor = start;
				index = 0;
			}
			while (true)
			{
				data[index] = (byte) value;
				int next = index + 1;
				// The loop writes size bytes and reads size−1 table bytes, from start to
				// start+size−2. new String(bytes, hibyte 0) maps each byte to a char from 0 to
				// 255. For a seed of 10, the first byte is 106. If the next table byte were 3, the
				// next value would be 106−3−11=92.
				if (index == last) return new String(data, 0).intern();
				byte delta = source[cursor];
				cursor++;
				value = -delta + value - 11;
				index = next;
			}
		}
	}

	/** Decodes a string stored in encodedStrings */
	private static String decodeString(int seed, int length, int offset)
	{
		byte[] source = encodedStrings;
		// Writes length+9 bytes, starting with seed*2+65. Each next value adds the table byte and
		// subtracts 4, and the cast keeps only the low 8 bits. Reads start at index 88−offset, so
		// offset 10 starts at 78. Every read must stay inside encodedStrings.
		int value = seed * 2 + 65;
		int size = length + 9;
		int position = 87 - offset;
		byte[] data = new byte[size];
		int index;
		if (source == null)
		{
			value = position + size - 4;
			index = 0;
		}
		else
		{
			index = 0;
		}
		while (true)
		{
			position++;
			int next = index + 1;
			data[index] = (byte) value;
			// Returns as soon as the final byte is stored, so the loop never reads a table byte
			// past the last one it needs.
			if (next == size) return new String(data, 0).intern();
			value = source[position] + value - 4;
			index = next;
		}
	}
}
