// Stand-in for the Openpay Android SDK (mx.openpay.android), which no package registry reachable
// here serves. Only the members the app calls.
package mx.openpay.android.validation;

import java.util.Calendar;

public final class CardValidator {

    private CardValidator() {
    }

    public static boolean validateHolderName(String holderName) {
        return holderName != null && !holderName.trim().isEmpty();
    }

    /**
     * 12 to 19 digits (spaces and dashes ignored) that pass the Luhn check.
     */
    public static boolean validateNumber(String cardNumber) {
        String digits = onlyDigits(cardNumber);
        if (digits == null || digits.length() < 12 || digits.length() > 19) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    /**
     * American Express cards (34, 37) take a 4-digit CVV, all others 3 digits.
     */
    public static boolean validateCVV(String cvv, String cardNumber) {
        String number = onlyDigits(cardNumber);
        if (cvv == null || !cvv.matches("[0-9]+") || number == null) {
            return false;
        }
        boolean amex = number.startsWith("34") || number.startsWith("37");
        return cvv.length() == (amex ? 4 : 3);
    }

    /**
     * Month 1-12; a year below 100 is taken as 20yy. Valid through the end of that month.
     */
    public static boolean validateExpiryDate(int month, int year) {
        if (month < 1 || month > 12) {
            return false;
        }
        int fullYear = year < 100 ? 2000 + year : year;
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return fullYear > currentYear || (fullYear == currentYear && month >= currentMonth);
    }

    /**
     * The text without spaces and dashes, or null when it is empty or holds anything but digits.
     */
    private static String onlyDigits(String text) {
        if (text == null) {
            return null;
        }
        String digits = text.replace(" ", "").replace("-", "");
        if (digits.isEmpty()) {
            return null;
        }
        return digits.matches("[0-9]+") ? digits : null;
    }
}
