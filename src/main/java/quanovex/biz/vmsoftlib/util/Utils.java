package quanovex.biz.vmsoftlib.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import quanovex.biz.resources.ResourceIds.StringResources;
import quanovex.biz.vmsoftlib.ui.RatingActivity;

public class Utils {
	private static final int[][] OFFSET_TABLE = {{1, -1, 0, 1}, {-1, -1, 1, 0}, {-1, 1, 0, 1}, {1, 1, 1, 0}};

	/**
	 * Show a toast with the specified message.
	 * 
	 * @param context - current context
	 * @param msg - message to show
	 * @param shortToast - whether the toast should be short.
	 */
	public static void showToast(final Context context, final String msg, final boolean shortToast){
		Toast.makeText(context, msg, shortToast ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}
	
	/** Opens the default app page on google play */
	public static void openDeveloperPage(final Context context) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://search?q=northwind.example NorthwindApps")));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/developer?id=NorthwindApps")));
		}
	}
	
	/**
	 * Open the specified application page on google play.
	 *
	 * @param context - the current context,
	 * @param packageName - the package name of the application
	 */
	public static void openAppPage(final Context context, final String packageName) {
		if (packageName != null && packageName.length() > 0) {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + packageName)));
			} catch (ActivityNotFoundException anfe) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://play.google.com/store/apps/details?id="
								+ packageName)));
			}
		}
	}

	/**
	 * Open share screen to share some text.
	 * 
	 * @param context - the current context
	 * @param textToShare - the text to share
	 * @param shareSubject - the subject of the share
	 * @param appLink - the application link on google play
	 * @param appChooserTitle - the title for the app chooser
	 */
	public static void shareText(final Context context, final String textToShare, 
			final String shareSubject, final String appLink, final String appChooserTitle) {
		
		final String sharedText;
		if (appLink != null) {
			sharedText = textToShare + " " + appLink;
		} else {
			sharedText = textToShare;
		}
		final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				shareSubject);
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);
		context.startActivity(Intent.createChooser(shareIntent,
				appChooserTitle));
	}
	
	/**
	 * Opens an email composing activity.
	 * 
	 * @param context - the current context
	 * @param emails - an array of the recipient emails
	 * @param emailSendTitle - the title for the email chooser
	 */
	public static void sendEmail(final Context context, final String[] emails, final String emailSendTitle) {
		// Nothing happens when the context, the recipient array or the subject is null, or when
		// the subject is empty.
		if (context != null && emails != null && emailSendTitle != null && emailSendTitle.length() > 0) {
			final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_EMAIL, emails);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailSendTitle);
			// This type string also governs which apps the chooser offers.
			sendIntent.setType("plain/text");
			context.startActivity(Intent.createChooser(sendIntent, context
					.getResources().getString(StringResources.mail_chooser_intent_title)));
		}
	}

	/**
	 * Starts the RatingActivity which shows a dialog prompting the user to rate the app
	 * with the specified name
	 * 
	 * @param context - the current context
	 * @param appName - the name of the app
	 */
	public static void openRatingScreen(final Context context, final String appName) {
		if (context != null && appName != null && appName.length() > 0) {
			Intent intent = new Intent(context, RatingActivity.class);
			// These extra keys must match the ones RatingActivity reads.
			intent.putExtra("northwind.example.applib.AppName", appName);
			intent.putExtra("northwind.example.applib.AppPackage", context.getPackageName());
			context.startActivity(intent);
		}
	}
	
	/**
	 * Check whether the device is in landscape orientation.
	 * 
	 * @param context - current context
	 * @return true if in landscape, false otherwise,
	 */
	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Get the screen layout category.
	 * 
	 * @param context current context
	 * @return Configuration.SCREENLAYOUT_SIZE_SMALL, Configuration.SCREENLAYOUT_SIZE_NORMAL,
	 *         Configuration.SCREENLAYOUT_SIZE_LARGE or Configuration.SCREENLAYOUT_SIZE_XLARGE
	 *         if not applicable, 0 is returned.
	 */
	public static int getScreenSizeCategory(Context context){
		// The masked value is compared against each size constant in turn; an undefined or unknown
		// size falls through to 0.
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
		  	Log.d("HappyFruits" , "small");
		  	return Configuration.SCREENLAYOUT_SIZE_SMALL;
		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			Log.d("HappyFruits" , "normal"); 
			return Configuration.SCREENLAYOUT_SIZE_NORMAL;
		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			Log.d("HappyFruits" , "large"); 
			return Configuration.SCREENLAYOUT_SIZE_LARGE;
		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			Log.d("HappyFruits" , "xlarge");
			return Configuration.SCREENLAYOUT_SIZE_XLARGE;
		}
		return 0;
	}
	
	
	/**
	 * Sets the visibility of a menu item. If the API version is lower then 11, setEnabled
	 * is used instead.
	 * 
	 * @param item - the menu item to modify
	 * @param visible - the new visibility state
	 */
	public static void setMenuItemVisible(MenuItem item, boolean visible) {
		if(item != null) {
			// On Honeycomb and later the item is hidden; on older APIs it stays shown and is only
			// disabled.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				item.setVisible(visible);
			} else {
				item.setEnabled(visible);
			}
		}
	}
	
	/**
	 * Get a bitmap from a drawable object
	 * 
	 * @param drawable - the drawable to create the bitmap for
	 * @return the bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap;

		// For a BitmapDrawable its own bitmap is returned, so drawing on the result also changes
		// the drawable.
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmap = bitmapDrawable.getBitmap();
		} else {
			// A drawable with no intrinsic size (-1), such as a ColorDrawable, gets one pixel.
			bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	private static CharSequence trimTrailingWhitespace(CharSequence source) {
		if(TextUtils.isEmpty(source))
			return source;
		int i = source.length();
		// i walks back from the end until it reaches a non-whitespace char. For "ab \n" it stops
		// at 1 and keeps "ab"; for text that is all whitespace it reaches -1 and returns an empty
		// sequence.
		do {
			--i;
		} while(i >= 0 && Character.isWhitespace(source.charAt(i)));
		return source.subSequence(0, i + 1);
	}

	/**
	 * Converts a string in html format to a char sequence, with trailing whitespace removed.
	 *
	 * @param sourceString the source html string
	 * @return the converted char sequence
	 */
	public static CharSequence fromHtml(final String sourceString) {
		return fromHtml(sourceString, false);
	}

	/**
	 * Converts a string in html format to a char sequence, with trailing whitespace removed.
	 *
	 * @param sourceString the source html string
	 * @param lineBreak if true, new lines should be displayed in form of a break. Otherwise between paragraphs
	 * @return the converted char sequence
	 */
	public static CharSequence fromHtml(String sourceString, boolean lineBreak) {
		// Returns null, not an empty sequence, for null or empty input.
		if(TextUtils.isEmpty(sourceString))
			return null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			// Compact mode separates block elements with a single line break, while legacy mode
			// puts blank lines between paragraphs.
			final int flag = lineBreak ? Html.FROM_HTML_MODE_COMPACT : Html.FROM_HTML_MODE_LEGACY;
			return trimTrailingWhitespace(Html.fromHtml(sourceString, flag));
		} else {
			return trimTrailingWhitespace(Html.fromHtml(sourceString)) ;
		}
	}

	/**
	 * Set a char sequence to a text view and make clicking on it possible.
	 *
	 * @param targetView - the target text view
	 * @param sequence - the char sequence to set
	 */
	public static void setClickableText(final TextView targetView, final CharSequence sequence) {
		targetView.setText(sequence);
		targetView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN is consumed as well as UP when it lands on a link, so the view keeps
				// receiving the gesture; the click fires only on UP.
				if ((event.getAction() == MotionEvent.ACTION_UP)
						|| (event.getAction() == MotionEvent.ACTION_DOWN)) {
					int x = (int) event.getX();
					int y = (int) event.getY();

					TextView textView = (TextView) v;
					// The touch point is turned into layout coordinates: padding is taken away and
					// scroll is added back before the text offset is looked up.
					x -= textView.getTotalPaddingLeft();
					y -= textView.getTotalPaddingTop();

					x += textView.getScrollX();
					y += textView.getScrollY();

					Layout layout = textView.getLayout();
					// getLayout() is null until the view has been laid out, so a touch before that
					// would throw.
					int line = layout.getLineForVertical(y);
					int off = layout.getOffsetForHorizontal(line, x);

					ClickableSpan[] link = Spannable.Factory
							.getInstance()
							.newSpannable(textView.getText())
							.getSpans(off, off, ClickableSpan.class);
					if (link.length != 0) {
						if (event.getAction() == MotionEvent.ACTION_UP)
							link[0].onClick(textView);
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Generate md5sum from the string argument
	 * 
	 * @param data
	 *            - String to hash
	 * @return - hashed String
	 */
	public static String md5(final String data) {
		String result = null;
		if (data != null && data.length() > 0) {
			try {
				final MessageDigest digest = MessageDigest.getInstance("MD5");
				// This uses the platform default charset, so the same text can hash differently on
				// platforms with different defaults.
				digest.update(data.getBytes());
				final byte messageDigest[] = digest.digest();
				// Create Hex String
				final StringBuilder builder = new StringBuilder();
				for (final byte element : messageDigest) {
					// Adding 0x100 gives every byte three hex digits and dropping the first one
					// keeps a leading zero. For example 0x0a becomes "10a", then "0a".
					builder.append(Integer.toString((element & 0xFF) + 0x100,
							16).substring(1));
				}
				result = builder.toString();
			} catch (final NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
