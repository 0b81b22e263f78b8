/*
 * Maps the SOAP Body of a registration reply and passes its tsARTRegisterResponse child to
 * RegisterResponseBody; ResponseSouscription embeds this class as its Body.
 */
package mg.telma.msamada.rest.bean;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "Body", strict = false)
@Namespace(prefix = "soapenv", reference = "http://schemas.xmlsoap.org/soap/envelope")
@Keep
public class BodySubscription {
    /**
     * Required by default, so a Body without this child fails to deserialize instead of leaving
     * the field null.
     */
    @Element(name = "tsARTRegisterResponse")
    @Namespace(prefix = "tns", reference = "tns:telmaServices")
    private RegisterResponseBody registerResponse;

    public RegisterResponseBody getRegisterResponse() {
        return registerResponse;
    }

    public void setRegisterResponse(RegisterResponseBody registerResponse) {
        this.registerResponse = registerResponse;
    }
}
