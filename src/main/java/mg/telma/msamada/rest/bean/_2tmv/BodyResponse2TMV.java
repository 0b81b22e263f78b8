/*
 * Holds the reply parsed from a check_msisdn XML document with the Simple XML library. The
 * required code element, an optional message, an optional nested Data2TMV block and a show flag
 * map onto the fields. @Keep keeps the class and its members through code shrinking, since the
 * parser fills them by reflection.
 */
package mg.telma.msamada.rest.bean._2tmv;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "check_msisdn")
@Keep
public class BodyResponse2TMV {

    /**
     * With Simple XML's default required=true, a reply without a code element fails to parse; a
     * missing optional element leaves its field null, or false for show.
     */
    @Element
    private String code;
    @Element(required = false)
    private String message;
    @Element(required = false)
    private Data2TMV data;
    @Element(required = false)
    private boolean show;

    public String getCode() {
        return code;
    }

    public Data2TMV getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public boolean isShow() {
        return show;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(Data2TMV data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
