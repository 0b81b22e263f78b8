/*
 * Contract for objects that can check themselves and report a CheckResult.
 */
package mg.telma.msamada.validation;

public interface Checkable {

  CheckResult check();
}
