/*
 * Activity whose validate method runs every registered Checkable through
 * CheckFilter.filterInvalid. With no failures it returns true. Otherwise it shows one error dialog
 * that lists the code of each invalid result and returns false.
 */
package mg.telma.msamada;

import java.util.ArrayList;
import java.util.List;

import mg.telma.msamada.util.ui.FormattedMessage;
import mg.telma.msamada.validation.CheckFilter;
import mg.telma.msamada.validation.Checkable;
import mg.telma.msamada.validation.CheckResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity which provides validation.
 *
 */
public abstract class AbstractValidatingActivity extends AbstractMVolaActivity {

    protected static final Logger validationLog = LoggerFactory.getLogger(AbstractValidatingActivity.class);
    
    /**
     * The checks run by validate, in list order.
     */
    private final List<Checkable> validators = new ArrayList<Checkable>();
    
    protected final boolean validate() {
        final List<CheckResult> checkFailures = CheckFilter.filterInvalid(validators);
        boolean result;
        if (checkFailures.isEmpty()) {
            validationLog.info("Validation success");
            result=true;
        } else {
            validationLog.info("Validation failure");
            final List<FormattedMessage> messageList = new ArrayList<FormattedMessage>();
            for (final CheckResult checkFailure : checkFailures) {
                // Only results that report themselves invalid add a message, so each dialog line
                // matches one failed check.
                if (!checkFailure.isValid()) {
                    messageList.add(new FormattedMessage(checkFailure.getCode()));
                }
            }
            getDialogManager().showErrorList(this, null, messageList.toArray(new FormattedMessage[messageList.size()]));
            result = false;
        }
        return result;
    }
}
