/*
 * Signs a JWT with HMAC-SHA256 using the class-level key and the given string as payload,
 * returning the text "failed" instead of a token when signing cannot complete.
 */
package com.synedor.documentreader.wordoffice.convert.token;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTCreationException;

public class JwtUtils {
    private static String key ="YOUR_JWT_SECRET_KEY";

    public static String generateJWT(String email_address) {
        try {
            Algorithm algorithm = Algorithm.HMAC256(key);
            return JWT.create()
                    .withPayload(email_address)
                    .sign(algorithm);
        } catch (JWTCreationException | IllegalArgumentException exception) {
            exception.printStackTrace();
            // Callers get this literal string rather than null or an exception, so they must
            // compare against "failed" to detect an error.
            return "failed";
        }
    }
}
