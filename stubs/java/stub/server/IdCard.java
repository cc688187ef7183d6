/*
 * Part of the SDK server stand-in (see EpServer): the checks it makes on a mainland ID card number
 * before it records a real-name person, and the age it reads from the number's birth date.
 */
package stub.server;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

final class IdCard {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_DIGITS = "10X98765432";
    private static final DateTimeFormatter BIRTH =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    private IdCard() {
    }

    /**
     * Null when the number is 17 digits and a check character (digit or X), its birth date
     * (characters 7-14) is a real past date, and the check character is the ISO 7064 MOD 11-2 one;
     * else the reason.
     */
    static String error(String id) {
        if (!id.matches("\\d{17}[0-9X]")) {
            return "身份证号码格式不正确";
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), BIRTH);
            if (birth.isAfter(LocalDate.now()) || birth.getYear() < 1900) {
                return "身份证号码出生日期不正确";
            }
        } catch (DateTimeParseException e) {
            return "身份证号码出生日期不正确";
        }
        int sum = 0;
        for (int i = 0; i < WEIGHTS.length; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_DIGITS.charAt(sum % 11) == id.charAt(17) ? null : "身份证号码校验位不正确";
    }

    /** Whole years from a yyyyMMdd birth date to today. */
    static int age(String birth) {
        return Period.between(LocalDate.parse(birth, BIRTH), LocalDate.now()).getYears();
    }
}
