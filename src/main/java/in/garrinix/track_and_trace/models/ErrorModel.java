/*
 * Every value starts empty until a handler sets it: strings null, success false and httpCode 0. A
 * reader must therefore treat 0 as "no HTTP status" and a null message as "nothing read".
 */
package in.garrinix.track_and_trace.models;

/**
 * What NetworkErrorHandler reads from a failed response: error.status, error.message, success,
 * data.code and the HTTP status.
 */
public class ErrorModel {
    private String errorCode;
    private String errorMessage;
    private boolean success;
    private String code;
    /**
     * The HTTP status of the failed response; it stays 0 when the handler never set it.
     */
    private int httpCode;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }
}
