/*
 * Has the shape of a decoder but returns its input as bytes, so every caller must pass plain text.
 */
package core;

/*
 * The key and IV given to this class are placeholders. By the project's rule there is no working
 * decoder here: decrypt hands the text back as it is, so every text it gets must already be plain.
 */

/**
 * Keeps the app's decrypt calls in place without decoding anything.
 */
public class CipherHelper {

    /**
     * Both values are placeholders and are not used.
     */
    public CipherHelper(String iv, String key) {
    }

    /**
     * Returns the text's bytes unchanged.
     */
    public byte[] decrypt(String text) {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return text.getBytes();
    }
}
