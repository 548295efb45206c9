/*
 * Holds hard-coded integer ids for layouts, views and strings in three nested holder classes, none
 * of which has any behaviour. Every value is a literal, so nothing here is computed at run time.
 */
package quanovex.biz.resources;

/**
 * Holds the resource ids of the strings, layouts and views used by the dialogs.
 */
public final class ResourceIds
{
	/**
	 * Because these are static final int constants, they are inlined into any class that reads
	 * them at compile time. A changed value therefore takes effect only after those callers are
	 * recompiled.
	 */
	public final static class LayoutIds
	{
		public final static int rating_dialog_layout = 0x7f030006;
		public final static int edit_dialog_layout = 0x7f030005;
	}

	/**
	 * An id here is found by findViewById only when the matching view is inside the layout that
	 * was actually inflated.
	 */
	public final static class ViewIds
	{
		public final static int action_more_apps = 0x7f0b0000;
		public final static int action_rate = 0x7f0b0001;
		public final static int buttonNeedsWork = 0x7f0b0082;
		public final static int buttonNo = 0x7f0b0080;
		public final static int buttonRate = 0x7f0b0075;
		public final static int buttonRemindMeLater = 0x7f0b0081;
		public final static int editTextInput = 0x7f0b007e;
		public final static int textViewDialogMessage = 0x7f0b007f;
	}

	public final static class StringResources
	{
		public final static int OK = 0x7f060025;
		public final static int action_rate = 0x7f060030;
		public final static int app_rating_dialog_button_later = 0x7f060037;
		public final static int app_rating_dialog_button_needs_work = 0x7f060038;
		public final static int app_rating_dialog_button_no = 0x7f060039;
		public final static int app_rating_dialog_button_rate = 0x7f06003a;
		public final static int app_rating_dialog_content = 0x7f06003b;
		public final static int app_rating_dialog_title = 0x7f06003c;
		public final static int cancel = 0x7f06003d;
		public final static int mail_chooser_intent_title = 0x7f06004e;
		public final static int more_apps = 0x7f060053;
		public final static int no = 0x7f060055;
		public final static int placeholder_text = 0x7f0600b7;
		public final static int support_mail_subject = 0x7f06008e;
		public final static int yes = 0x7f060092;
	}
}
