package eu.sytanor.objects;

/**
 * Body of a web service answer: {"result":{"code":int,"message":...,"data":T}}, unwrapped by
 * {@link eu.sytanor.objects.json.RestResponseJsonParser}. Code 1 means success.
 */
public class RestResponse<T> {
    private final int code;
    private final String message;
    private final T data;

    public RestResponse(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 1;
    }
}
