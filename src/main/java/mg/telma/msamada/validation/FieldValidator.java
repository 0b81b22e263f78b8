/*
 * Validates a text value and returns error messages for it, where null means the value passes.
 */
package mg.telma.msamada.validation;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import mg.telma.msamada.R;
import mg.telma.msamada.util.ui.FormattedMessage;

import org.apache.commons.lang3.StringUtils;

public interface FieldValidator {

  /**
   * Accepts any value, even null.
   */
  FieldValidator PASS = new FieldValidator() {
    @Override
    public List<FormattedMessage> validate(Context ctx, String label) {
      return null;
    }
  };

  /**
   * Fails on null, empty or whitespace-only text, e.g. two spaces give one required-value message.
   */
  FieldValidator REQUIRED = new FieldValidator() {
    @Override
    public List<FormattedMessage> validate(Context ctx, String label) {
      boolean ok = !StringUtils.isBlank(label);
      return ok ? null : Collections.singletonList(new FormattedMessage(R.string.error_value_required));
    }
  };

  List<FormattedMessage> validate(Context ctx, String label);
}
