/*
 * Builds and shows the app's alert dialogs: error, warning, success, confirm, custom-view dialogs
 * and input prompts. Each button is wired to a DialogAction, whose onClick runs the action and
 * then dismisses the dialog. The show methods that return nothing replace a null action by
 * DialogAction.NO_OP and post their work with runOnUiThread. createConfirmDialog,
 * showFormattedError and the input prompt build their dialog on the caller's thread and show it at
 * once. An input prompt's OK goes through InputConfirmAction, which validates the text; on errors
 * it goes through RetryAction back to promptInputWithValidator, with the rejected text as the new
 * default.
 */
package mg.telma.msamada.util.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import mg.telma.msamada.R;
import mg.telma.msamada.util.ui.view.ViewSupplier;
import mg.telma.msamada.validation.FieldValidator;

public class DialogHelper implements DialogService {

	
	/**
	 * Builds the prompt's text field, and a null default becomes an empty field. In password mode
	 * the field is limited to one line, typed as password text and masked by
	 * PasswordTransformationMethod.
	 */
	private EditText createEditText(Activity activity, boolean password, String defaultText) {
		
		EditText input = new EditText(activity);

		input.setText(defaultText == null ? "" : defaultText);

		if ( password ) {
			input.setMaxLines(1);
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			input.setTransformationMethod(new PasswordTransformationMethod());
		}

		return input;
	}
	
	/**
	 * Shows a prompt whose OK button runs an InputConfirmAction. A null validator is replaced by
	 * FieldValidator.PASS for checking. The validator as given, possibly null, is also stored, so
	 * a retry repeats the same substitution. defaultText pre-fills the field, which is how a retry
	 * shows the rejected text again.
	 */
	final void promptInputWithValidator(
			final Activity activity,
			final DialogAction next,
			int messageResId,
			final boolean password,
			final FieldValidator validator,
			String defaultText,
			Object ... args) {
		final EditText input = createEditText(activity, password, defaultText);
		final FieldValidator val = validator == null ? FieldValidator.PASS : validator;
		
		// The caller's action goes in as showTextDialog's action parameter, whose finished() is
		// called there. The InputConfirmAction goes in as its next parameter, which becomes the
		// positive-button listener.
		showTextDialog(activity, next, messageResId, password, new InputConfirmAction(this, input, val, activity, next, messageResId, password, validator, args), input, args);

		
	}
	
