/*
 * Same shape as BodyComplement, but for the tsARTSendPJ_PM_Response payload, which is read into
 * ComplementResponseBodyPM; ResponseComplementPM embeds this class as its Body.
 */
package mg.telma.msamada.rest.bean;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "Body", strict = false)
@Namespace(prefix = "soapenv", reference = "http://schemas.xmlsoap.org/soap/envelope")
@Keep
public class BodyComplementPM {
    @Element(name = "tsARTSendPJ_PM_Response")
    @Namespace(prefix = "tns", reference = "tns:telmaServices")
    private ComplementResponseBodyPM complementResponse;

    public ComplementResponseBodyPM getComplementResponse() {
        return complementResponse;
    }

    public void setComplementResponse(ComplementResponseBodyPM complementResponse) {
        this.complementResponse = complementResponse;
    }
}
