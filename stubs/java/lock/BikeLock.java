// Stand-in for the bike's Bluetooth lock: it answers the app's 16-byte commands, AES-encrypted with the bike's key.
package lock;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Frames both ways are 16 bytes under AES/ECB with the key. 06 01 asks for a token: 06 02 04 and four
 * new token bytes. 05 0E 01 01 and the token asks for the state: 05 0F 01 and 01 closed or 00 open.
 * 05 01 06, the six password bytes and the token open it: 05 02 01 and 00 opened or 01 refused. Closed
 * by hand it sends 05 08 01 00. A frame it does not take gets no answer.
 */
public class BikeLock {
    public final String mac;
    private final byte[] pass, key, token = new byte[4];
    private boolean open;

    public BikeLock(String mac, byte[] pass, byte[] key) {
        this.mac = mac;
        this.pass = pass;
        this.key = key;
    }

    public boolean isOpen() {
        return open;
    }

    /** The answer to a frame that the phone wrote, or null. */
    public byte[] answer(byte[] frame) {
        byte[] c = aes(Cipher.DECRYPT_MODE, frame);
        if (c == null) {
            return null;
        }
        if (c[0] == 6 && c[1] == 1) {
            new SecureRandom().nextBytes(token);
            return frame(6, 2, 4, token[0], token[1], token[2], token[3]);
        }
        if (c[0] == 5 && c[1] == 0x0E && Arrays.equals(Arrays.copyOfRange(c, 4, 8), token)) {
            return frame(5, 0x0F, 1, open ? 0 : 1);
        }
        if (c[0] == 5 && c[1] == 1 && c[2] == 6 && Arrays.equals(Arrays.copyOfRange(c, 9, 13), token)) {
            boolean right = Arrays.equals(Arrays.copyOfRange(c, 3, 9), pass);
            open |= right;
            return frame(5, 2, 1, right ? 0 : 1);
        }
        return null;
    }

    /** Closes it by hand; the frame it then sends to a connected phone. */
    public byte[] close() {
        open = false;
        return frame(5, 8, 1, 0);
    }

    private byte[] frame(int... bytes) {
        byte[] plain = new byte[16];
        for (int i = 0; i < bytes.length; i++) {
            plain[i] = (byte) bytes[i];
        }
        return aes(Cipher.ENCRYPT_MODE, plain);
    }

    private byte[] aes(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
