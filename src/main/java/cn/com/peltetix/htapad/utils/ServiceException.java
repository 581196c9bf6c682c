/*
 * An unchecked exception that carries an error code and optional arguments in place of a message.
 * Because the superclass gets no message, getMessage returns null.
 */
package cn.com.peltetix.htapad.utils;

public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String            errorCode        = null;
    private Object[]          args             = null;

    public ServiceException(String errorCode) {
        super();
        this.errorCode = errorCode;
    }

    public ServiceException(String errorCode, String arg1) {
        super();
        this.errorCode = errorCode;
        this.args = new Object[] { arg1 };
    }

    public ServiceException(String errorCode, String arg1, String arg2) {
        super();
        this.errorCode = errorCode;
        this.args = new Object[] { arg1, arg2 };
    }

    /**
     * Keeps the caller's array reference, so later changes to that array show through getArgs.
     */
    public ServiceException(String errorCode, Object[] args) {
        super();
        this.errorCode = errorCode;
        this.args = args;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Object[] getArgs() {
        return args;
    }

    /**
     * Returns the first argument. With the array constructor, a non-String first element throws
     * ClassCastException and an empty array throws ArrayIndexOutOfBoundsException.
     */
    public String getErrorMsg() {
        // One built with only an error code has no message.
        return args == null ? null : (String) args[0];
    }

}
