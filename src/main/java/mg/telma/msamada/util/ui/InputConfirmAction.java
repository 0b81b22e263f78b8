/*
 * Acts as the OK-button action of an input prompt: it reads the field and runs the validator. On
 * success it hands the text to next through setParameter and runs it. On failure it shows the
 * errors in a list dialog whose OK button, a RetryAction, reopens the prompt with the same
 * settings and the rejected text.
 */
package mg.telma.msamada.util.ui;

import android.app.Activity;
import android.widget.EditText;

import java.util.List;

import mg.telma.msamada.validation.FieldValidator;

class InputConfirmAction extends DialogAction {
	
	final DialogHelper helper;
	final EditText inputView;
	final FieldValidator validator;
	final Activity activity;
	final DialogAction next;
	final int messageResId;
	final boolean password;
	final FieldValidator originalValidator;
	final Object[] args;
	
	InputConfirmAction(
			final DialogHelper helper,
			final EditText inputView,
			final FieldValidator validator,
			final Activity activity,
			final DialogAction next,
			final int messageResId,
			final boolean password,
			final FieldValidator originalValidator,
			Object ... args) {
		this.helper = helper;
		this.inputView = inputView;
		this.validator = validator;
		this.activity = activity;
		this.next = next;
		this.messageResId = messageResId;
		this.password = password;
		this.originalValidator = originalValidator;
		this.args = args;
	}
	
	
	@Override
	public void doExecute() {
		String s = inputView.getEditableText().toString();
		
		
		List<FormattedMessage> errors = validator.validate(activity, s);
		
		// A null list counts as no errors. If next is null, valid input is simply dropped.
		if (errors == null || errors.isEmpty()) {
			
			if (next != null) {
				next.setParameter(s);
				next.execute();
			}
		} else {
			// show errors, then reprompt
			
			helper.showErrorList(activity, new RetryAction(this, s), errors.toArray(new FormattedMessage[errors.size()]));
		}
	}
}
