/*
 * Escapes a string into %xx and %uxxxx codes and reads such codes back, keeping letters and digits
 * as they are.
 */
package app.util;

public class UrlEscape {
    public static String escape(String s) {
        StringBuffer sbuf = new StringBuffer();
        int len = s.length();
        // In the worst case each char becomes a six-char %uxxxx code.
        sbuf.ensureCapacity(len * 6);
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            // These checks are Unicode-aware, so letters outside ASCII such as é are kept
            // unescaped.
            if (Character.isDigit(ch) || Character.isLowerCase(ch) || Character.isUpperCase(ch)) {
                sbuf.append(ch);
            } else if (ch < 256) {
                sbuf.append("%");
                // Pads to two lowercase hex digits: newline (10) becomes %0a and space (32)
                // becomes %20.
                if (ch < 16) {
                    sbuf.append("0");
                }
                sbuf.append(Integer.toString(ch, 16));
            } else {
                sbuf.append("%u");
                // Chars from 256 up already have at least three hex digits, so one zero makes
                // four: 300 gives %u012c.
                if (ch < 4096) {
                    sbuf.append("0");
                }
                sbuf.append(Integer.toString(ch, 16));
            }
        }
        return sbuf.toString();
    }

    public static String unescape(String s) {
        StringBuffer sbuf = new StringBuffer();
        int i = 0;
        int len = s.length();
        sbuf.ensureCapacity(len);
        while (i < s.length()) {
            int ch = -1;
            int pos = s.indexOf("%", i);
            if (pos == i) {
                // Expects four hex digits after %u and two after %; a short or non-hex code throws
                // StringIndexOutOfBoundsException or NumberFormatException.
                if (s.charAt(pos + 1) == 'u') {
                    ch = Integer.parseInt(s.substring(pos + 2, pos + 6), 16);
                    i = pos + 6;
                } else {
                    ch = Integer.parseInt(s.substring(pos + 1, pos + 3), 16);
                    i = pos + 3;
                }
                sbuf.append((char) ch);
            } else if (pos == -1) {
                sbuf.append(s.substring(i));
                i = len;
            } else {
                // Plain text up to the next % is copied as one piece.
                sbuf.append(s.substring(i, pos));
                i = pos;
            }
        }
        return sbuf.toString();
    }
}
