package com.bradalia.luna.utils.phone;

/**
 * A region that phone numbers belong to: its ISO code ("CN"), its name and an example number as it is written there.
 */
public class Country {

    private final String code;
    private final String name;
    private final String formattedExample;

    public Country(String code, String name, String formattedExample) {
        this.code = code;
        this.name = name;
        this.formattedExample = formattedExample;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getFormattedExample() {
        return formattedExample;
    }
}
