/*
 * Adds no members, so instances behave exactly like the SoapClient they extend.
 */
package mg.telma.msamada.util.soap;

public class DefaultSoapClient extends SoapClient {
}
