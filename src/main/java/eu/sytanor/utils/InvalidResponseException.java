/*
 * Throwable that carries a response code, which is 0 when the exception is built without one.
 */
package eu.sytanor.utils;

public class InvalidResponseException extends Throwable{

    private int responseCode;

    public InvalidResponseException(){
        super();
    }

    public InvalidResponseException(int responseCode){
        this();
        this.responseCode = responseCode;
    }

    public int getResponseCode(){
        return responseCode;
    }

    /**
     * Walks the cause chain starting with cause itself and returns the first
     * InvalidResponseException, or null when the chain ends without one. cause must not be null.
     */
    public static InvalidResponseException getInvalidResponseExceptionFromCauseException(Throwable cause){

        if (cause instanceof InvalidResponseException){
            return (InvalidResponseException)cause;
        } else if (cause.getCause()!=null) {
            return getInvalidResponseExceptionFromCauseException(cause.getCause());
        } else {
            return null;
        }
    }

}
