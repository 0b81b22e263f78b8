/*
 * Top-level SOAP Envelope for the send reply: an optional Header read as plain text and a required
 * Body mapped to BodyComplement. Reading goes from Envelope to Body to tsARTSendPJResponse in
 * ComplementResponseBody.
 */
package mg.telma.msamada.rest.bean;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "Envelope")
@Namespace(prefix = "soapenv", reference = "http://schemas.xmlsoap.org/soap/envelope")
@Keep
public class ResponseComplement {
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
    private BodyComplement body;

    public BodyComplement getBody() {
        return body;
    }

    public String getHeader() {
        return header;
    }

    public void setBody(BodyComplement body) {
        this.body = body;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
