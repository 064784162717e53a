package androidx.fragment.app;

import java.security.InvalidKeyException;

/**
 * Stand-in for the app's secrets cryptor (the name is the one SecretsInitialiser imports; not a
 * fragment type). The app's secrets stay hidden: this build holds no cryptor for them, so every
 * step decodes and encodes nothing and fails with the exceptions that SecretsInitialiser handles.
 * The initialiser then yields no secrets.
 */
public class l0_2 {

    /** Decrypt (key, encrypted bytes). */
    public byte[] j(byte[] key, byte[] encrypted) throws InvalidKeyException {
        throw new InvalidKeyException("No secrets cryptor in this build");
    }

    /** Decrypt the JSON form of the secrets (input, key). */
    public String k(String encrypted, String key) {
        throw new IllegalArgumentException("No secrets cryptor in this build");
    }

    /** Encrypt (key, plain bytes). */
    public byte[] l(byte[] key, byte[] plain) throws InvalidKeyException {
        throw new InvalidKeyException("No secrets cryptor in this build");
    }
}
