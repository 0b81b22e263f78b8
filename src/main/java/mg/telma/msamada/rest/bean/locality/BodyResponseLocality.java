package mg.telma.msamada.rest.bean.locality;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Réponse du WS REST GET getLocalisation (IConstant.WS_REST_GET_LOCALITY), lue en mode strict par
 * le convertisseur SimpleXML : aucun autre élément que ceux ci-dessous n'est accepté.
 * <pre>
 * &lt;localisation&gt;
 *   &lt;code&gt;000&lt;/code&gt;
 *   &lt;message&gt;OK&lt;/message&gt;
 *   &lt;data&gt;
 *     &lt;regions&gt;
 *       &lt;region&gt;&lt;id&gt;1&lt;/id&gt;&lt;libelle&gt;Analamanga&lt;/libelle&gt;&lt;/region&gt;
 *     &lt;/regions&gt;
 *     &lt;districts&gt;
 *       &lt;district&gt;&lt;id&gt;101&lt;/id&gt;&lt;libelle&gt;Antananarivo Renivohitra&lt;/libelle&gt;&lt;region&gt;1&lt;/region&gt;&lt;/district&gt;
 *     &lt;/districts&gt;
 *     &lt;communes&gt;
 *       &lt;commune&gt;&lt;id&gt;10001&lt;/id&gt;&lt;libelle&gt;Antananarivo 1er Arrondissement&lt;/libelle&gt;&lt;district&gt;101&lt;/district&gt;&lt;/commune&gt;
 *     &lt;/communes&gt;
 *     &lt;localites&gt;
 *       &lt;localite&gt;&lt;id&gt;100001&lt;/id&gt;&lt;libelle&gt;Analakely&lt;/libelle&gt;&lt;commune&gt;10001&lt;/commune&gt;&lt;/localite&gt;
 *     &lt;/localites&gt;
 *   &lt;/data&gt;
 * &lt;/localisation&gt;
 * </pre>
 * message et data sont facultatifs (data absent en cas d'erreur).
 */
@Root(name = "localisation")
@Keep
public class BodyResponseLocality {

    @Element
    private String code;

    @Element(required = false)
    private String message;

    @Element(required = false)
    private DataLocality data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataLocality getData() {
        return data;
    }
}
