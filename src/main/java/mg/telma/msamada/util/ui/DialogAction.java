package mg.telma.msamada.util.ui;

import android.content.DialogInterface;

/** Action run from a dialog button:
 * 
 *  - override doExecute() : this method is called when the user has clicked
 *    the button.
 *  - use setParameter() if you need to send a parameter to execute(). Use it
 *    for example when you want to send the content of an input dialog.
 *  
 */
public abstract class DialogAction implements DialogInterface.OnClickListener {
	
	/**
	 * Stands in wherever a caller passes a null action. It ignores any parameter, and clicking
	 * still dismisses the dialog.
	 */
	public static final DialogAction NO_OP = new DialogAction() {
		
		@Override
		public void setParameter(String parameter) {
			// no op
		}
		
		@Override
		public void doExecute() {
			// nothing done : NO-OP
		}

	};


	/**
	 * finished() runs even if doExecute() throws. The exception still propagates to the caller.
	 */
	final public void execute() {
		try {
			// execute
			doExecute();
			
		} finally {
			// call finished :
			//   - in finally bloc, in order to be sure to be call.
			finished();
		}
		
	}

	/**
	 * You have to override this method to do what you want.
	 */
	public abstract void doExecute();

	/**
	 * Callback called after execute() is finished, even if exception occurred.
	 * 
	 * Override this method if you want specific code to done.
	 * 
	 * Default implementation do NOTHING.
	 */
	protected void finished() {
		// NO OP
	}
	
	/**
	 * The dialog is dismissed only after execute() returns. If execute() throws, dismiss() is not
	 * reached.
	 */
	@Override
	final public void onClick(DialogInterface dialog, int whichButton) {
		execute();
		// dismiss dialog
		dialog.dismiss();
	}

	private String parameter;

	/**
	 * InputConfirmAction sets the entered text here before execute() is called.
	 */
	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public final String getParameter() {
		return parameter;
	}

}
