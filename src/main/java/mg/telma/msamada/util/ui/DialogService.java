/*
 * Declares the dialog operations that DialogHelper implements: error, warning, success and
 * custom-view dialogs, confirmations and an input prompt. Each takes the Activity that hosts it
 * and DialogAction callbacks for its buttons. Message text comes in one of three ways: a string
 * resource id with varargs, FormattedMessage values pairing an id with its arguments, or a ready
 * String. createConfirmDialog and showFormattedError take their format as a String and return the
 * shown AlertDialog, while the other methods return nothing.
 */
package mg.telma.msamada.util.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import mg.telma.msamada.validation.FieldValidator;

/**
 * Is an helper to show dialogs with actions.
 * 
 *
 */
public interface DialogService {

	AlertDialog showFormattedError(
		Activity activity,
		DialogAction action,
		int lib1,
		String message,
		Object ... args
	);

	void showViewDialog(
		Activity activity,
		DialogAction dialogAction,
		FormattedMessage title,
		View view
	);

	void showErrorMessageNonCancelable(
		Activity activity,
		DialogAction dialogAction,
		String message
	);

	void showWarningMessage(
		Activity activity,
		DialogAction dialogAction,
		String message
	);

	void showErrorList(
		Activity activity,
		DialogAction dialogAction,
		FormattedMessage ... errors
	);

	void showErrorCodes(
		Activity activity,
		DialogAction dialogAction,
		int ... errors
	);

	void showSuccessMessage(
		Activity activity,
		DialogAction dialogAction,
		String message
	);

	void showConfirm(
		Activity activity,
		DialogAction next,
		DialogAction action,
		int lib1,
		int lib2,
		int message,
		Object ... args
	);

	AlertDialog createConfirmDialog(
		Activity activity,
		DialogAction next,
		DialogAction action,
		int lib1,
		int lib2,
		String message,
		Object ... args
	);

	void showSuccess(
		Activity activity,
		DialogAction dialogAction,
		int message
	);

	void showErrorMessage(
		Activity activity,
		DialogAction dialogAction,
		String message
	);

	void showErrors(
		Activity activity,
		DialogAction dialogAction,
		FormattedMessage title,
		FormattedMessage ... errors
	);

	void showYesNo(
		Activity activity,
		DialogAction yesAction,
		DialogAction noAction,
		int questionFormat,
		Object ... args
	);

	/**
	 * In DialogHelper the typed text reaches action through setParameter, and only after validator
	 * accepts it.
	 */
	void promptInput(
		Activity activity,
		DialogAction action,
		int inputTextFormat,
		boolean password,
		FieldValidator validator,
		Object ... args
	);

}
