package mg.telma.msamada.rest.bean;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Statut de la carte SIM scannée, élément {@code <statut>} de {@link BodyResponseDataQRScan} :
 * <pre>
 * &lt;statut&gt;&lt;libelle&gt;PREACTIVEE&lt;/libelle&gt;&lt;/statut&gt;
 * </pre>
 * Le libellé vaut PREACTIVEE, BLANCHE ou BURNED (voir IConstant.STATUS_*) ; il est recopié tel
 * quel dans Dossier.statusNumber.
 */
@Root(name = "statut")
@Keep
public class StatusSIM {

    @Element
    private String libelle;

    public String getLibelle() {
        return libelle;
    }

    @Override
    public String toString() {
        return libelle;
    }
}
