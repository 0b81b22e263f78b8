/*
 * IOException subtype carrying an HTTP error text, thrown by SoapClient's response handler for any
 * non-200 status.
 */
package mg.telma.msamada.util.soap;

import java.io.IOException;

public class SoapException extends IOException {

    public SoapException(String detailMessage) {
        super(detailMessage);
    }
}
