package mg.telma.msamada.rest.bean._2tmv;

import androidx.annotation.Keep;

@Keep
public class BodyResponse2TMV {

    private String code;
    private String message;
    private Data2TMV data;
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
