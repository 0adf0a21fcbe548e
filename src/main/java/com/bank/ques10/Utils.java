package com.bank.ques10;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: the signed tokens the account, subject and library APIs take,
 * and time in the epoch milliseconds that VALIDITY and coupon validity are stored in.
 */
public class Utils {

    /**
     * An HS256 token signed with the SECRET from CONF, carrying the user's uid and the app's client
     * id.
     */
    public static String createJWT(String uid, String clientId, String secret) {
        return builder(uid, clientId).sign(Algorithm.HMAC256(secret));
    }

    public static String createJWTWithName(String uid, String clientId, String secret, String name) {
        return builder(uid, clientId).withClaim("name", name).sign(Algorithm.HMAC256(secret));
    }

    public static String createJWTWithEmail(String uid, String clientId, String secret, String email) {
        return builder(uid, clientId).withClaim("email", email).sign(Algorithm.HMAC256(secret));
    }

    public static String createJWTWithPhone(String uid, String clientId, String secret, String phone) {
        return builder(uid, clientId).withClaim("phone", phone).sign(Algorithm.HMAC256(secret));
    }

    public static String createJWTWithSubjectId(String uid, String clientId, String secret, String subjectId) {
        return builder(uid, clientId).withClaim("subject_id", subjectId).sign(Algorithm.HMAC256(secret));
    }

    private static JWTCreator.Builder builder(String uid, String clientId) {
        return JWT.create().withClaim("uid", uid).withClaim("client_id", clientId).withIssuedAt(new Date());
    }

    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    /**
     * A readable date, e.g. 1577836800000 gives "01 Jan 2020" (in the device's time zone).
     */
    public static String convertMilisecondTimeToDate(long milliSeconds) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(milliSeconds));
    }
}
