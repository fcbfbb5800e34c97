package com.rentavik.clinical.data.phone;

/**
 * Writes a phone number in international form: "+", the country's dialling code, then the number
 * without its trunk prefix (leading zeros). A number written with "+" or "00" keeps its own code.
 */
public class PhoneNumberFormatter {

    private final String countryCode;
    private final String phoneNumber;

    public PhoneNumberFormatter(String countryCode, String phoneNumber) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
    }

    public String format() {
        String number = phoneNumber.trim();
        String digits = number.replaceAll("\\D", "");
        if (number.startsWith("+") || number.startsWith("00")) {
            return "+" + digits.replaceFirst("^00", "");
        }
        return "+" + countryCode.replaceAll("\\D", "") + digits.replaceFirst("^0+", "");
    }
}
