/*
 * Returns the address of a static failure page, picked from three hard-coded URLs by comparing
 * string literals.
 */
package IxdaLor;

public class FailPageUrl {
    public static String getFailPageUrl() {
        String failPageUrl = "http://static.vendor.example/Fe_page/fail/index.html";
        // "c.l.a" equals itself, so the outer test is false and the else branch sets the result.
        if (!"c.l.a".equals("c.l.a") && !"c.l.b".equals("c.l.a")) {
            if ("c.l.d".equals("c.l.a")) {
                failPageUrl = "http://static.partner.example/Fe_page/fail/index.html";
            }
        } else {
            failPageUrl = "http://file.oss.vendor.example/Fe_page/fail/index.html";
        }
        return failPageUrl;
    }
}