	/**
	 * Returns an unshown Dialog whose content comes from viewSupplier; a touch outside or the back
	 * key can close it.
	 */
	public static Dialog createCustomDialog(Activity activity, String title,
			ViewSupplier viewSupplier) {

		Dialog dialog = new Dialog(activity);
		
		if (title != null) {
			dialog.setTitle(title);
		} else {
			// With no title the title bar is removed. requestWindowFeature has to come before
			// setContentView, which is why the title is settled first.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		dialog.setContentView(viewSupplier.getContentView());


		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		lp.copyFrom(dialog.getWindow().getAttributes());

		window.setAttributes(lp);

		return dialog;

	}

	/**
	 * The message is the resource format filled with args. OK runs next and Cancel runs NO_OP, and
	 * each dismisses the dialog. action.finished() sits in the finally block, so it runs once the
	 * dialog has been shown or has failed to build, not when a button is pressed.
	 */
	private void showTextDialog(Activity activity, DialogAction action,
			int messageResId, boolean password, DialogAction next,
			EditText input, Object ... args) {
		
		try {


			AlertDialog.Builder alert = new AlertDialog.Builder(activity);

			// For example a resource "Code for %s" with args {"X"} gives "Code for X". A format
			// that needs more args than given throws before show(), and finished() still runs.
			String message = String.format(activity.getString(messageResId), args);

			String ok = activity.getString(android.R.string.ok);
			String cancel = activity.getString(android.R.string.cancel);
			alert.setMessage(message);


			alert.setPositiveButton(ok, next);
			alert.setNegativeButton(cancel, DialogAction.NO_OP);
			alert.setView(input);

			alert.show();
			
		} finally {
			action.finished();
		}
	}

	@Override
	public void promptInput(
			final Activity activity,
			final DialogAction next,
			int messageResId,
			final boolean password,
			final FieldValidator validator,
			Object ... args) {
		
		promptInputWithValidator(activity, next, messageResId, password, validator, null, args);
		
	}

	@Override
	public void showYesNo(Activity activity, DialogAction yesAction,
			DialogAction noAction, int questionFormat, Object... args) {
		// Uses the oui/non resource labels, with yesAction on the positive button and noAction on
		// the negative.
		showConfirm(activity, yesAction, noAction, R.string.oui,
				R.string.non, questionFormat, args);

	}

	@Override
	public void showErrors(final Activity activity, DialogAction dialogAction,
			final FormattedMessage title, final FormattedMessage... errors) {

		final DialogAction listener = (dialogAction == null) ? DialogAction.NO_OP : dialogAction;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The title and each error use the formatting getString only when they carry
				// arguments. With none, the plain getString returns the resource text as stored.
				final AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.create();

				// Set Dialog Title
				if (title.getArgs() != null && title.getArgs().length != 0) {
					alertDialog.setTitle(activity.getString(title.getResId(), title.getArgs()));
				} else {
					alertDialog.setTitle(activity.getString(title.getResId()));
				}

				StringBuilder sb = new StringBuilder();
				// f marks the first error, so a newline goes only between entries: errors A and B
				// give "A\nB". An empty errors array gives an empty message.
				boolean f = true;
				for (FormattedMessage error : errors) {
					if (!f) {
						sb.append('\n');
					}
					if ( error.getArgs() != null && error.getArgs().length != 0 ) {
						sb.append(activity.getString(error.getResId(), error.getArgs()));
					}
					else {
						sb.append(activity.getString(error.getResId()));
					}
					f = false;
				}
				// Set Dialog Message
				alertDialog.setMessage(sb.toString());

				// Set OK Button
				alertDialog.setButton(
						activity
						.getString(R.string.error_dialog_buttonok),
						listener);
				// Display Error Dialog
				alertDialog.show();
			}
		});
	}

	/**
	 * Shows an error dialog with the fixed error title and a literal message. Any exception while
	 * building or showing is printed and swallowed inside the UI-thread task, so the caller gets
	 * no sign of it.
	 */
	@Override
	public void showErrorMessage(final Activity activity, DialogAction dialogAction,
			final String message) {
		
		final DialogAction listener = (dialogAction == null) ? DialogAction.NO_OP : dialogAction;
			
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					AlertDialog alertDialog = new AlertDialog.Builder(activity)
							.create();
					alertDialog
							.setTitle(activity
									.getString(R.string.error_dialog_title));

					alertDialog.setMessage(message);


					// Set OK Button
					alertDialog.setButton(
							activity
							.getString(R.string.error_dialog_buttonok),
							listener);
					
					// Display Error Dialog
					alertDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * message is a resource id here, unlike showSuccessMessage, which takes the text itself.
	 */
	@Override
	public void showSuccess(Activity activity, DialogAction dialogAction,
			final int message) {
		
		final DialogAction listener = (dialogAction == null) ? DialogAction.NO_OP : dialogAction;
			
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.create();
				alertDialog
						.setTitle(activity
								.getString(R.string.success_dialog_title));
				alertDialog
						.setMessage("" + activity.getString(message));

				// Set OK Button
				alertDialog.setButton(
						activity
								.getString(R.string.error_dialog_buttonok),
						listener);
				
				// Display Success Dialog
				alertDialog.show();
			}
		});
	}

	
	/**
	 * The dialog is built and shown on the caller's thread, with no UI-thread posting and no null
	 * checks on the actions. message is used as a format for args, so an unescaped '%' in it can
	 * make String.format throw; createFormattedConfirmDialog avoids this by passing "%s". The
	 * dialog comes back already shown.
	 */
	@Override
	public AlertDialog createConfirmDialog(Activity activity,
			DialogAction next, DialogAction action,
			int lib1, int lib2, String message, Object ... args) {

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		message = String.format(message, args);
		String lbl1 = activity.getString(lib1);
		String lbl2 = activity.getString(lib2);

		alert.setMessage(message);

		alert.setPositiveButton(lbl1, next);
		alert.setNegativeButton(lbl2, action);

		return alert.show();
	}

	/**
	 * Null actions become NO_OP before reaching createConfirmDialog, which does no such check.
	 * message is a resource id filled with args.
	 */
	@Override
	public void showConfirm(Activity activity, DialogAction next,
			DialogAction action, int lib1, int lib2, int message, Object ... args) {

		if (next == null) {
			next = DialogAction.NO_OP;
		}
		if (action == null) {
			action = DialogAction.NO_OP;
		}

		this.createFormattedConfirmDialog(activity, next, action, lib1, lib2, message, args);
	}

	@Override
	public void showSuccessMessage(Activity activity, DialogAction dialogAction,
			final String message) {

		final DialogAction listener = (dialogAction == null) ? DialogAction.NO_OP : dialogAction;
			

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.create();
				alertDialog
						.setTitle(activity
								.getString(R.string.success_dialog_title));

				alertDialog.setMessage(message);

				// Set OK Button
				alertDialog.setButton(
						activity
								.getString(R.string.error_dialog_buttonok),
						listener);
				// Display Success Dialog
				alertDialog.show();
			}
		});

	}

	/**
	 * Each code becomes a FormattedMessage with no arguments, so showErrorList reads it with the
	 * plain getString. An empty codes array gives an error dialog with an empty message.
	 */
	@Override
	public void showErrorCodes(Activity activity, DialogAction dialogAction,
			int ... errors) {
		FormattedMessage[] fmtErrors = new FormattedMessage[errors.length];

		for (int i = 0; i < errors.length; ++i) {
			fmtErrors[i] = new FormattedMessage(errors[i]);
		}

		showErrorList(activity, dialogAction, fmtErrors);

	}

	/**
	 * Joins the errors one per line, the same way showErrors does, but under the fixed error title
	 * instead of a caller-given one.
	 */
	@Override
	public void showErrorList(final Activity activity, DialogAction dialogAction,
			final FormattedMessage... errors) {

		final DialogAction listener = (dialogAction == null) ? DialogAction.NO_OP : dialogAction;
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.create();

				// Set Dialog Title
				alertDialog.setTitle(activity
						.getString(R.string.error_dialog_title));

				StringBuilder sb = new StringBuilder();
				boolean f = true;
				
				for (FormattedMessage error : errors) {
					if (!f) {
						sb.append('\n');
					}
					if ( error.getArgs() != null && error.getArgs().length != 0 ) {
						sb.append(activity.getString(error.getResId(), error.getArgs()));
					}
					else {
						sb.append(activity.getString(error.getResId()));
					}
					f = false;
				}
				// Set Dialog Message
				alertDialog.setMessage(sb.toString());

				// Set OK Button
				alertDialog.setButton(
						activity
								.getString(R.string.error_dialog_buttonok),
						listener);
				// Display Error Dialog
				alertDialog.show();
			}
		});
	}

	/**
	 * setCanceledOnTouchOutside(false) keeps outside touches from closing the dialog, so it closes
	 * through OK or the back key. Exceptions are printed and swallowed as in showErrorMessage.
	 */
	@Override
	public void showWarningMessage(Activity activity, DialogAction dialogAction,
			final String message) {
		
		final DialogAction listener = (dialogAction == null) ? DialogAction.NO_OP : dialogAction;
			
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					AlertDialog alertDialog = new AlertDialog.Builder(activity)
							.create();
					alertDialog
							.setTitle(activity
									.getString(R.string.warning_dialog_title));
					alertDialog.setIcon(R.drawable.ic_warning);
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setMessage(message);

					// Set OK Button
					alertDialog.setButton(
							activity
									.getString(R.string.error_dialog_buttonok),
							listener);

					// Display Warning Dialog
					alertDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Works like showErrorMessage, except that outside touches do not close the dialog.
	 * setCancelable is not called, so cancelling with the back key is left at the dialog's
	 * default.
	 */
	@Override
	public void showErrorMessageNonCancelable(Activity activity,
			DialogAction dialogAction, final String message) {
		
		final DialogAction listener = (dialogAction == null) ? DialogAction.NO_OP : dialogAction;
			
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					AlertDialog alertDialog = new AlertDialog.Builder(activity)
							.create();
					alertDialog
							.setTitle(activity
									.getString(R.string.error_dialog_title));
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setMessage(message);


					// Set OK Button
					alertDialog.setButton(
							activity
									.getString(R.string.error_dialog_buttonok),
							listener);

					// Display Error Dialog
					alertDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shows the given view under a title resolved the same way as in showErrors, with one OK
	 * button that runs the listener.
	 */
	@Override
	public void showViewDialog(final Activity activity,
			DialogAction dialogAction, final FormattedMessage title, final View view) {

		final DialogAction listener = (dialogAction == null) ? DialogAction.NO_OP : dialogAction;
			
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.create();

				// Set Dialog Title
				if ( title.getArgs() != null && title.getArgs().length != 0 ) {
					alertDialog.setTitle(activity.getString(title.getResId(), title.getArgs()));
				}
				else {
					alertDialog.setTitle(activity.getString(title.getResId()));
				}
				alertDialog.setView(view);
				// Set OK Button
				alertDialog.setButton(activity
						.getString(R.string.error_dialog_buttonok),
						listener);
				// Display Dialog
				alertDialog.show();
			}
		});
	}

	/**
	 * Built and shown on the caller's thread. The title is the literal "Erreur", not a string
	 * resource. messageFormat is filled with args via String.format, and positiveLabelFormat is a
	 * resource id read as is for the button label.
	 */
	@Override
	public AlertDialog showFormattedError(
			Activity activity,
			DialogAction action,
			int positiveLabelFormat,
			String messageFormat,
			Object ... args) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		messageFormat = String.format(messageFormat, args);
		String lbl1 = activity.getString(positiveLabelFormat);
		alert.setTitle("Erreur");

		alert.setMessage(messageFormat);

		alert.setPositiveButton(lbl1, action);
		return alert.show();
	}

	/**
	 * The resource format is filled with args. The result is handed to createConfirmDialog as the
	 * argument of a plain "%s", so a '%' in the args is shown as typed.
	 */
	public AlertDialog createFormattedConfirmDialog(Activity activity,
			DialogAction next, DialogAction action, int lib1, int lib2,
			int format, Object ... args) {
		// format message
		String str = String.format(activity.getString(format), args);

		return createConfirmDialog(activity, next, action, lib1, lib2, "%s", str);

	}

}
