/*
 * Top-level SOAP Envelope for the PM send reply: an optional Header read as plain text and a
 * required Body mapped to BodyComplementPM. Reading goes from Envelope to Body to
 * tsARTSendPJ_PM_Response in ComplementResponseBodyPM.
 */
package mg.telma.msamada.rest.bean;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "Envelope")
@Namespace(prefix = "soapenv", reference = "http://schemas.xmlsoap.org/soap/envelope")
@Keep
public class ResponseComplementPM {
    /**
     * Optional, so an envelope without a Header still parses and leaves this null.
     */
    @Element(name = "Header", required = false)
    @Namespace(prefix = "soapenv", reference = "http://schemas.xmlsoap.org/soap/envelope")
    private String header;
    /**
     * Required, so an envelope without a Body fails the whole read.
     */
    @Element(name = "Body")
    @Namespace(prefix = "soapenv", reference = "http://schemas.xmlsoap.org/soap/envelope")
    private BodyComplementPM body;

    public BodyComplementPM getBody() {
        return body;
    }

    public String getHeader() {
        return header;
    }

    public void setBody(BodyComplementPM body) {
        this.body = body;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
