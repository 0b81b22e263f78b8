/*
 * Runs check on each given Checkable and returns the results that are not valid, keeping input
 * order; an empty input gives an empty list.
 */
package mg.telma.msamada.validation;

import java.util.ArrayList;
import java.util.List;

public abstract class CheckFilter implements Checkable {

  public static List<CheckResult> filterInvalid(List<Checkable> checkables) {
    List<CheckResult> invalids = new ArrayList<CheckResult>();
    for (Checkable checkable : checkables) {
      CheckResult checkResult = checkable.check();
      if (!checkResult.isValid())
        invalids.add(checkResult);
    }
    return invalids;
  }
}
