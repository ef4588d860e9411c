package eu.jalrefen.rest;

import java.util.List;

/**
 * The "result" envelope of every server answer: a code, a message, the optional server timestamp
 * (null when the answer has none) and the data, always as a list.
 */
public class ResponseObject<T> {

    private int code;
    private String message;
    private Long timestamp;
    private List<T> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
