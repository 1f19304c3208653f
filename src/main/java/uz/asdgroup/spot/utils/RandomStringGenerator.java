/*
 * Builds random strings of a fixed length from 36 characters, the digits 0-9 and the letters a-z,
 * using java.util.Random.
 */
package uz.asdgroup.spot.utils;

import java.util.Random;

public class RandomStringGenerator {

    private static final char[] alphabet;

    private final Random random = new Random();

    private final char[] buffer;

    static {
        // The alphabet is built once: 10 digits followed by 26 lowercase letters.
        StringBuilder sb = new StringBuilder();
        for (char c = '0'; c <= '9'; c = (char) (c + 1)) {
            sb.append(c);
        }
        for (char c = 'a'; c <= 'z'; c = (char) (c + 1)) {
            sb.append(c);
        }
        alphabet = sb.toString().toCharArray();
    }

    public RandomStringGenerator(int length) {
        if (length < 1) {
            throw new IllegalArgumentException("length < 1: " + length);
        }
        // Each instance has one buffer that every call refills, so one instance must not be used
        // by several threads at once.
        this.buffer = new char[length];
    }

    /**
     * Each position is drawn on its own, uniformly from the alphabet. The String constructor
     * copies the buffer, so later calls do not change strings already returned.
     */
    public String nextString() {
        for (int i = 0; i < this.buffer.length; i++) {
            this.buffer[i] = alphabet[this.random.nextInt(alphabet.length)];
        }
        return new String(this.buffer);
    }
}
