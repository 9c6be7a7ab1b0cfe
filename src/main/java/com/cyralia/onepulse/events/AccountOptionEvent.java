package com.cyralia.onepulse.events;

/**
 * An account action for the account screen: the option (a row's view id, or a mobile step such as
 * OPEN_MOBILE_VERIFICATION or MOBILE_CONFIRMATION) with its text (a number or a code), the
 * verification token and the mobile number where the step has them.
 */
public class AccountOptionEvent {

    private final int option;
    private final String data;
    private final String dataToken;
    private final String mobile;

    public AccountOptionEvent(int option, String data) {
        this(option, data, null, null);
    }

    public AccountOptionEvent(int option, String phone, String dataToken) {
        this(option, phone, dataToken, phone);
    }

    public AccountOptionEvent(int option, String code, String dataToken, String mobile) {
        this.option = option;
        this.data = code;
        this.dataToken = dataToken;
        this.mobile = mobile;
    }

    public int getOption() {
        return option;
    }

    public String getData() {
        return data;
    }

    public String getDataToken() {
        return dataToken;
    }

    public String getMobile() {
        return mobile;
    }
}
