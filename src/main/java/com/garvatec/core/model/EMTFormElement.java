/*
 * One form field as sent by the server, holding its type, token, flags, choices and current value.
 * The read-only and writable checks combine the "HIDDEN" type, the "READONLY" flag and whether
 * value is non-empty. validate runs rules chosen by type and flags and rejects the first failure
 * with a user-facing EMException. isValidDate and isLeapYear back its date rules.
 */
package com.garvatec.core.model;

import android.text.TextUtils;
import android.util.Patterns;

import com.garvatec.core.exception.EMException;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EMTFormElement {
    public List<String> choices;
    public String id;
    public String type;
    public String token;
    public String label;
    public String value;
    public String hint;
    public String size;
    public String maxLength;
    public String defaultValue;
    public List<String> flags;
    /**
     * When true, isReadonly is false even for a field that has the READONLY flag and a value.
     */
    public boolean isEmptyFromServer;

    public boolean isReadonly() {
        // A hidden field is never read-only. A READONLY field with no value counts as writable,
        // and a READONLY field with a value and isEmptyFromServer set is neither read-only nor
        // writable.
        return !this.isHiddenType() && this.isReadOnlyWithValue() && !this.isEmptyFromServer;
    }

    public boolean isWritable() {
        return !this.isHiddenType() && !this.isReadOnlyWithValue();
    }

    public boolean isReadOnlyWithValue() {
        return this.hasReadOnlyFlag() && this.hasValue();
    }

    public boolean isHiddenType() {
        // Exact, case-sensitive match; a null type throws NullPointerException.
        return this.type.equals("HIDDEN");
    }

    public boolean hasReadOnlyFlag() {
        return this.hasFlag("READONLY");
    }

    public boolean hasValue() {
        return !TextUtils.isEmpty(this.value);
    }

    /**
     * Throws EMException carrying a user-facing message on the first rule that fails. It also
     * rewrites value: TEXT is trimmed, and a non-consent CHECKBOX loses its trailing "|".
     */
    public void validate() throws EMException {
        if (this.type.equals("DROPDOWN")) {
            // Only a mandatory dropdown is checked: its value must equal one of the choices
            // exactly, and a null value fails.
            if (this.hasFlag("MANDATORY")) {
                boolean ok = false;
                if (this.value != null) {
                    for (String c : this.choices) {
                        if (this.value.equals(c)) {
                            ok = true;
                        }
                    }
                }
                if (!ok) {
                    throw new EMException("Please choose from the available choices.");
                }
            }
        } else if (this.type.equals("TEXT")) {
            if (this.value != null) {
                // Trimming first makes a value of only spaces count as empty, and the trimmed text
                // is kept in value.
                this.value = this.value.trim();
            }
            if (TextUtils.isEmpty(this.value)) {
                if (this.hasFlag("MANDATORY")) {
                    throw new EMException("Please enter a value.");
                }
            } else {
                // Each format flag is checked on its own, in this order; a value must pass every
                // flag that is set, and the first failure is reported.
                if (this.hasFlag("EMAIL_FORMAT_REQUIRED")) {
                    if (!Patterns.EMAIL_ADDRESS.matcher(this.value).matches()) {
                        throw new EMException("Please enter a valid email address.");
                    }
                }
                if (this.hasFlag("PHONE_NUMBER_FORMAT_REQUIRED")) {
                    if (!Patterns.PHONE.matcher(this.value).matches()) {
                        throw new EMException("Please enter a valid phone number.");
                    }
                }
                if (this.hasFlag("NUMERIC_FORMAT_REQUIRED")) {
                    // Accepts only the digits 0 to 9, so "-5" and "1.5" fail; an empty value never
                    // reaches this check.
                    if (!this.value.matches("^[0-9]*$")) {
                        throw new EMException("Please enter a value number.");
                    }
                }
                if (this.hasFlag("BIRTHDATE_FORMAT_REQUIRED")) {
                    if (!this.isValidDate(true)) {
                        throw new EMException("Please enter a valid date in Month/Day/Year format.");
                    }
                }
                if (this.hasFlag("DATE_FORMAT_REQUIRED")) {
                    if (!this.isValidDate(false)) {
                        throw new EMException("Please enter a valid date in Month/Day/Year format.");
                    }
                }
            }
        } else if (this.type.equals("CHECKBOX")) {
            // The token only has to contain "CONSENT" somewhere. Any non-empty value then passes,
            // and a trailing "|" is kept.
            if (this.token.contains("CONSENT")) {
                if (this.value == null || this.value.isEmpty()) {
                    throw new EMException("Please check the 'I Agree' checkbox to continue.");
                }
            } else if (this.value == null || this.value.isEmpty()) {
                if (this.hasFlag("MANDATORY")) {
                    throw new EMException("Please select at least 1 choice!");
                }
            } else if (this.value.endsWith("|")) {
                // Removes the "|" that follows the last choice, e.g. "A|B|" becomes "A|B".
                this.value = this.value.substring(0, this.value.length() - 1);
            }
        } else if (this.type.equals("RATING")) {
            // Types other than these four pass without any check.
            if (TextUtils.isEmpty(this.value) && this.hasFlag("MANDATORY")) {
                throw new EMException("Please rate by selecting a star.");
            }
        }
    }

    /**
     * Exact, case-sensitive match; a null or empty flag list returns false.
     */
    public boolean hasFlag(String flag) {
        boolean found = false;
        if (this.flags != null && flags.size() != 0) {
            for (String f : this.flags) {
                if (f.equals(flag)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }


    /**
     * The value must be a whole month, day and four-digit year from 1900 to 2099, with a one- or
     * two-digit month and day, separated by "/", "." or "-" in any mix. The day is then checked
     * against the month's length: "2/29/2000" passes because 2000 is a leap year, while
     * "2/29/1900" fails. validate only calls this once value is non-empty.
     */
    public boolean isValidDate(boolean birthday) {
        final String pattern = "^(0?[1-9]|1[012])[/.-](0?[1-9]|[12][0-9]|3[01])[/.-]((19|20)[0-9][0-9])$";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(this.value);
        if (m.find()) {
            int month = Integer.parseInt(m.group(1));
            int day = Integer.parseInt(m.group(2));
            int year = Integer.parseInt(m.group(3));
            // For birth dates the year must also fall between 1900 and 2014.
            if (birthday && (year < 1900 || year > 2014)) { return false; }
            switch (month) {
                case 2: {
                    // In February, day < 30 allows days up to 29 in a leap year, and day < 29
                    // allows up to 28 otherwise.
                    return this.isLeapYear(year) ? (day < 30) : (day < 29);
                }
                case 4:
                case 6:
                case 9:
                case 11: {
                    return day < 31;
                }
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12: {
                    return day < 32;
                }
            }
        }
        return false;
    }
    private boolean isLeapYear(int year) {
        // Years ending in 00 are leap years only when divisible by 400, so 2000 is a leap year and
        // 1900 is not; other years only need to be divisible by 4, so 2012 is one.
        int modulo100 = year % 100;
        return modulo100 == 0 ? year % 400 == 0 : year % 4 == 0;
    }

    @Override
    public String toString() {
        return "EMTFormElement{" +
                "choices=" + choices +
                ", id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", token='" + token + '\'' +
                ", label='" + label + '\'' +
                ", value='" + value + '\'' +
                ", hint='" + hint + '\'' +
                ", size='" + size + '\'' +
                ", maxLength='" + maxLength + '\'' +
                ", defaultValue='" + defaultValue + '\'' +
                ", flags=" + flags +
                '}';
    }
}
