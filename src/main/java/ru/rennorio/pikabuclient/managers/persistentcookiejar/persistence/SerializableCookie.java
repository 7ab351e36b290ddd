/*
 * Turns an OkHttp Cookie into a string for storage and back. encode sets the transient cookie
 * field and serializes this object, which makes the custom writeObject write the cookie's fields
 * one by one. decode turns the hex back into bytes and lets readObject rebuild the cookie with
 * Cookie.Builder. Both return null when Java serialization fails.
 */
package ru.rennorio.pikabuclient.managers.persistentcookiejar.persistence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

/**
 * One cookie as a string of lower-case hex digits (the bytes of its Java serialization).
 */
public class SerializableCookie implements Serializable {
    private static final long serialVersionUID = -8594045714036645534L;
    private static final long NON_VALID_EXPIRES_AT = -1L;

    /**
     * Transient because the cookie is written field by field in writeObject, not by default
     * serialization.
     */
    private transient Cookie cookie;

    public String encode(Cookie cookie) {
        this.cookie = cookie;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
        } catch (IOException e) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes.toByteArray()) {
            // Masking turns a negative byte such as -1 into 255, printed as ff, so each byte is
            // always two digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public Cookie decode(String encodedCookie) {
        // Two hex digits per byte; an odd trailing character is ignored.
        byte[] bytes = new byte[encodedCookie.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(encodedCookie.charAt(2 * i), 16) << 4)
                    + Character.digit(encodedCookie.charAt(2 * i + 1), 16));
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return ((SerializableCookie) in.readObject()).cookie;
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.name());
        out.writeObject(cookie.value());
        // Session cookies are stored with -1, so readObject leaves the expiry unset and they come
        // back as session cookies.
        out.writeLong(cookie.persistent() ? cookie.expiresAt() : NON_VALID_EXPIRES_AT);
        out.writeObject(cookie.domain());
        out.writeObject(cookie.path());
        out.writeBoolean(cookie.secure());
        out.writeBoolean(cookie.httpOnly());
        out.writeBoolean(cookie.hostOnly());
    }

    /**
     * Must read in exactly the order writeObject writes.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        Cookie.Builder builder = new Cookie.Builder()
                .name((String) in.readObject())
                .value((String) in.readObject());
        long expiresAt = in.readLong();
        if (expiresAt != NON_VALID_EXPIRES_AT) {
            builder.expiresAt(expiresAt);
        }
        String domain = (String) in.readObject();
        builder.domain(domain).path((String) in.readObject());
        if (in.readBoolean()) builder.secure();
        if (in.readBoolean()) builder.httpOnly();
        // hostOnlyDomain sets the same domain again but marks the cookie host-only.
        if (in.readBoolean()) builder.hostOnlyDomain(domain);
        cookie = builder.build();
    }
}
