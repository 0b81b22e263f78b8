/*
 * Common view of the commune, district and localite rows: a numeric id and a name. It extends
 * Serializable so implementations can be passed wherever a Serializable is required.
 */
package mg.telma.msamada.bean.localisation;

import java.io.Serializable;

public interface Localisation extends Serializable {
    Integer getId();

    String getNom();
}
