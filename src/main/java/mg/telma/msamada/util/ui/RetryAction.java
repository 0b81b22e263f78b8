/*
 * Acts as the OK action of the validation error list: it reopens the input prompt with the first
 * prompt's settings and original validator, with the rejected text as default.
 */
package mg.telma.msamada.util.ui;

class RetryAction extends DialogAction {
	
	RetryAction(InputConfirmAction confirmAction, String s) {
		this.confirmAction = confirmAction;
		this.text = s;
	}
	
	final InputConfirmAction confirmAction;
	final String text;
	
	@Override
	public void doExecute() {
		
		// prompt again with the rejected text
		
		confirmAction.helper.promptInputWithValidator(confirmAction.activity, confirmAction.next, confirmAction.messageResId, confirmAction.password, confirmAction.originalValidator, text, confirmAction.args);
	}
}
