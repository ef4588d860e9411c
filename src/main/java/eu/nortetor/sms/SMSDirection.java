/*
 * Maps SMS direction to integer codes, IN as 1 and OUT as 2, with any other code resolving to
 * UNKNOWN_CODE.
 */
package eu.nortetor.sms;

public enum SMSDirection {
    IN(1), OUT(2), UNKNOWN_CODE(0);
    private int _value;

    SMSDirection(int Value) {
        this._value = Value;
    }

    public int getValue() {
        return _value;
    }

    public static SMSDirection getByInt(int searchedVal) {
        return searchedVal == IN.getValue() ? IN : searchedVal == OUT.getValue() ? OUT : UNKNOWN_CODE;

    }
}
