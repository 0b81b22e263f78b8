/*
 * Maps the SOAP Body of a reply whose payload is a tsARTSendPJResponse element, and hands that
 * element to ComplementResponseBody; ResponseComplement embeds this class as its Body.
 */
package mg.telma.msamada.rest.bean;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "Body", strict = false)
@Namespace(prefix = "soapenv", reference = "http://schemas.xmlsoap.org/soap/envelope")
@Keep
public class BodyComplement {
    /**
     * Required by default, so a Body without this child fails to deserialize; strict = false on
     * the root only lets other unknown children be skipped.
     */
    @Element(name = "tsARTSendPJResponse")
    @Namespace(prefix = "tns", reference = "tns:telmaServices")
    private ComplementResponseBody complementResponse;

    public ComplementResponseBody getComplementResponse() {
        return complementResponse;
    }

    public void setComplementResponse(ComplementResponseBody complementResponse) {
        this.complementResponse = complementResponse;
    }
}
